/*
 * Checks the help and FAQ sections against two local servers: EdenStandInServer on port 18080 and
 * CatalogStandInServer on port 18081, started once for the class. setUp treats each test as a
 * fresh launch: it resets the app's last-pause time and starts the help content's connector again
 * when the catalog manager was cleared. Every activity started through start(), or added to
 * mStarted, is paused, stopped and destroyed in tearDown before AppsPlusManager is cleared, so a
 * test leaves no running screens behind. The tests wait on views and catalog state with waitFor
 * rather than fixed sleeps.
 */
package com.orange.myorange.ace;

import static com.orange.appsplus.widget.Screens.find;
import static com.orange.appsplus.widget.Screens.findText;
import static com.orange.appsplus.widget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.orange.appsplus.server.CatalogStandInServer;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.myaccount.Screens;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The help and FAQ sections show the catalogs the Eden stand-in points at; the FAQ search opens an answer. */
@RunWith(RobolectricTestRunner.class)
public class FaqAceFragmentTest {

    private static EdenStandInServer sEden;
    private static CatalogStandInServer sCatalogs;
    private Application mApp;
    /**
     * Controllers of the activities each test starts, in start order, so tearDown can shut all of
     * them down.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        sEden = new EdenStandInServer(18080);
        sEden.start();
        sCatalogs = new CatalogStandInServer(18081);
        // The catalog server runs on its own port; withoutCatalogServerTheBundledCatalogShows
        // stops it and starts it again.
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
        Screens.setUpApp(mApp);
        // each test is a launch: the first resume counts as coming to the foreground, as in a new process
        ReflectionHelpers.setStaticField(MyOrangeApplication.class, "lastTimePaused", 0L);
        // the connector lives as long as the process; once a catalog manager was cleared, it starts
        // again as on the app's restart
        AceConnector connector = AceConnector.getInstance(mApp);
        if (AppsPlusManager.getInstance() == null) {
            connector.init();
        }
    }

    @After
    public void tearDown() {
        // the sections leave the help content's connector, as the app closes them
        for (ActivityController<?> started : mStarted) {
            // Each activity is taken through pause, stop and destroy before the catalog manager is
            // cleared below.
            started.pause().stop().destroy();
        }
        AppsPlusManager.clearInstance();
    }

    private <T extends Activity> T start(Class<T> pClass, Intent pIntent) {
        // setup() runs the full create-start-resume sequence before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(pClass, pIntent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    @Test
    public void faqSectionShowsTheServerCatalogAndSearchOpensAnAnswer() throws Exception {
        Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "faq");
        final MyOrangeActivity main = start(MyOrangeActivity.class, intent);
        final FaqAceFragment faq = (FaqAceFragment) main.getSupportFragmentManager().findFragmentByTag("faq");
        // The FAQ list counts as loaded once the balance question is shown; the abroad question
        // must also appear from the server's catalog.
        waitFor(() -> faq.getView() != null && findText(faq.getView(), "How do I check my balance?") != null);
        assertNotNull(findText(faq.getView(), "Does my plan work abroad?"));
        // the deferred help catalog arrives in the background; its end rebuilds the action bar, which
        // closes an open search
        waitFor(() -> AppsPlusManager.getInstance().getCatalog("help_en") != null && AppsPlusManager.getInstance().getState() == 0);

        // the action bar's search field suggests the matching answer; choosing it opens the answer's page
        main.invalidateOptionsMenu();
        // Idling applies the rebuilt options menu before the search item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        // performPanelIdentifierAction returns true only if the options panel handled the item
        // with that id.
        assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.FIRST + 23, 0));
        shadowOf(Looper.getMainLooper()).idle();
        final CustomAutocompleteTextView field = find(main.getWindow().getDecorView(), CustomAutocompleteTextView.class);
        // typed as a user types, the cursor after the text
        field.requestFocus();
        // Appending to the focused field's text puts the cursor after it, as typing would.
        field.getText().append("balance");
        waitFor(() -> field.getAdapter().getCount() == 1);
        // Exactly one suggestion must match "balance", and its text must carry the faq-balance id.
        assertTrue(field.getAdapter().getItem(0).toString().contains("id=faq-balance"));
        field.showDropDown();
        // The suggestions list is found inside the most recent popup window, which showDropDown
        // opened.
        ListView suggestions = find(shadowOf(mApp).getLatestPopupWindow().getContentView(), ListView.class);
        suggestions.performItemClick(null, 0, 0);
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AceActivity.class.getName(), answer.getComponent().getClassName());
        // Choosing the suggestion starts AceActivity with the chosen page id.
        assertEquals("faq-balance", answer.getStringExtra(AceActivity.INTENT_ACE_PAGE_ID));

        final AceActivity page = start(AceActivity.class, answer);
        waitFor(() -> findText(page.getWindow().getDecorView(), "How do I check my balance?") != null);
    }

    @Test
    public void anAnswerPageShowsAgainWhenItsScreenIsRecreated() throws Exception {
        Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "faq");
        final MyOrangeActivity main = start(MyOrangeActivity.class, intent);
        final Fragment faq = main.getSupportFragmentManager().findFragmentByTag("faq");
        waitFor(() -> faq.getView() != null && findText(faq.getView(), "How do I check my balance?") != null);
        waitFor(() -> AppsPlusManager.getInstance().getCatalog("help_en") != null && AppsPlusManager.getInstance().getState() == 0);

        // The answer page is opened directly with its fragment class, page id and menu code,
        // without going through the search.
        Intent answer = new Intent(mApp, AceActivity.class).putExtra(AceActivity.INTENT_ACE_FRAGMENT_CLASS, FaqAceFragment.class.getName())
                .putExtra(AceActivity.INTENT_ACE_PAGE_ID, "faq-balance").putExtra("MENU_CODE", "faq");
        final ActivityController<AceActivity> page = Robolectric.buildActivity(AceActivity.class, answer).setup();
        // Added to mStarted so tearDown shuts the page down as well.
        mStarted.add(page);
        waitFor(() -> findText(page.get().getWindow().getDecorView(), "How do I check my balance?") != null);
        // the running app (past its splash) has the page's screen recreated by the system, as
        // after a display mode change
        boolean started = MyOrangeApplication.started;
        // started is set to true only for the recreate and restored in finally, so later tests see
        // the earlier value.
        MyOrangeApplication.started = true;
        try {
            page.recreate();
        } finally {
            MyOrangeApplication.started = started;
        }
        // After recreation the same answer must show again in the new activity.
        waitFor(() -> findText(page.get().getWindow().getDecorView(), "How do I check my balance?") != null);
    }

    @Test
    public void helpSectionShowsTheDeferredHelpCatalog() throws Exception {
        Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "help");
        final MyOrangeActivity main = start(MyOrangeActivity.class, intent);
        final Fragment help = main.getSupportFragmentManager().findFragmentByTag("help");
        // The help section counts as shown once the deferred help catalog's "More help" entry
        // appears.
        waitFor(() -> help.getView() != null && findText(help.getView(), "More help") != null);
    }

    @Test
    public void withoutCatalogServerTheBundledCatalogShows() throws Exception {
        // With the catalog server down, the FAQ must fall back to the bundled catalog.
        sCatalogs.stop();
        try {
            Intent intent = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "faq");
            MyOrangeActivity main = start(MyOrangeActivity.class, intent);
            final Fragment faq = main.getSupportFragmentManager().findFragmentByTag("faq");
            waitFor(() -> faq.getView() != null && findText(faq.getView(), "How do I top up my line?") != null);
            // the server's catalog has one more answer
            assertNull(findText(faq.getView(), "Does my plan work abroad?"));
        } finally {
            // Started again even if the test fails, since the server is shared by all tests in the
            // class.
            sCatalogs.start();
        }
    }
}
