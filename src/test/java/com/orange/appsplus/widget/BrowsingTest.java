/*
 * Drives the library's hosts through Robolectric against a local catalog server: an
 * AppsPlusBaseActivity started with a catalog-list URL, and an AppsPlusBaseView built from XML
 * attributes. Before each test the server starts on the port that CatalogSyncTest.LIST_URL names.
 * After each test the AppsPlusManager singleton is cleared and the server is stopped, so no
 * catalogs or client carry over. Browsing is checked by waiting with Screens.waitFor until the
 * expected page class sits in the content frame, then clicking text or calling the manager
 * directly to move on.
 */
package com.orange.appsplus.widget;

import static com.orange.appsplus.widget.Screens.clickText;
import static com.orange.appsplus.widget.Screens.find;
import static com.orange.appsplus.widget.Screens.findText;
import static com.orange.appsplus.widget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.orange.appsplus.R;
import com.orange.appsplus.server.CatalogStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The stand-alone hosts (activity and view) and the browsing of every page type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowsingTest {

    /**
     * Recreated for each test on port 18081, the port in LIST_URL and in the web page URLs
     * asserted below.
     */
    private CatalogStandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CatalogStandInServer(18081);
        mServer.start();
    }

    @After
    public void tearDown() {
        // Drops the manager singleton a host created, so the next test's getInstance returns the
        // one its own host builds.
        AppsPlusManager.clearInstance();
        mServer.stop();
    }

    /**
     * The current page is the frame's first child. It is null while the frame is empty, and
     * instanceof on null is false, so waitFor conditions need no null check.
     */
    private static View page(FrameLayout pFrame) {
        return pFrame.getChildCount() == 0 ? null : pFrame.getChildAt(0);
    }

    @Test
    public void baseActivityBrowsesTheCatalogPages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsPlusBaseActivity.class)
                .putExtra(AppsPlusBaseActivity.EXTRA_MAIN_CATALOG_URL, CatalogSyncTest.LIST_URL)
                .putExtra(AppsPlusBaseActivity.EXTRA_CONTENT_TABLE_ENABLED, true);
        // setup() runs create, start and resume, so the catalog load is already under way when the
        // frame is read.
        AppsPlusBaseActivity activity = Robolectric.buildActivity(AppsPlusBaseActivity.class, intent).setup().get();
        final FrameLayout frame = activity.findViewById(R.id.appsplus_main_content_frame);
        final AppsPlusManager manager = AppsPlusManager.getInstance();

        // the content table lists both catalogs once the deferred one arrived
        waitFor(() -> findText(frame, "help_en") != null && findText(frame, "FAQ_en") != null);
        clickText(frame, "help_en");
        waitFor(() -> find(frame, CoverflowView.class) != null);
        assertNotNull(find(frame, SideBySideView.class));

        // a side-by-side web app opens in an embedded web page; back returns to the catalog's home page
        GridView tools = find(find(frame, SideBySideView.class), GridView.class);
        // Clicks the first cell of the grid inside the side-by-side view; the next assertion
        // checks the URL that cell's web app loads.
        tools.performItemClick(null, 0, 0);
        waitFor(() -> page(frame) instanceof PageWebContent);
        assertEquals("http://127.0.0.1:18081/web/guide.html", shadowOf(find(frame, WebView.class)).getLastLoadedUrl());
        // Only the key code matters here; the KeyEvent argument is passed as null.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        waitFor(() -> find(frame, SideBySideView.class) != null);

        // a group shortcut with one entry opens that entry's page
        clickText(frame, "More help");
        waitFor(() -> page(frame) instanceof PageArticle);
        assertNotNull(findText(frame, "Your phone receives the settings by SMS."));

        // an application page with its install button, icon and screenshot from the server
        manager.loadPage("help-app-wallet");
        waitFor(() -> page(frame) instanceof PageApplication);
        assertEquals("Install - Free", ((Button) frame.findViewById(R.id.page_appli_btn_update)).getText().toString());
        final ImageView icon = frame.findViewById(R.id.page_appli_icon);
        // The icon is downloaded in the background, so a 40-pixel bitmap width is polled to tell
        // the server's image from whatever the view showed before.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
        final CustomGallery screenshots = frame.findViewById(R.id.page_appli_screenshots);
        // The adapter is filled once the screenshot downloads, so both its count of 1 and the
        // 90-pixel width of item 0 are polled together.
        waitFor(() -> screenshots.getAdapter().getCount() == 1
                && ((PreviewsAdapter) screenshots.getAdapter()).getItem(0).getWidth() == 90);

        // back in the other catalog: its named list leads to an article with its images
        manager.selectCatalog("FAQ_en");
        waitFor(() -> find(frame, NamedListView.class) != null);
        clickText(frame, "How do I check my balance?");
        waitFor(() -> page(frame) instanceof PageArticle);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.page_appli_rich_desc).getVisibility());
        final ImageView faqIcon = frame.findViewById(R.id.page_appli_icon);
        waitFor(() -> ((BitmapDrawable) faqIcon.getDrawable()).getBitmap().getWidth() == 40);

        // back returns to the catalog's home page
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        waitFor(() -> find(frame, NamedListView.class) != null);

        // with the server gone, the page still shows its image from the cache
        mServer.stop();
        // With the server stopped first, the icon checked below can only come from what the
        // earlier loads kept.
        manager.loadPage("faq-balance");
        waitFor(() -> page(frame) instanceof PageArticle);
        ImageView cachedIcon = frame.findViewById(R.id.page_appli_icon);
        assertEquals(40, ((BitmapDrawable) cachedIcon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void baseActivityStoppedBeforeItsFirstResumeLoadsTheCatalogWhenResumed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsPlusBaseActivity.class)
                .putExtra(AppsPlusBaseActivity.EXTRA_MAIN_CATALOG_URL, CatalogSyncTest.LIST_URL);
        // Drives the lifecycle by hand so the activity is stopped and restarted before its first
        // resume. The load must still run after the final resume and announce its result in an
        // alert dialog.
        Robolectric.buildActivity(AppsPlusBaseActivity.class, intent).create().start().stop().restart().start().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Catalogs loaded.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void defaultThemeHighlightFallsBackToTheItemBackground() {
        AppsPlusTheme theme = AppsPlusTheme.getDefault();
        assertEquals(theme.getItemBackground(), theme.getHighlightItemBackground());
    }

    @Test
    public void baseViewLoadsTheCatalogsOfItsAttributes() throws Exception {
        // A plain activity hosts the view, so everything found below comes from AppsPlusBaseView
        // itself.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds in code the attributes an inflater would pass. The attribute name
        // appsplus_catologsListAsHomePage is used as it stands in R.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.appsplus_catalogUrl, CatalogSyncTest.LIST_URL)
                .addAttribute(R.attr.appsplus_clientId, "ViewClient")
                .addAttribute(R.attr.appsplus_catologsListAsHomePage, "true")
                .build();
        final AppsPlusBaseView view = new AppsPlusBaseView(activity, attributes);
        activity.setContentView(view);
        waitFor(() -> findText(view, "help_en") != null && findText(view, "FAQ_en") != null);
        // The client id given as an attribute reaches the manager singleton the view set up.
        assertEquals("ViewClient", AppsPlusManager.getInstance().getCurrentClient().getId());
    }
}
