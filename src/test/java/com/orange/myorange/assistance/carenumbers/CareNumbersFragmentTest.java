package com.orange.myorange.assistance.carenumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The care numbers section of the main screen, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CareNumbersFragmentTest {

	/**
	 * Static, so every test in the class talks to the one server started before the first test.
	 */
	private static EdenStandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EdenStandInServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void tearDown() {
		// Clears the AppsPlusManager singleton so nothing it holds carries over into the next test
		// in this process.
		AppsPlusManager.clearInstance();
	}

	@Test
	public void numbersAreListedAndACallIsAskedFirst() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// English, so the row titles match the English strings asserted below.
		PrefManager.saveInPreferences(app, "language_key", "en");
		// the device's id, as every device has one (the messages section, also on the main screen, sends it)
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The ConfigManager singleton outlives a single test, so its tabs and current menu are
		// reset before the activity reads them.
		ConfigManager.getInstance(app).setTabs(null);
		ConfigManager.getInstance(app).resetCurrentMenu();
		// The SET_FRAGMENT extra names the section to show, and the same "carenumbers" tag finds
		// the fragment just below.
		Intent target = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "carenumbers");
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, target).setup().get();
		CareNumbersFragment care = (CareNumbersFragment) main.getSupportFragmentManager().findFragmentByTag("carenumbers");
		ListView list = care.getListView();
		// Polls up to 100 times at 100 ms each, about 10 seconds, while the list is empty,
		// draining the main looper so an answer posted from another thread reaches the adapter;
		// the count assertion then fails if nothing came.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// the block's header, its two numbers; the empty footer is left out
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Customer care", title(list, 0));
		assertEquals("Customer service", title(list, 1));
		assertEquals("Emergency", title(list, 2));
		// Row 0 is the header and is not tappable; row 1 is a number and is.
		assertFalse(list.getAdapter().isEnabled(0));
		assertTrue(list.getAdapter().isEnabled(1));

		// Taps row 1, "Customer service", with id 1.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// No activity has started yet, so the call waits for the dialog's answer.
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Confirming is what starts the call, as an ACTION_CALL intent on the tel: URI checked
		// below.
		confirm.findViewById(R.id.custom_dialog_positive).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:3900", call.getDataString());
	}

	/**
	 * Builds a fresh row view for the position, passing no view to reuse, and reads its R.id.title
	 * text.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}
}
