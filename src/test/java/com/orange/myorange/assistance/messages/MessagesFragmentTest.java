package com.orange.myorange.assistance.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.EdenManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/** The messages section of the main screen, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

	/**
	 * One server per test, started in setUp and stopped in tearDown, so messages added with
	 * addMessage don't leak into other tests.
	 */
	private EdenStandInServer server;
	private Application app;
	/**
	 * Kept so tests can pause and resume the same activity; both fields are set by startMessages.
	 */
	private ActivityController<MyOrangeActivity> controller;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = new EdenStandInServer(18080);
		server.start();
		app = RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		PrefManager.saveInPreferences(app, "language_key", "en");
		// the push registration token the device got with this revision of the app
		PrefManager.saveInPreferences(app, "notifRegId", "tok1");
		PrefManager.saveInPreferences(app, "notifAppRevision", Utils.getApplicationRevision(app));
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
		// the store's manager lives on in this process, bound to an earlier test's application
		Field instance = MessagesLocalStorageManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// The field is static, so it is set with a null receiver.
		instance.set(null, null);
		// as do the Eden client's answers, which would carry an earlier stand-in's dates
		EdenManager.getInstance(app).clearCache(app);
	}

	@After
	public void tearDown() {
		server.stop();
		AppsPlusManager.clearInstance();
	}

	@Test
	public void messagesAreListedWithTheUnreadCountAndOpeningOneMarksItRead() throws Exception {
		// this device registered its token for the channel
		URLConnection subscribe = new URL("http://127.0.0.1:18080/eden/ExposeV1/SubscribeNotification?phone=Android_1&order=activate&channel=messages&token=tok1&devid="
				+ Utils.getDeviceId(app)).openConnection();
		subscribe.setRequestProperty(app.getString(R.string.msisdn_header), app.getString(R.string.msisdn));
		// Opening the input stream sends the request; the body is not read.
		subscribe.getInputStream().close();

		// Three rows are expected before anything is read or deleted.
		MyOrangeActivity main = startMessages(3);
		List<String> expected = new ArrayList<String>();
		expected.add("Welcome to your operator app");
		expected.add("Your November bill is ready");
		// a message without body shows its title
		expected.add("Roaming");
		assertEquals(expected, texts());
		// The title carries the unread count: 3 while none has been opened.
		assertEquals("Messages (3)", main.getTitle().toString());
		// the stand-in knew the device by its id and token
		assertEquals("true", PrefManager.getNotifPreferencesValue(app, "messages", null));

		// Opening row 1 marks it read; the title drops to 2 only after the pause and resume below.
		open(1);
		controller.pause().resume();
		assertEquals("Messages (2)", main.getTitle().toString());
	}

	@Test
	public void deletingTwoSelectedMessagesLeavesTheRest() throws Exception {
		MyOrangeActivity main = startMessages(3);
		MessagesFragment messages = (MessagesFragment) main.getSupportFragmentManager().findFragmentByTag("messages");
		// A long click on row 0 starts selection mode, and the click on row 2 adds it, so rows 0
		// and 2 are selected and only the middle message remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.performItemClick(null, 2, 2);
		assertTrue(messages.isInSelectionMode());
		// Called directly to show the confirmation dialog whose positive button performs the
		// deletion.
		messages.displayDeleteConfirmDialog();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.custom_dialog_positive).performClick();
		// Lets the deletion and the list update posted to the main looper run.
		shadowOf(Looper.getMainLooper()).idle();

		List<String> expected = new ArrayList<String>();
		expected.add("Your November bill is ready");
		assertEquals(expected, texts());
		assertEquals("Messages (1)", main.getTitle().toString());

		// a new message published and the app back: the deleted ones stay deleted
		server.addMessage(app.getString(R.string.msisdn), "messages", "Offer", "Double data this weekend", "2026-12-10T08:00:00");
		// Flags the channel for refresh, so the next resume fetches from the server again.
		MyOrangeApplication.notifyRefresh("messages");
		controller.pause().resume();
		waitForRows(2);
		expected.add(0, "Double data this weekend");
		assertEquals(expected, texts());
	}

	@Test
	public void aRefreshAddsNewMessagesAndKeepsReadOnes() throws Exception {
		MyOrangeActivity main = startMessages(3);
		open(0);
		server.addMessage(app.getString(R.string.msisdn), "messages", "Offer", "Double data this weekend", "2026-12-10T08:00:00");
		// what coming back to the app does
		MyOrangeApplication.notifyRefresh("messages");
		controller.pause().resume();
		// The three earlier messages plus the new one make 4 rows; with row 0 read, the title
		// shows 4 − 1 = 3 unread.
		waitForRows(4);

		assertEquals("Double data this weekend", texts().get(0));
		assertEquals("Messages (3)", main.getTitle().toString());
	}

	/**
	 * Keeps the controller so tests can pause and resume, and sets list for the other helpers.
	 */
	private MyOrangeActivity startMessages(int rows) throws InterruptedException {
		Intent target = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "messages");
		controller = Robolectric.buildActivity(MyOrangeActivity.class, target).setup();
		MessagesFragment messages = (MessagesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("messages");
		list = messages.getListView();
		waitForRows(rows);
		return controller.get();
	}

	/** The Eden call runs on another thread; its answer comes back through the main looper. */
	private void waitForRows(int rows) throws InterruptedException {
		// Waits for the exact count, not just a non-empty list, up to 100 polls of 100 ms; the
		// final assertion reports the count reached if time runs out.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** Taps a row and shows the detail screen it starts. */
	private void open(int position) {
		list.performItemClick(null, position, position);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(MessagesDetailActivity.class.getName(), detail.getComponent().getClassName());
		MessagesDetailActivity shown = Robolectric.buildActivity(MessagesDetailActivity.class, detail).setup().get();
		// The detail screen must show the same text as the tapped row.
		assertEquals(texts().get(position), ((TextView) shown.findViewById(R.id.msgText)).getText().toString());
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, passing no view to reuse, and its
			// R.id.msgText is read.
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.msgText);
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
