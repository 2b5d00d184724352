/*
 * Runs the options section through a full subscribe and unsubscribe. It goes from the add list to
 * the option's detail, terms and confirmation form, then back to the section, which must list the
 * new option, and from there through its deactivation. names joins the list's option names in
 * order, and waitForNames polls until that string matches; setUp uses it to wait for the first
 * load.
 */
package com.orange.myorange.myaccount.options;

import static com.orange.myorange.myaccount.Screens.answer;
import static com.orange.myorange.myaccount.Screens.back;
import static com.orange.myorange.myaccount.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.myaccount.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** My account > options against the Eden stand-in (the subscriber of values/eden.xml: Night calls held, Data pack to add). */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private EdenStandInServer mServer;
	private Application mApp;
	private ActivityController<MyOrangeActivity> mController;
	private OptionsFragment mFragment;

	@Before
	public void setUp() throws Exception {
		mServer = Screens.startServer();
		mApp = RuntimeEnvironment.getApplication();
		mController = Screens.openSection("options");
		mFragment = (OptionsFragment) mController.get().getSupportFragmentManager().findFragmentByTag("options");
		waitForNames("Night calls");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Joins names with commas and no spaces: Data pack then Night calls gives Data pack,Night
	 * calls, and an empty list gives an empty string.
	 */
	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < mFragment.getListAdapter().getCount(); i++) {
			names.append(names.length() == 0 ? "" : ",").append(((OptionData) mFragment.getListAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	private void waitForNames(final String expected) throws Exception {
		// Fails the test if the names never match within waitFor's 300 rounds.
		assertTrue(Screens.waitFor(() -> names().equals(expected)));
	}

	private static void clickRow(ListView list, int position) {
		// A freshly inflated row is passed as the clicked view, and the position doubles as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void subscribingAndUnsubscribingReachTheServerAndTheList() throws Exception {
		mFragment.getView().findViewById(R.id.add_button).performClick();
		ActivityController<AddOptionsActivity> add = next(mController, AddOptionsActivity.class);
		clickRow(add.get().getListView(), 0);
		ActivityController<OptionsDetailActivity> detail = next(add, OptionsDetailActivity.class);
		assertEquals("Data pack", ((TextView) detail.get().findViewById(R.id.text1)).getText().toString());
		detail.get().findViewById(R.id.button).performClick();
		ActivityController<OptionsConfirmActivity> confirm = next(detail, OptionsConfirmActivity.class);

		confirm.get().findViewById(R.id.conditions_button).performClick();
		ActivityController<OptionsTermsActivity> terms = next(confirm, OptionsTermsActivity.class);
		assertEquals("Valid 30 days", ((TextView) terms.get().findViewById(R.id.text2)).getText().toString());
		// back resumes the confirmation screen, so its accept button can be checked once the terms
		// are closed.
		back(terms, confirm);

		View accept = confirm.get().findViewById(R.id.accept_button);
		assertFalse(accept.isEnabled());
		LinearLayout fields = (LinearLayout) confirm.get().findViewById(R.id.fieldsView);
		EditText email = (EditText) fields.getChildAt(1);
		email.setText("claire@example");
		assertFalse(accept.isEnabled());
		email.setText("claire@example.com");
		assertTrue(accept.isEnabled());
		accept.performClick();
		assertEquals("Data pack activated.", answer());

		// Screens are closed in the reverse of the order they opened, so each back resumes the
		// screen directly below.
		back(confirm, detail);
		back(detail, add);
		back(add, mController);
		// The new option now comes first, ahead of Night calls.
		waitForNames("Data pack,Night calls");

		clickRow(mFragment.getListView(), 0);
		detail = next(mController, OptionsDetailActivity.class);
		Button deactivate = (Button) detail.get().findViewById(R.id.button);
		// A held option's button shows the deactivate label from the app's strings.
		assertEquals(mApp.getString(R.string.option_deactivate), deactivate.getText().toString());
		deactivate.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("Data pack deactivated.", answer());

		back(detail, mController);
		waitForNames("Night calls");
	}
}
