package com.orange.myorange.myaccount.favnum;

import static com.orange.myorange.myaccount.Screens.answer;
import static com.orange.myorange.myaccount.Screens.click;
import static com.orange.myorange.myaccount.Screens.section;
import static com.orange.myorange.myaccount.Screens.texts;
import static com.orange.myorange.myaccount.Screens.type;
import static com.orange.myorange.myaccount.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;

import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Favourite numbers from the main screen's section, with the device's contacts, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavnumTest {

	private EdenStandInServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = Screens.startServer();
		mApp = RuntimeEnvironment.getApplication();
		Screens.setUpApp(mApp);
		// Registers DeviceContacts under the contacts authority, so the app's contact queries and
		// the picked contact URI resolve to its two fixed contacts.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void contactAddedAsFavouriteIsListedUntilRemoved() throws Exception {
		Intent start = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "favnum");
		ActivityController<MyOrangeActivity> main = Robolectric.buildActivity(MyOrangeActivity.class, start).setup();
		ListFragment favnum = section(main.get(), "favnum");
		// Before any tap, the section must show the first place filled with Paul Durand and the
		// second still free.
		assertTrue(waitFor(() -> texts(favnum.getListView()).containsAll(Arrays.asList("national", "Paul Durand", "33698765432", "Choose favourite number 2"))));

		// Row 2 is the free second place; tapping it starts the add screen.
		click(favnum.getListView(), 2);
		main.pause();
		// peek leaves the intent queued for Screens.next to consume, and keeps it to open a second
		// add screen later.
		Intent addIntent = shadowOf(mApp).peekNextStartedActivity();
		Activity add = Screens.next(mApp);
		add.findViewById(R.id.select_contact).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns contact 2, Anne Petit, as the pick's result; the confirmation shows her spaced
		// number without spaces.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("Favourite number 0611223344 added.", answer());

		// both places taken: a further number is refused
		Activity again = Robolectric.buildActivity(FavnumActivity.class, addIntent).setup().get();
		type(again, R.id.recipient, "0700000000");
		again.findViewById(R.id.validate).performClick();
		assertEquals("Your favourite number list is full.", answer());

		// Resuming the main screen lets it reload the list, which now holds both contacts.
		main.resume();
		assertTrue(waitFor(() -> texts(favnum.getListView()).containsAll(Arrays.asList("Paul Durand", "Anne Petit", "0611223344"))));
		// Tapping the filled row asks to confirm removal; afterwards the row shows the free-place
		// text again.
		click(favnum.getListView(), 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("Favourite number 0611223344 removed.", answer());
		assertTrue(waitFor(() -> texts(favnum.getListView()).contains("Choose favourite number 2")));
	}
}
