package com.orange.myorange.myaccount.topup;

import static com.orange.myorange.myaccount.Screens.answer;
import static com.orange.myorange.myaccount.Screens.click;
import static com.orange.myorange.myaccount.Screens.section;
import static com.orange.myorange.myaccount.Screens.select;
import static com.orange.myorange.myaccount.Screens.text;
import static com.orange.myorange.myaccount.Screens.texts;
import static com.orange.myorange.myaccount.Screens.type;
import static com.orange.myorange.myaccount.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;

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

/** Scratch-card top-up and airtime transfer, from the main screen's top-up section, against the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {

	private EdenStandInServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// The server starts before the app is set up for each test, and `tearDown` stops it again.
		mServer = Screens.startServer();
		mApp = RuntimeEnvironment.getApplication();
		Screens.setUpApp(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void scratchCodeTopsUpOwnAccountAndBalancesShowIt() throws Exception {
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, new Intent(mApp, MyOrangeActivity.class)).setup().get();
		// The `null` check comes first because `section` can return nothing until the balance
		// fragment is attached. The test waits for the starting credit of 25 EUR.
		assertTrue(waitFor(() -> section(main, "balance") != null && texts(section(main, "balance").getListView()).contains("25 EUR remaining")));

		ListFragment topup = select(main, "topup");
		// The section lists two entries. Position 0 tops up the user's own account, and position 1
		// asks for another number, as `paymentMethodsFor` uses it.
		assertTrue(waitFor(() -> topup.getListAdapter().getCount() == 2));
		click(topup.getListView(), 0);
		// own account: the payment list is passed by for the scratch card
		assertEquals(TopupSelectPaymentMethodActivity.class, next().getClass());
		Activity scratch = next();
		assertEquals(TopupScratchCodeActivity.class, scratch.getClass());
		// The recipient label names the account holder's own line in international form.
		assertEquals("Top up My account (33612345678)", text(scratch, R.id.recipient));

		type(scratch, R.id.code, "11112222333344");
		scratch.findViewById(R.id.validate).performClick();
		// The code adds 10 EUR, so the balance checked below should go from 25 to 35 EUR.
		assertEquals("Top-up done: 10 EUR added to 33612345678.", answer());

		ListFragment balance = select(main, "balance");
		// The balance section is reselected and polled until it shows 25 + 10 = 35 EUR.
		assertTrue(waitFor(() -> texts(balance.getListView()).contains("35 EUR remaining")));
	}

	@Test
	public void scratchCodeForAnotherNumberMustBeWholeAndIsUsedOnce() throws Exception {
		// The number is typed in national form, and the confirmation below names it as
		// 33698765432.
		Activity payment = paymentMethodsFor("0698765432");
		assertEquals("0698765432", text(payment, R.id.recipient));
		click(Screens.list(payment), 0);
		Activity scratch = next();

		// An empty code leaves validate disabled, and so does a 13-digit code. The 18 digits typed
		// next are cut to the first 14, `55556666777788`, which is enough to enable validation.
		EditText code = type(scratch, R.id.code, "");
		assertFalse(scratch.findViewById(R.id.validate).isEnabled());
		code.setText("1111222233334");
		assertFalse(scratch.findViewById(R.id.validate).isEnabled());
		code.setText("555566667777889999");
		assertEquals("55556666777788", code.getText().toString());
		scratch.findViewById(R.id.validate).performClick();
		assertEquals("Top-up done: 50 EUR added to 33698765432.", answer());

		// Validating the same code a second time is refused, so each scratch code tops up only
		// once.
		scratch.findViewById(R.id.validate).performClick();
		assertEquals("The scratch code 55556666777788 is not valid or has already been used.", answer());
	}

	@Test
	public void transferMovesCreditWithinTheCredit() throws Exception {
		Activity payment = paymentMethodsFor("0698765432");
		click(Screens.list(payment), 1);
		Activity amount = next();
		assertEquals(TopupTransferAmountActivity.class, amount.getClass());
		// The credit loads from the server, so the test polls until it shows 25 EUR. The update
		// time must match the dd/MM/yyyy HH:mm layout.
		assertTrue(waitFor(() -> text(amount, R.id.credit).equals("25 EUR")));
		assertTrue(text(amount, R.id.date).matches("Updated on \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		// 5 EUR goes out, leaving 20 EUR, which is too little for 100 EUR, so the second transfer
		// is refused.
		assertEquals("Transfer done: 5 EUR sent to 33698765432.", transfer(amount, "5"));
		assertEquals("Your credit is too low to transfer 100 EUR.", transfer(amount, "100"));

		// A fresh amount screen, built from the same intent, reloads the credit. It should show 25
		// − 5 = 20 EUR, so the refused transfer took nothing.
		Activity again = Robolectric.buildActivity(TopupTransferAmountActivity.class, amount.getIntent()).setup().get();
		assertTrue(waitFor(() -> text(again, R.id.credit).equals("20 EUR")));
	}

	/** The payment methods offered for another number, reached from the top-up section. */
	private Activity paymentMethodsFor(String number) throws Exception {
		// The `SET_FRAGMENT` extra opens the main screen on the top-up section, so `section` finds
		// it without selecting it.
		Intent start = new Intent(mApp, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "topup");
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, start).setup().get();
		ListFragment topup = section(main, "topup");
		assertTrue(waitFor(() -> topup.getListAdapter().getCount() == 2));
		// Position 1 is the other-number entry, which leads to the recipient screen.
		click(topup.getListView(), 1);
		Activity recipient = next();
		assertEquals(TopupSelectRecipientActivity.class, recipient.getClass());
		type(recipient, R.id.recipient, number);
		recipient.findViewById(R.id.validate).performClick();
		// The recipient's payment methods list the scratch card at position 0 and the transfer at
		// position 1.
		return next();
	}

	/** Transfers an amount with the secret code, through the summary and confirmation screens. */
	private String transfer(Activity amountScreen, String amount) throws Exception {
		// The amount goes through the amount screen, then a summary that must repeat it, then a
		// confirmation that takes the secret code 1234. The result message is returned.
		type(amountScreen, R.id.amount, amount);
		amountScreen.findViewById(R.id.validate).performClick();
		Activity resume = next();
		assertEquals(amount, text(resume, R.id.amount));
		resume.findViewById(R.id.validate).performClick();
		Activity confirm = next();
		type(confirm, R.id.code, "1234");
		confirm.findViewById(R.id.validate).performClick();
		return answer();
	}

	/**
	 * This returns the activity that the app most recently started, through Screens.
	 */
	private Activity next() {
		return Screens.next(mApp);
	}
}
