package com.orange.myorange.myaccount.balances;

import static com.orange.myorange.myaccount.Screens.answer;
import static com.orange.myorange.myaccount.Screens.back;
import static com.orange.myorange.myaccount.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.Screens;
import com.orange.myorange.myaccount.options.AddOptionsActivity;
import com.orange.myorange.myaccount.options.OptionsConfirmActivity;
import com.orange.myorange.myaccount.options.data.OptionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** My account > balances against the Eden stand-in (the subscriber of values/eden.xml). */
@RunWith(RobolectricTestRunner.class)
public class BalancesTest {

	private EdenStandInServer mServer;
	private ActivityController<MyOrangeActivity> mMain;
	private BalancesFragment mFragment;

	@Before
	public void setUp() throws Exception {
		mServer = Screens.startServer();
		mMain = Screens.openSection("balance");
		mFragment = (BalancesFragment) mMain.get().getSupportFragmentManager().findFragmentByTag("balance");
		// Eden answers arrive on other threads, so the load is awaited by idling the main looper
		// between checks, for up to 300 rounds.
		assertTrue(Screens.waitFor(() -> mFragment.getListAdapter().getCount() == 4));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the first child of the additional_texts group as a TextView; an empty group gives null
	 * from getChildAt and the read fails.
	 */
	private static String firstAdditionalText(Activity activity) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.additional_texts)).getChildAt(0)).getText().toString();
	}

	/** The list's row at position (0 is the account header) as the list draws it. */
	private View row(int position) {
		// Passing null as the recycled view makes the adapter inflate a fresh row, so the result
		// does not depend on the ListView having laid out its children.
		ListView list = mFragment.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row and goes to the screen it starts. */
	private <T extends Activity> ActivityController<T> open(int position, Class<T> expected) {
		// The position is passed as the item id too; next then checks that the started intent
		// targets the expected class, pauses and stops the main screen and sets the new one up.
		mFragment.getListView().performItemClick(row(position), position, position);
		return next(mMain, expected);
	}

	@Test
	public void balancesShowTheSubscriberWithTheirDateAndDetails() throws Exception {
		// The date only has to hold a digit, so the check holds whatever day the test runs.
		assertTrue(text(mFragment.getView(), R.id.date), text(mFragment.getView(), R.id.date).matches(".*\\d.*"));
		assertEquals("Smart 5000", text(row(0), R.id.plan));
		assertEquals(mMain.get().getString(R.string.msisdn), text(row(0), R.id.msisdn));
		assertTrue(text(row(1), R.id.text2).matches("\\d+ EUR remaining"));
		View data = row(2);
		assertEquals("1.5 GB remaining", text(data, R.id.text2));
		assertEquals(View.VISIBLE, data.findViewById(R.id.progress_group).getVisibility());
		assertEquals(204800, ((ProgressBar) data.findViewById(R.id.progress_bar)).getMax());
		// unlimited: no gauge
		View unlimited = row(3);
		assertEquals("Unlimited", text(unlimited, R.id.text2));
		assertEquals(View.GONE, unlimited.findViewById(R.id.progress_group).getVisibility());
		// out of bundle: what was used, with the alert icon
		View outOfBundle = row(4);
		assertEquals("3.50 EUR used", text(outOfBundle, R.id.text2));
		assertEquals(View.GONE, outOfBundle.findViewById(R.id.progress_group).getVisibility());
		assertEquals(View.VISIBLE, outOfBundle.findViewById(R.id.icon_image).getVisibility());

		ActivityController<DetailedAccountActivity> account = open(0, DetailedAccountActivity.class);
		assertEquals("Smart 5000", text(account.get().getWindow().getDecorView(), R.id.plan));
		assertEquals("Calls and 2 GB of data", firstAdditionalText(account.get()));
		// Closing the account screen resumes the main screen, so the next started activity comes
		// from it again.
		back(account, mMain);

		ActivityController<DetailedBalanceActivity> detail = open(2, DetailedBalanceActivity.class);
		assertEquals("Data", text(detail.get().getWindow().getDecorView(), R.id.text1));
		assertEquals("Internet bundle", firstAdditionalText(detail.get()));
	}

	/**
	 * Tries the button of four balances, each from its own detail screen: row 1 has none, row 2
	 * goes straight to confirmation, row 4 falls back to the options to add, and row 3 opens a
	 * value picker whose choice is sent to the server.
	 */
	@Test
	public void aBalanceButtonLeadsToTheMatchingOptionScreen() throws Exception {
		// a balance with no action: no button
		ActivityController<DetailedBalanceActivity> credit = open(1, DetailedBalanceActivity.class);
		assertEquals(View.GONE, credit.get().findViewById(R.id.button).getVisibility());
		back(credit, mMain);

		// an option without values: its confirmation
		ActivityController<DetailedBalanceActivity> data = open(2, DetailedBalanceActivity.class);
		assertEquals("Add data", text(data.get().getWindow().getDecorView(), R.id.button));
		data.get().findViewById(R.id.button).performClick();
		// The button's intent is only inspected, not started, so the detail screen stays in front
		// and back can return from it.
		Intent confirm = shadowOf(data.get()).getNextStartedActivity();
		assertEquals(OptionsConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("data_pack", ((OptionData) confirm.getParcelableExtra("data")).id);
		back(data, mMain);

		// no matching option: the options to add
		ActivityController<DetailedBalanceActivity> outOfBundle = open(4, DetailedBalanceActivity.class);
		outOfBundle.get().findViewById(R.id.button).performClick();
		Intent add = shadowOf(outOfBundle.get()).getNextStartedActivity();
		assertEquals(AddOptionsActivity.class.getName(), add.getComponent().getClassName());
		ArrayList<OptionData> addable = add.getParcelableArrayListExtra("data");
		assertEquals("data_pack", addable.get(0).id);
		back(outOfBundle, mMain);

		// an option with values: the picker, whose choice the server then holds
		ActivityController<DetailedBalanceActivity> night = open(3, DetailedBalanceActivity.class);
		night.get().findViewById(R.id.button).performClick();
		// The picker is shown through the main looper, so it is idled before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView values = (ListView) picker.findViewById(android.R.id.list);
		assertEquals(2, values.getAdapter().getCount());
		values.performItemClick(values.getAdapter().getView(1, null, values), 1, 1);
		picker.findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("Night calls set to 3 hours.", answer());
	}

	/**
	 * Checks that a reply arriving after the detail screen is recreated is shown on the new
	 * instance.
	 */
	@Test
	public void aValueChosenAfterTheScreenTurnedIsAnsweredOnTheTurnedScreen() throws Exception {
		ActivityController<DetailedBalanceActivity> night = open(3, DetailedBalanceActivity.class);
		night.get().findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the device turned with the picker open, the app running past its splash
		boolean started = MyOrangeApplication.started;
		// Forced true for the recreation only, and restored in finally so later tests see the
		// value they would have seen.
		MyOrangeApplication.started = true;
		try {
			night.recreate();
		} finally {
			MyOrangeApplication.started = started;
		}
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog picker = ShadowDialog.getLatestDialog();
		ListView values = (ListView) picker.findViewById(android.R.id.list);
		values.performItemClick(values.getAdapter().getView(1, null, values), 1, 1);
		picker.findViewById(R.id.custom_dialog_positive).performClick();
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != picker));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("Night calls set to 3 hours.", ((TextView) shown.findViewById(R.id.custom_dialog_message)).getText().toString());
		Context owner = shown.getContext();
		// A dialog's context may be wrapped, so base contexts are unwrapped until an Activity is
		// reached.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// After recreate, night.get() gives the new activity, so the reply must belong to it.
		assertSame(night.get(), owner);
	}
}
