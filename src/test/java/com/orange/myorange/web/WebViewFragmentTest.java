/*
 * Runs a local Eden server on port 18080 for the whole class and opens the main activity straight
 * on its web section. It checks that the web view first shows the page the server names for the
 * web tab. It then checks that after the user follows a link and returns from more than three
 * seconds away, the view is back on that page. Each test starts with English as the language, a
 * fixed device id, and no tabs or current menu in the shared ConfigManager; the AppsPlusManager
 * singleton is dropped after each test.
 */
package com.orange.myorange.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;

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

/** The web section, against the Eden stand-in that names its page in the "web" tab. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	private static final String PAGE = "http://127.0.0.1:18080/eden/web/news";
	private static EdenStandInServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port must match the host and port in PAGE and in the link the test follows.
		server = new EdenStandInServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		PrefManager.saveInPreferences(app, "language_key", "en");
		// ConfigManager is a singleton that outlives a single test, so its tabs and current menu
		// are cleared here; with no tab known, the section has to ask the server.
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	@After
	public void tearDown() {
		AppsPlusManager.clearInstance();
	}

	@Test
	public void webTabShowsTheServerPageAndGoesBackToItOnEveryReturn() throws Exception {
		ActivityController<MyOrangeActivity> controller = Robolectric.buildActivity(MyOrangeActivity.class,
				new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "web")).setup();
		WebViewFragment web = (WebViewFragment) controller.get().getSupportFragmentManager().findFragmentByTag("web");
		WebView view = (WebView) web.getView().findViewById(R.id.web_view);
		// no tab known yet: the section asks the server for its tab, then fetches the page it names
		for (int i = 0; i < 100 && shadowOf(view).getLastLoadDataWithBaseURL() == null; i++) {
			// The server's answer arrives off the main thread. This loop polls up to 100 times at
			// 100 ms each, about 10 s, and idles the main looper each time so that whatever was
			// posted there runs.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Double data every weekend"));

		for (int visit = 0; visit < 2; visit++) {
			// the user follows a link, leaves the app and comes back later
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/eden/web/other");
			assertEquals("http://127.0.0.1:18080/eden/web/other", shadowOf(view).getLastLoadedUrl());
			controller.pause();
			// the app counts a return after more than 3 s (wall clock) away
			Thread.sleep(3100);
			controller.resume();
			shadowOf(Looper.getMainLooper()).idle();
			// The view reloads PAGE, not the link it followed; the loop checks this on a second
			// return as well, not only the first.
			assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		}
	}
}
