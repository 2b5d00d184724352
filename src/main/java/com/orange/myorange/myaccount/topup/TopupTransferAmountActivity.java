/*
 * Collects an amount to transfer to a chosen number while showing the current main credit.
 * onCreate reads the contact's name and number from the extras, builds the form and requests the
 * balance through EdenLibManager with this activity as the listener. When a response with content
 * arrives, onPostExecuteCall fills the header, credit and date labels from the first balance item.
 * Validation opens the transfer summary screen with the name, the number and the entered amount as
 * text.
 */
package com.orange.myorange.myaccount.topup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Properties;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Balances;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class TopupTransferAmountActivity extends AbstractOverflowMenuActivity implements EdenListener {

	private ActionBar actionBar;
	private EditText amountView;
	private Button validate;
	private String amount;
	private String contactDisplayName;
	private String contactPhoneNumber;

	// the credit of the main account (first balance) and its date, shown in the header once the
	// balance is received
	private String credit = "";
	/**
	 * Both values start empty, so the labels show their templates with blank values until the
	 * balance arrives.
	 */
	private String updateDate = "";
	private View clear;
	private TextView header;
	private TextView creditTv;
	private TextView dateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "TopupSelectPayMethod";
		setTitle(R.string.topup_transfer_amount);

		Bundle extras = getIntent().getExtras();

		Utils.switchToUserLocale(this);

		setContentView(R.layout.myaccount_topup_transfer_amount);

		// action bar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		if (extras != null) {
			MyLog.i(TAG, "Arguments are not null");
			contactDisplayName = extras.getString(TopupUtils.DISPLAY_NAME);
			MyLog.v(TAG, "**** DISPLAY_NAME ****\n" + contactDisplayName);
			contactPhoneNumber = extras.getString(TopupUtils.PHONE_NUMBER);
			MyLog.v(TAG, "**** PHONE_NUMBER ****\n" + contactPhoneNumber);
		}

		// The header and labels are filled first with the empty defaults and filled again in
		// onPostExecuteCall.
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.topup_transfer_header, credit));

		creditTv = (TextView) findViewById(R.id.credit);
		creditTv.setText(credit);

		dateTv = (TextView) findViewById(R.id.date);
		dateTv.setText(getString(R.string.topup_updated_date, updateDate));

		validate = (Button) findViewById(R.id.validate);
		validate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TopupTransferAmountActivity.this, TopupTransferResumeActivity.class);
				intent.putExtra(TopupUtils.DISPLAY_NAME, contactDisplayName);
				intent.putExtra(TopupUtils.PHONE_NUMBER, contactPhoneNumber);
				intent.putExtra(TopupUtils.TRANSFER_AMOUNT, amount);
				startActivity(intent);
				Utils.overridePendingTransitionLaunch(TopupTransferAmountActivity.this);
			}
		});

		amountView = (EditText) findViewById(R.id.amount);
		// Uses a phone keypad; the amount is kept as the raw text typed.
		amountView.setRawInputType(InputType.TYPE_CLASS_PHONE);
		amountView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		amountView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables validation and becomes the amount. Clearing the field
				// disables the button, while amount keeps its last value.
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
					validate.setEnabled(true);
					amount = s.toString();
				} else {
					clear.setVisibility(View.GONE);
					validate.setEnabled(false);
				}
			}
		});

		amountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					MyLog.v(TAG, "Action done");
					// Done follows the same click path as the button, and only when the button is
					// enabled.
					if (validate.isEnabled()) {
						validate.performClick();
					}
				}
				return false;
			}
		});

		// clear button
		clear = findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				amountView.setText("");
			}
		});

		Properties properties = new Properties();
		// A "get" call with the subsection set to balance asks for the balances; the answer
		// arrives in onPostExecuteCall.
		properties.put("subsection", "balance");
		EdenLibManager.getData(this, "get", properties, this);
	}

	@Override
	public void onPreExecuteCall(String method) {
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		// The stored response for the method is consumed first, whatever the outcome.
		EdenManager.getInstance(this).consumeResponse(method);
		// Only a response with content updates the labels; otherwise they keep their earlier text.
		if (response != null && response.getContent() != null) {
			Balances balances = ((GetResponse) response.getContent()).getBalances();
			// The first balance item is taken as the main credit, and its remaining value is shown
			// as given.
			credit = balances.getBalanceItems().get(0).getRemaining();
			// The last-modified time is formatted with the 24-hour date pattern resource.
			updateDate = Utils.getLastModifiedDateAsFormattedString(this, R.string.last_update_dateformat_24, response.getLastModified());
			header.setText(getString(R.string.topup_transfer_header, credit));
			creditTv.setText(credit);
			dateTv.setText(getString(R.string.topup_updated_date, updateDate));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG, "onPause");
		MyOrangeApplication.activityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.v(TAG, "onResume");
		MyOrangeApplication.activityResumed(this);
	}

	@Override
	public String getOverflowMenuCode() {
		return null;
	}

}
