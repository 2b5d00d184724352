package com.orange.myorange.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.appsplus.server.CatalogStandInServer;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.ui.CustomAutocompleteTextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J16: the help and FAQ sections show the catalogs the Eden stand-in points at; the FAQ search opens an answer. */
@RunWith(RobolectricTestRunner.class)
public class FaqAceFragmentTest {

    private static EdenStandInServer sEden;
    private static CatalogStandInServer sCatalogs;
    private Application mApp;
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        sEden = new EdenStandInServer(18080);
        sEden.start();
        sCatalogs = new CatalogStandInServer(18081);
        sCatalogs.start();
    }

    @AfterClass
    public static void stopServers() {
        sEden.stop();
        sCatalogs.stop();
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(mApp.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PrefManager.saveInPreferences(mApp, "language_key", "en");
        ConfigManager.getInstance(mApp).setTabs(null);
        ConfigManager.getInstance(mApp).resetCurrentMenu();
        // the connector lives as long as the process; once a catalog manager was cleared, it starts
        // again as on the app's restart
        // each test is a launch: the first resume counts as coming to the foreground, as in a new process
        Field lastPause = MyOrangeApplication.class.getDeclaredField("lastTimePaused");
        lastPause.setAccessible(true);
        lastPause.set(null, 0L);
        AceConnector connector = AceConnector.getInstance(mApp);
        if (AppsPlusManager.getInstance() == null) {
            connector.init();
        }
    }

    @After
    public void tearDown() {
        // the sections leave the help content's connector, as the app closes them
        for (ActivityController<?> started : mStarted) {
            started.pause().stop().destroy();
        }
        AppsPlusManager.clearInstance();
    }

    private <T extends Activity> T start(Class<T> pClass, Intent pIntent) {
        ActivityController<T> controller = Robolectric.buildActivity(pClass, pIntent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 300 && !pCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", pCondition.getAsBoolean());
    }

    private static boolean shows(View pRoot, String pText) {
        if (pRoot instanceof TextView && pText.contentEquals(((TextView) pRoot).getText()) && pRoot.isShown()) {
            return true;
        }
        if (pRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                if (shows(((ViewGroup) pRoot).getChildAt(i), pText)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View pRoot, Class<T> pType) {
        if (pType.isInstance(pRoot)) {
            return pType.cast(pRoot);
        }
        if (pRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                T found = find(((ViewGroup) pRoot).getChildAt(i), pType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void faqSectionShowsTheServerCatalogAndSearchOpensAnAnswer() throws Exception {
        Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "faq");
        final MyOrangeActivity main = start(MyOrangeActivity.class, intent);
        final FaqAceFragment faq = (FaqAceFragment) main.getSupportFragmentManager().findFragmentByTag("faq");
        waitFor(() -> faq.getView() != null && shows(faq.getView(), "How do I check my balance?"));
        assertTrue(shows(faq.getView(), "Does my plan work abroad?"));
        // the deferred help catalog arrives in the background; its end rebuilds the action bar, which
        // closes an open search
        waitFor(() -> AppsPlusManager.getInstance().getCatalog("help_en") != null && AppsPlusManager.getInstance().getState() == 0);

        // the action bar's search field suggests the matching answer; choosing it opens the answer's page
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.FIRST + 23, 0));
        shadowOf(Looper.getMainLooper()).idle();
        final CustomAutocompleteTextView field = find(main.getWindow().getDecorView(), CustomAutocompleteTextView.class);
        // typed as a user types, the cursor after the text
        field.requestFocus();
        field.getText().append("balance");
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertTrue(field.getAdapter().getItem(0).toString().contains("id=faq-balance"));
        field.showDropDown();
        ListView suggestions = find(shadowOf(mApp).getLatestPopupWindow().getContentView(), ListView.class);
        suggestions.performItemClick(null, 0, 0);
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AceActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("faq-balance", answer.getStringExtra(AceActivity.INTENT_ACE_PAGE_ID));

        final AceActivity page = start(AceActivity.class, answer);
        waitFor(() -> shows(page.getWindow().getDecorView(), "How do I check my balance?"));
    }

    @Test
    public void helpSectionShowsTheDeferredHelpCatalog() throws Exception {
        Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "help");
        final MyOrangeActivity main = start(MyOrangeActivity.class, intent);
        final Fragment help = main.getSupportFragmentManager().findFragmentByTag("help");
        waitFor(() -> help.getView() != null && shows(help.getView(), "More help"));
    }

    @Test
    public void withoutCatalogServerTheBundledCatalogShows() throws Exception {
        sCatalogs.stop();
        try {
            Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "faq");
            MyOrangeActivity main = start(MyOrangeActivity.class, intent);
            final Fragment faq = main.getSupportFragmentManager().findFragmentByTag("faq");
            waitFor(() -> faq.getView() != null && shows(faq.getView(), "How do I top up my line?"));
            // the server's catalog has one more answer
            assertFalse(shows(faq.getView(), "Does my plan work abroad?"));
        } finally {
            sCatalogs.start();
        }
    }
}
