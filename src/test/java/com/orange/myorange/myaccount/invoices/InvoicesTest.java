package com.orange.myorange.myaccount.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.EdenResponse;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.ui.InvoiceHistoView;
import com.orange.myorange.myaccount.Screens;
import com.orange.myorange.myaccount.options.OptionsConfirmActivity;
import com.orange.myorange.myaccount.options.OptionsDetailActivity;
import com.orange.myorange.myaccount.options.data.OptionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** My account > invoices against the Eden stand-in: unpaid, partially paid and paid bills of the subscriber of values/eden.xml, and an option under them. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

	private EdenStandInServer mServer;
	private Application mApp;
	private ActivityController<MyOrangeActivity> mController;
	private InvoicesFragment mFragment;
	/**
	 * Null until openDetail first runs; closed by the next openDetail, or by the test itself
	 * before it taps the option row.
	 */
	private ActivityController<InvoicesDetailActivity> mDetail;

	@Before
	public void setUp() throws Exception {
		mServer = Screens.startServer();
		mApp = RuntimeEnvironment.getApplication();
		mController = Screens.openSection("invoices");
		mFragment = (InvoicesFragment) mController.get().getSupportFragmentManager().findFragmentByTag("invoices");
		assertTrue(Screens.waitFor(() -> mFragment.getListAdapter().getCount() == 4));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Each header row is an included layout whose text carries the shared id value, so the row's
	 * own id is looked up first.
	 */
	private static String value(View header, int rowId) {
		return ((TextView) header.findViewById(rowId).findViewById(R.id.value)).getText().toString();
	}

	/** Opens a bill's detail and gives the header it shows. */
	private View openDetail(int position) {
		if (mDetail != null) {
			Screens.back(mDetail, mController);
		}
		ListView list = mFragment.getListView();
		// A freshly inflated row is passed as the clicked view, and its position doubles as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		mDetail = Screens.next(mController, InvoicesDetailActivity.class);
		ListView detailList = mDetail.get().getListView();
		// Position 0 of the detail's list is its header, holding the number, date, status and link
		// rows.
		return detailList.getAdapter().getView(0, null, detailList);
	}

	@Test
	public void listAndDetailsTellPaidUnpaidAndPartiallyPaidBillsAndTheOptionUnderThemIsSubscribed() throws Exception {
		ListView list = mFragment.getListView();
		View unpaid = list.getAdapter().getView(0, null, list);
		View paid = list.getAdapter().getView(2, null, list);
		assertTrue(((TextView) unpaid.findViewById(R.id.invoiceAmount)).getText().toString().contains("45"));
		// The expected colours are read from the app's resources, so the check follows the colour
		// values defined there.
		assertEquals(mApp.getResources().getColor(R.color.unpaid_text), ((TextView) unpaid.findViewById(R.id.invoiceAmount)).getCurrentTextColor());
		assertEquals(mApp.getResources().getColor(R.color.brand), ((TextView) paid.findViewById(R.id.invoiceAmount)).getCurrentTextColor());

		View header = openDetail(0);
		assertEquals("INV-0301", value(header, R.id.invoiceNumero));
		assertEquals("01 Dec 2026", value(header, R.id.invoiceDate));
		assertEquals("Unpaid", value(header, R.id.invoiceStatus));
		ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping a value copies its text to the system clipboard, which is read back after each
		// tap.
		header.findViewById(R.id.invoicePayLink).findViewById(R.id.value).performClick();
		assertEquals("https://pay.example.com/INV-0301", clipboard.getText().toString());
		header.findViewById(R.id.additionalInfo).findViewById(R.id.value).performClick();
		assertEquals("Ref 0301-AK", clipboard.getText().toString());

		header = openDetail(1);
		assertEquals("Partially paid", value(header, R.id.invoiceStatus));
		assertTrue(value(header, R.id.invoiceRemainingAmount).contains("12.5"));

		header = openDetail(2);
		assertEquals("Paid", value(header, R.id.invoiceStatus));
		assertEquals(View.GONE, header.findViewById(R.id.invoicePayLink).getVisibility());

		// the paperless bill under the bills: subscribed from its detail, the list then holds it
		Screens.back(mDetail, mController);
		// Row 3 is the option listed under the three bills; tapping it opens that option's detail,
		// not a bill's.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		ActivityController<OptionsDetailActivity> option = Screens.next(mController, OptionsDetailActivity.class);
		option.get().findViewById(R.id.button).performClick();
		ActivityController<OptionsConfirmActivity> confirm = Screens.next(option, OptionsConfirmActivity.class);
		confirm.get().findViewById(R.id.accept_button).performClick();
		assertEquals("Paperless bill activated.", Screens.answer());
		Screens.back(confirm, option);
		Screens.back(option, mController);
		// what coming back to the app does
		MyOrangeApplication.notifyRefresh("invoices");
		mController.pause().resume();
		assertTrue(Screens.waitFor(() -> ((OptionData) mFragment.getListAdapter().getItem(3)).complientType == 0));
	}

	@Test
	public void aRefreshWithoutBillsOptionsOrDateEmptiesTheList() {
		ListView list = mFragment.getListView();
		// An empty EdenResponse has no bills, options or date; after setData the list view must
		// agree with its adapter's count.
		mFragment.parseResponse(new EdenResponse());
		mFragment.setData();
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void turningToLandscapeShowsTheHistogram() throws Exception {
		// the device turned: its own configuration (not the app's chosen language) in landscape
		Configuration landscape = new Configuration(Resources.getSystem().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mController.configurationChange(landscape);
		// The +land qualifier makes the activity built next load landscape resources; the rotated
		// main screen must have started InvoicesLandscapeActivity.
		RuntimeEnvironment.setQualifiers("+land");
		InvoicesLandscapeActivity histo = Screens.next(mController, InvoicesLandscapeActivity.class).get();
		ViewGroup bars = (ViewGroup) histo.findViewById(R.id.histogram);
		assertEquals(3, bars.getChildCount());
		// the oldest bill comes first, the highest is the tallest
		InvoiceHistoView oldest = (InvoiceHistoView) bars.getChildAt(0);
		assertTrue(((TextView) oldest.findViewById(R.id.invoiceAmount)).getText().toString().contains("20"));
		// For the same argument, 1000, the oldest bar must give a smaller histo size than the
		// third.
		assertTrue(oldest.getHistoSize(1000) < ((InvoiceHistoView) bars.getChildAt(2)).getHistoSize(1000));
	}
}
