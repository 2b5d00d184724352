package com.orange.myorange.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.ace.AceConnector;
import com.orange.myorange.sidemenu.SideMenuItem;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.pushnotif.PushNotifSubscriber;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** The settings screen as the overflow menu opens it, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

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
		// the settings' defaults, as the application saves them at its start
		ConfigManager.getInstance(app).saveSettingsIntoPrefs();
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
	}

	@After
	public void tearDown() {
		AppsPlusManager.clearInstance();
	}

	@Test
	public void languageAndStatisticsChangesRestartTheAppInTheNewLanguage() {
		// the help content's connector, as a new process starts it (the last test closed its catalog manager)
		AceConnector.getInstance(app).init();
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, new Intent(app, MyOrangeActivity.class)).setup().get();
		// the overflow menu's first option screen
		shadowOf(main).clickMenuItem(11);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open.intent).setup().get();

		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// the description is the dialog's first row; French is the second language
		((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// the statistics check row
		rows.getAdapter().getView(2, null, rows).performClick();
		settings.onBackPressed();

		Intent result = shadowOf(settings).getResultIntent();
		assertTrue(result.getBooleanExtra(Settings.STATISTICS_SETTING_KEY + Settings.CHANGED, false));
		assertEquals("false", PrefManager.getPreferencesValue(app, Settings.STATISTICS_SETTING_KEY, null));
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
		ListView menu = (ListView) main.findViewById(R.id.menu);
		String balanceLabel = null;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof SideMenuItem && ((SideMenuItem) item).getCode().equals("balance")) balanceLabel = ((SideMenuItem) item).getLabel();
		}
		assertEquals("Soldes", balanceLabel);
	}

	@Test
	public void notificationsOnSubscribeTheDeviceAndOffUnsubscribeIt() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		chooseNotifications(settings, 1);
		waitForSetting("true");
		String token = PrefManager.getPreferencesValue(app, "notifRegId", "");
		String held = serverNotifications(token);
		assertTrue(held, held.contains("\"subscribed\":true"));

		chooseNotifications(settings, 2);
		waitForSetting("false");
		assertTrue(serverNotifications(token).contains("\"subscribed\":false"));

		// off again, with nothing left to unsubscribe: nothing stays on screen
		chooseNotifications(settings, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRowRedrawnForTheLanguageNoLongerTogglesStatistics() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		// the statistics check row's view, reused for the language row as the list scrolls
		View row = rows.getAdapter().getView(0, rows.getAdapter().getView(2, null, rows), rows);
		row.performClick();
		assertEquals("true", PrefManager.getPreferencesValue(app, Settings.STATISTICS_SETTING_KEY, null));
	}

	@Test
	public void aSubscriptionAlertRaisedWhileAwayIsShownOnReturn() throws Exception {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		PushNotifSubscriber subscriber = new PushNotifSubscriber(controller.get(), "messages", Settings.NOTIFS_SETTING_KEY, controller.get());
		for (int away = 0; away < 2; away++) {
			controller.pause();
			// on the second time away the subscription fails
			if (away == 1) subscriber.showAlertDialog("Sorry", "Subscription failed");
			// the app counts a return after more than 3 s (wall clock) away
			Thread.sleep(3100);
			controller.resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		subscriber.destroy();
		assertNotNull(alert);
		assertTrue(alert.isShowing());
	}

	/** Opens the notifications row's list and taps an entry (after the description row). */
	private void chooseNotifications(SettingsActivity settings, int position) {
		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		rows.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog list = ShadowDialog.getLatestDialog();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, position, position);
	}

	/** GCM registration and the Eden call run in the background; the main looper runs meanwhile. */
	private void waitForSetting(String value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (value.equals(PrefManager.getNotifPreferencesValue(app, "messages", null))
					&& value.equals(PrefManager.getPreferencesValue(app, Settings.NOTIFS_SETTING_KEY, null))) return;
			Thread.sleep(100);
		}
		fail("notifications still not " + value);
	}

	/** What the stand-in holds for this device, asked as the messages section asks it. */
	private String serverNotifications(String token) throws Exception {
		URLConnection connection = new URL("http://127.0.0.1:18080/eden/ExposeV1/getNotifications?devid="
				+ Utils.getDeviceId(app) + "&token=" + token).openConnection();
		connection.setRequestProperty(app.getString(R.string.msisdn_header), app.getString(R.string.msisdn));
		InputStream in = connection.getInputStream();
		String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return json.replace(" ", "");
	}
}
