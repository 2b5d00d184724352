/*
 * Opens catalog pages in a running AppsPlusBaseActivity and clicks their link buttons, checking
 * the intent or broadcast each click produces. setUp starts the catalog server and makes the
 * device look like a GSM phone with a ready SIM. It then waits until help_en is loaded and only
 * afterwards installs the Recorder as state listener, so later task results can be awaited. Each
 * click is followed by one read of the next started activity, so clicks and reads must stay
 * paired.
 */
package com.orange.appsplus.widget;

import static com.orange.appsplus.widget.Screens.clickText;
import static com.orange.appsplus.widget.Screens.find;
import static com.orange.appsplus.widget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.server.CatalogStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Every kind of link button of the catalog pages starts what it is meant to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkActionsTest {

    private CatalogStandInServer mServer;
    private Application mApp;
    private FrameLayout mFrame;
    private AppsPlusManager mManager;
    private final CatalogSyncTest.Recorder mRecorder = new CatalogSyncTest.Recorder();

    @Before
    public void setUp() throws Exception {
        mServer = new CatalogStandInServer(18081);
        mServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // a phone with a SIM card
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true);
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);

        Intent intent = new Intent(mApp, AppsPlusBaseActivity.class)
                .putExtra(AppsPlusBaseActivity.EXTRA_MAIN_CATALOG_URL, CatalogSyncTest.LIST_URL);
        Activity activity = Robolectric.buildActivity(AppsPlusBaseActivity.class, intent).setup().get();
        mFrame = activity.findViewById(R.id.appsplus_main_content_frame);
        mManager = AppsPlusManager.getInstance();
        waitFor(() -> mManager.getCatalogList().contains("help_en"));
        // Set once the catalogs are in, so the Recorder only collects results of the actions the
        // tests trigger.
        mManager.setStateListener(mRecorder);
    }

    @After
    public void tearDown() {
        // The SMS step turns direct sending off on the shared default theme; restoring it here
        // keeps that setting from leaking into the next test.
        AppsPlusTheme.getDefault().enableDirectSMS(true);
        AppsPlusManager.clearInstance();
        mServer.stop();
    }

    private void open(String pCatalog, String pPage) throws InterruptedException {
        mManager.selectCatalog(pCatalog);
        mManager.loadPage(pPage);
        // The page is identified by the Element stored under appsplus_attached_element on the
        // frame's single child. The wait therefore ends only when that exact page replaces the
        // previous one.
        waitFor(() -> mFrame.getChildCount() == 1 && mFrame.getChildAt(0).getTag(R.id.appsplus_attached_element) != null
                && pPage.equals(((Element) mFrame.getChildAt(0).getTag(R.id.appsplus_attached_element)).getId()));
    }

    private Intent started() {
        // Pops the oldest started activity not yet read, or null when there is none; each call
        // consumes one.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void linksStartCallSmsWebMarketInterestedAndUpdate() throws Exception {
        open("FAQ_en", "faq-balance");
        clickText(mFrame, "Call customer care");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0800123456", call.getDataString());

        open("FAQ_en", "faq-roaming");
        clickText(mFrame, "Roaming rates");
        assertEquals("http://127.0.0.1:18081/web/roaming.html", started().getDataString());

        // SMS handed to the messaging application (the host has no SMS service for direct sending)
        AppsPlusTheme.getDefault().enableDirectSMS(false);
        open("FAQ_en", "faq-topup");
        clickText(mFrame, "Text TOPUP");
        Intent sms = started();
        assertEquals("sms:20200", sms.getDataString());
        // sms_body is the extra that carries the message text to the messaging app.
        assertEquals("TOPUP", sms.getStringExtra("sms_body"));

        // install goes to the market while no updater is installed; rate opens its page
        open("help_en", "help-app-wallet");
        clickText(mFrame, "Install - Free");
        assertEquals("market://details?id=com.orange.example.wallet", started().getDataString());
        clickText(mFrame, "Rate");
        assertEquals("http://127.0.0.1:18081/web/review.html", started().getDataString());

        // "I'm interested" asks for confirmation, then texts the contact number
        clickText(mFrame, "I'm interested");
        // The confirmation page must appear first; the SMS intent is only started once Accept is
        // clicked.
        waitFor(() -> find(mFrame, PageInterested.class) != null);
        clickText(mFrame, "Accept");
        Intent interested = started();
        assertEquals("sms:20300", interested.getDataString());
        assertEquals("Wallet app", interested.getStringExtra("sms_body"));

        // with the updater installed, install sends it the download request
        PackageInfo updater = new PackageInfo();
        updater.packageName = "com.orange.update";
        // Installing the updater package and granting its download permission changes what the
        // install button does: it now sends a broadcast instead of opening the market.
        shadowOf(mApp.getPackageManager()).installPackage(updater);
        shadowOf(mApp).grantPermissions("com.orange.update.intent.permission.DOWNLOAD");
        open("help_en", "help-app-wallet");
        clickText(mFrame, "Install - Free");
        // The last broadcast sent is the one the install click produced.
        Intent request = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("com.orange.update.intent.action.DOWNLOAD", request.getAction());
        assertEquals("com.orange.example.wallet", request.getStringExtra("packageName"));
        assertEquals("http://127.0.0.1:18081/images/wallet.apk", request.getStringExtra("downloadURL"));
        // The reply names this app's package, and its resultCode 2 is the value the Recorder must
        // report for task 8.
        mApp.sendBroadcast(new Intent("com.orange.update.intent.action.RESULT")
                .putExtra("packageName", mApp.getPackageName()).putExtra("resultCode", 2));
        assertEquals(2, mRecorder.await(8));
    }

    @Test
    public void ussdFormRefusesAnEmptyFieldThenDials() throws Exception {
        open("FAQ_en", "faq-topup");
        clickText(mFrame, "Top up with a card");
        waitFor(() -> find(mFrame, PageInputForm.class) != null);
        clickText(mFrame, "Submit");
        // The empty field is refused with a toast, and the null check next shows that no call was
        // started.
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        EditText code = mFrame.findViewById(R.id.appsplus_input_text_field);
        code.setText("1234");
        clickText(mFrame, "Submit");
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // getSchemeSpecificPart returns the decoded number, so * and # compare in their plain
        // form.
        assertEquals("*123*1234#", dial.getData().getSchemeSpecificPart());
    }
}
