/*
 * Opens the about screen from the main activity's menu and checks what it shows once the Eden
 * server's answer has replaced the bundled one. It then follows the Google license link. One
 * EdenStandInServer on port 18080 serves the whole class. setUp fixes the device id and language,
 * and resets the tab and menu state held by ConfigManager. tearDown clears AppsPlusManager, so
 * each test starts from the same process-wide state.
 */
package com.orange.myorange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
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

/** The about screen as the overflow menu opens it, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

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
		PrefManager.saveInPreferences(app, "language_key", "en");
		// Clearing the tabs and current menu keeps a menu set up by an earlier test from carrying
		// over into this one.
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	@After
	public void tearDown() {
		AppsPlusManager.clearInstance();
	}

	@Test
	public void aboutListsTheServerSectionsAndOpensTheGoogleTerms() throws Exception {
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, new Intent(app, MyOrangeActivity.class)).setup().get();
		// the overflow menu's second option screen
		shadowOf(main).clickMenuItem(12);
		// The intent that the menu click started is built into a real AboutActivity, so the screen
		// runs with the same extras.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		LinearLayout sections = (LinearLayout) about.findViewById(R.id.about_data);
		// the bundled content may show first, until the server's arrives
		for (int i = 0; i < 100 && !"(c) Test operator".equals(text(about.getWindow().getDecorView(), R.id.about_copyright)); i++) {
			// Up to 100 rounds of 100 ms, about 10 seconds; idling the main looper lets the
			// server's answer be applied. If it never arrives, the checks below run against the
			// bundled content and fail.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The server's about answer must produce exactly two section rows inside about_data.
		assertEquals(2, sections.getChildCount());
		assertEquals("Terms of use", text(sections.getChildAt(0), R.id.section_name));
		assertEquals("Your data stays with your operator.", text(sections.getChildAt(1), R.id.section_body));
		// The version line is the about_version label followed by a space and then the version
		// text.
		assertTrue(text(about.getWindow().getDecorView(), R.id.about_version).startsWith(app.getString(R.string.about_version) + " "));

		about.findViewById(R.id.google_license).performClick();
		AboutGoogleActivity google = Robolectric.buildActivity(AboutGoogleActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		// The Google screen's text1 must equal the license text GooglePlayServicesUtil returns for
		// this context.
		assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(app), text(google.getWindow().getDecorView(), R.id.text1));
	}

	private static String text(android.view.View parent, int id) {
		// The view found by id is cast to TextView, so an id missing from the layout fails here
		// with a NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
