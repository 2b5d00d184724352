package com.orange.myorange.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.SplashActivity;
import com.orange.myorange.util.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Links into a section and pushes of a channel, from a cold start, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

	/**
	 * The server is static, so it is started once for the class and stopped after the last test.
	 */
	private static EdenStandInServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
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
		// ConfigManager is a shared instance, so its tabs and current menu are reset before each
		// test. This keeps one test's navigation from leaking into the next.
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	@After
	public void tearDown() {
		// The AppsPlusManager instance is cleared after each test.
		AppsPlusManager.clearInstance();
	}

	@Test
	public void aLinkOpensItsSectionEvenThroughTheFirstLaunchTutorial() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myorange://menu/news"));
		// This checks that the manifest routes the link to DeepLinkActivity before anything is
		// started.
		assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		// Nothing sets `displayTutorial` here, so the splash treats the start as a first launch
		// and opens the tutorial.
		Intent tutorial = start(SplashActivity.class, splash);
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		Activity tuto = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
		tuto.findViewById(R.id.id_get_started).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// three pages, then the end
		for (int i = 0; i < 4; i++) tuto.findViewById(R.id.id_tuto_next).performClick();

		// After the tutorial ends, the main screen must still open the linked section, "news", and
		// show it.
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("news", main.getCurrentMenuCode());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("news").isVisible());
	}

	@Test
	public void aPushOfAChannelOpensTheChannelsSection() throws Exception {
		// The tutorial is turned off so the splash goes straight on to the main screen.
		PrefManager.saveBoolInPreferences(app, "displayTutorial", false);
		Intent push = new Intent(app, SplashActivity.class).putExtra(MyOrangeActivity.CHANNEL, "messages");
		Intent next = start(SplashActivity.class, push);
		assertEquals(MyOrangeActivity.class.getName(), next.getComponent().getClassName());
		// The push's `CHANNEL` value comes through as the section the main screen opens.
		assertEquals("messages", next.getStringExtra(MyOrangeActivity.SET_FRAGMENT));
	}

	/** Eden calls run on other threads; the main looper runs meanwhile, past the splash time. */
	private Intent start(Class<? extends Activity> activity, Intent intent) throws InterruptedException {
		// The helper polls up to 100 times. Each round sleeps 100 ms of real time for the
		// background calls and advances the looper 500 ms for the splash delay, which is about 10
		// s of wall time at most. It returns the first intent the app starts.
		Robolectric.buildActivity(activity, intent).setup();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
		}
		// If no activity starts within the limit, this fails the test.
		assertNotNull(null);
		return null;
	}
}
