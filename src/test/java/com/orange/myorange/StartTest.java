/*
 * Runs the app's start path and its main screen under Robolectric against an EdenStandInServer on
 * port 18080. The path covers the splash, the language prompt, the tutorial, the side menu and its
 * sections, the rating prompt and statistics opt-out. setUp fixes the device id and clears the tab
 * and menu state ConfigManager holds across tests. tearDown clears AppsPlusManager, which the
 * splash starts. Waiting for started activities and letting the looper run reuse Launcher's
 * helpers. serverTabNames asks the server directly, so the expected menu comes from the same
 * answer the app receives.
 */
package com.orange.myorange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.myaccount.Screens;
import com.orange.myorange.settings.Settings;
import com.orange.myorange.sidemenu.SideMenuItem;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.tutorial.TutorialActivity;
import com.orange.myorange.util.ui.Appirater;
import com.ubikod.capptain.android.sdk.CapptainAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start (splash, first-run settings, tutorial) and the main screen's side menu, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
		// the device's id, as every device has one (the messages section sends it)
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// ConfigManager keeps tabs and the current menu across tests; resetting them makes each
		// test build its menu from the server again.
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	@After
	public void tearDown() {
		// the help content's catalog manager, started by the splash, lives on in this process
		AppsPlusManager.clearInstance();
	}

	@Test
	public void firstLaunchGoesThroughTutorialToMenuOfServerTabs() throws Exception {
		Intent next = startSplash();
		// On a first launch the splash leads to the tutorial, since no displayTutorial preference
		// has been saved yet.
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, new Intent(app, MyOrangeActivity.class)).setup().get();
		List<String> tabs = serverTabNames();
		List<String> expected = new ArrayList<String>();
		ConfigManager config = ConfigManager.getInstance(app);
		Properties raw = new Properties();
		raw.load(app.getResources().openRawResource(R.raw.config));
		// The expected menu is each root menu followed by those of its children, listed in the raw
		// config's "<root>.menus" entry, that the server returned; a root without that entry would
		// throw a NullPointerException.
		for (String root : config.getRootMenus()) {
			expected.add(root);
			for (String child : raw.getProperty(root + ".menus").split(",")) {
				if (tabs.contains(child)) expected.add(child);
			}
		}
		assertEquals(expected, menuCodes(main));
		// The screen must open on the menu ConfigManager reports as current.
		assertEquals(config.getCurrentMenu(), main.getCurrentMenuCode());
	}

	@Test
	public void unsetLanguageIsAskedBeforeTheStart() throws Exception {
		Locale device = Locale.getDefault();
		// German is set as the default locale so the language setting starts out unset and the
		// splash asks for it; the finally block restores the device locale for later tests.
		Locale.setDefault(Locale.GERMAN);
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			ListView list = (ListView) dialog.findViewById(android.R.id.list);
			// the description is the list's first row
			list.performItemClick(null, 2, 2);
			// With the row chosen, the dialog's negative button closes it; the test expects "fr"
			// to be saved and the start to go on to another activity.
			dialog.findViewById(com.orange.myorange.R.id.custom_dialog_negative).performClick();
			assertEquals("fr", PrefManager.getPreferencesValue(splash, "language_key", null));
			assertNotNull(Launcher.waitForNextActivity());
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void choosingAMenuEntryShowsItsSection() throws Exception {
		// Turning off the tutorial makes the splash start MyOrangeActivity directly, and its
		// intent is used below.
		PrefManager.saveBoolInPreferences(app, "displayTutorial", false);
		Intent next = startSplash();
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, next).setup().get();
		String first = main.getCurrentMenuCode();
		// The index in menuCodes is used as the list position, which matches only while no row
		// that is not a SideMenuItem comes before invoices.
		int position = menuCodes(main).indexOf("invoices");
		ListView menu = (ListView) main.findViewById(R.id.menu);
		menu.performItemClick(null, position, position);
		// About one second of looper time so the fragment switch and its first loads complete.
		Launcher.settle(1000);

		Fragment invoices = main.getSupportFragmentManager().findFragmentByTag("invoices");
		assertEquals(ConfigManager.getInstance(app).getMenuClass("invoices"), invoices.getClass());
		assertTrue(invoices.isVisible());
		// The previously shown section's fragment is kept but hidden, not removed.
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(first).isVisible());
		assertEquals("invoices", main.getCurrentMenuCode());
		// the section is laid out at the screen's width and shows its bills
		final ListView bills = (ListView) invoices.getView().findViewById(android.R.id.list);
		assertTrue(Screens.waitFor(() -> bills.getChildCount() > 0));
		// The section must fill the decor view's width, which the assertion checks after its bills
		// appear.
		assertEquals(main.getWindow().getDecorView().getWidth(), invoices.getView().getWidth());
	}

	@Test
	public void aPhoneWithoutWifiStarts() throws Exception {
		// no Wi-Fi radio: the system has no Wi-Fi network to tell of
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		startSplash();
		MyOrangeActivity main = startMain(new Intent(app, MyOrangeActivity.class));
		// With no Wi-Fi network info, the main screen must still open on the current menu.
		assertEquals(ConfigManager.getInstance(app).getCurrentMenu(), main.getCurrentMenuCode());
	}

	@Test
	public void messagesOpenedDirectly() {
		// SET_FRAGMENT opens the named section directly, without going through the splash.
		Intent target = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "messages");
		MyOrangeActivity main = startMain(target);
		Fragment messages = main.getSupportFragmentManager().findFragmentByTag("messages");
		assertTrue(messages.isVisible());
		assertEquals("messages", main.getCurrentMenuCode());
	}

	@Test
	public void ratingIsAskedAfterEnoughLaunches() {
		// Seeds the rating preferences with a launch count of 3; the test expects no prompt on the
		// next start and the prompt on the one after.
		app.getSharedPreferences(Appirater.PREFS_NAME, 0).edit()
				.putLong(Appirater.PREF_LAUNCH_COUNT, 3).putLong(Appirater.PREF_FIRST_LAUNCH, 1).commit();
		startMain(new Intent(app, MyOrangeActivity.class));
		assertNull(ratingPrompt());

		startMain(new Intent(app, MyOrangeActivity.class));
		Dialog prompt = ratingPrompt();
		assertTrue(prompt.isShowing());
		// Accepting opens the market page for this package and sets PREF_DONT_SHOW, so the prompt
		// stays away afterwards.
		prompt.findViewById(R.id.custom_dialog_positive).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
		assertTrue(app.getSharedPreferences(Appirater.PREFS_NAME, 0).getBoolean(Appirater.PREF_DONT_SHOW, false));
	}

	@Test
	public void statisticsReachCapptainUntilTheUserOptsOut() {
		CapptainAgent agent = CapptainAgent.getInstance(app);
		// Events are counted before the start so only events sent by this test are checked.
		int before = agent.getEvents().size();
		MyOrangeActivity main = startMain(new Intent(app, MyOrangeActivity.class));
		assertTrue(sentSince(agent, before).contains("myorange/myorange/view"));

		setStatistics(main, "false");
		int afterOptOut = agent.getEvents().size();
		// Pause and resume repeat the screen's view event; after opting out, the event count must
		// not change.
		main.onPause();
		main.onResume();
		assertEquals(afterOptOut, agent.getEvents().size());

		setStatistics(main, "true");
		int afterOptIn = agent.getEvents().size();
		main.onPause();
		main.onResume();
		// After opting back in, the same resume must send the view event again.
		assertTrue(sentSince(agent, afterOptIn).contains("myorange/myorange/view"));
	}

	private static List<String> sentSince(CapptainAgent agent, int from) {
		List<String> names = new ArrayList<String>();
		List<CapptainAgent.Event> events = agent.getEvents();
		// Names of events from index from to the end, in the order sent.
		for (int i = from; i < events.size(); i++) names.add(events.get(i).name);
		return names;
	}

	private static Dialog ratingPrompt() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The rating prompt is found among all dialogs shown so far by its appirater_message
			// view; null if none has it.
			if (dialog.findViewById(R.id.appirater_message) != null) return dialog;
		}
		return null;
	}

	/** The main screen as the start leaves it, with the language chosen. */
	private MyOrangeActivity startMain(Intent intent) {
		// Saving the language first keeps the main screen from asking for it.
		PrefManager.saveInPreferences(app, "language_key", "en");
		return Robolectric.buildActivity(MyOrangeActivity.class, intent).setup().get();
	}

	/** What the settings screen hands back when the statistics choice changed. */
	private void setStatistics(MyOrangeActivity main, String allowed) {
		PrefManager.saveInPreferences(main, Settings.STATISTICS_SETTING_KEY, allowed);
		// The key plus Settings.CHANGED, set to true, marks the statistics choice as changed in
		// the result Settings.onActivityResult reads.
		Intent result = new Intent().putExtra(Settings.STATISTICS_SETTING_KEY + Settings.CHANGED, true);
		Settings.onActivityResult("StartTest", main, result);
	}

	private Intent startSplash() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher must be the splash, or the start path tested here is not the one
		// a user gets.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// Up to 20 seconds for the splash to start its next activity; a null result fails the
		// assertion below.
		Intent next = Launcher.waitForNextActivity();
		assertNotNull(next);
		return next;
	}

	private static List<String> menuCodes(MyOrangeActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menu);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			// Rows that are not SideMenuItem are skipped, so the list holds only menu codes, in
			// screen order.
			if (item instanceof SideMenuItem) codes.add(((SideMenuItem) item).getCode());
		}
		return codes;
	}

	/** The tabs the server gives this subscriber, asked as the app asks them. */
	private List<String> serverTabNames() throws Exception {
		// The same request the app makes for tabs, sent with the subscriber header the app uses.
		URLConnection connection = new URL("http://127.0.0.1:18080/eden/ExposeV1/get?subsection=tabs&platform=android").openConnection();
		connection.setRequestProperty(app.getString(R.string.msisdn_header), app.getString(R.string.msisdn));
		InputStream in = connection.getInputStream();
		// The \A delimiter makes the whole body one token, so next() returns all of it.
		String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		List<String> names = new ArrayList<String>();
		// Picks every quoted "name" value anywhere in the JSON, in order of appearance.
		Matcher m = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
		while (m.find()) names.add(m.group(1));
		return names;
	}
}
