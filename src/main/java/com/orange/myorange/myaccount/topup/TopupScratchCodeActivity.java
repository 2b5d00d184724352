/*
 * Collects a scratch-card code, sends it as a top-up request and reports the result. onCreate
 * reads the account data, the contact's name and number, and a flag that says whether the user
 * came through recipient selection. It then fills the recipient label and sets up the code field
 * so that validation is possible only at the configured code length. topup() sends the request
 * with this activity as the listener. onPreExecuteCall locks the form and blocks the back key
 * while the request runs, and onPostExecuteCall unlocks it, shows a dialog with the outcome and
 * may ask for a balance refresh.
 */
package com.orange.myorange.myaccount.topup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.topup.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class TopupScratchCodeActivity extends AbstractOverflowMenuActivity implements EdenListener {

	/**
	 * Set in onCreate to the simple class name and used for every log line.
	 */
	private String TAG;
	private ActionBar actionBar;
	private Data mData;
	private EditText codeView;
	private Button validate;
	/**
	 * Holds the last text that reached exactly the maximum length; topup() sends this value.
	 */
	private String code;
	private String contactDisplayName;
	private String contactPhoneNumber;
	private View waitingLayout;
	/**
	 * Read from the extras; it chooses which number topup() sends, which statistics events are
	 * sent and whether a success refreshes the balance.
	 */
	private boolean cameFromSelectRecipient = false;
	/**
	 * True while a top-up request is running; onBackPressed ignores the back key while it is set.
	 */
	private boolean shuntBackKey = false;
	private View clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = TopupScratchCodeActivity.class.getSimpleName();
		setTitle(R.string.topup_enter_code);

		Bundle extras = getIntent().getExtras();

		Utils.switchToUserLocale(this);

		setContentView(R.layout.myaccount_topup_scratch_code);

		// action bar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		if (extras != null) {
			MyLog.i(TAG, "Arguments are not null");
			mData = (Data) extras.get(TopupUtils.DATA);
			if (mData != null) {
				MyLog.v(TAG, "**** Account ****\n" + mData.toString());
			} else {
				MyLog.v(TAG, "**** Account ****   is null");
			}
			contactDisplayName = extras.getString(TopupUtils.DISPLAY_NAME);
			MyLog.v(TAG, "**** DISPLAY_NAME ****\n" + contactDisplayName);
			contactPhoneNumber = extras.getString(TopupUtils.PHONE_NUMBER);
			MyLog.v(TAG, "**** PHONE_NUMBER ****\n" + contactPhoneNumber);
			cameFromSelectRecipient = extras.getBoolean(TopupSelectRecipientActivity.FROM_SELECT_RECIPIENT, false);
			MyLog.v(TAG, "**** Came from select recipient ****\n" + cameFromSelectRecipient);
		}

		// A non-empty contact name gives the name-and-number text, and a number alone is shown as
		// it is. With neither, the own account number from mData is used, so mData must be present
		// in that case.
		TextView recipient = (TextView) findViewById(R.id.recipient);
		if ((contactDisplayName != null) && (contactDisplayName.length() > 0)) {
			String text = getString(R.string.topup_recipient_other, contactDisplayName, contactPhoneNumber);
			recipient.setText(text);
		} else if (contactPhoneNumber != null) {
			recipient.setText(contactPhoneNumber);
		} else {
			String text = getString(R.string.topup_recipient_my_account, mData.msisdn);
			recipient.setText(text);
		}

		validate = (Button) findViewById(R.id.validate);
		validate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				topup();
			}
		});

		// The configured length is both the input cap and the exact length that enables the
		// button.
		int maxLength = ConfigManager.getInstance(this).getScratchCardMaxLength();
		codeView = (EditText) findViewById(R.id.code);
		// The length filter rejects characters past maxLength, so the text can never go beyond the
		// length that enables validation.
		codeView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		codeView.setRawInputType(InputType.TYPE_CLASS_PHONE);
		codeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		codeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}

				// Validation is enabled only at the exact length. With maxLength 12, eleven digits
				// keep the button disabled, and the twelfth enables it and stores the code.
				// Shorter text leaves the earlier code in the field, but the disabled button stops
				// it from being sent.
				if (s.length() == maxLength) {
					validate.setEnabled(true);
					code = s.toString();
				} else {
					validate.setEnabled(false);
				}
			}
		});

		codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The Done key submits only when the button is enabled, so it follows the same
				// length rule; returning false lets the default Done handling run too.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					MyLog.v(TAG, "Action done");
					if (validate.isEnabled()) {
						topup();
					}
				}
				return false;
			}
		});

		waitingLayout = findViewById(R.id.waiting_layout);

		clear = findViewById(R.id.clear);
		// Emptying the field runs the text watcher, which hides this button and disables
		// validation.
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeView.setText("");
			}
		});
	}

	@Override
	protected void onResume() {
		MyLog.v(TAG, "onResume");
		super.onResume();
		MyOrangeApplication.activityResumed(this);
		// A view event is sent each time the screen comes to the front, not only when it is first
		// created.
		sendStats();
	}

	private void sendStats() {
		if (cameFromSelectRecipient) {
			StatisticsManager.getInstance(this).sendViewEvent(this, "topup_other_recharge");
		} else {
			StatisticsManager.getInstance(this).sendViewEvent(this, "topup_myaccount_recharge");
		}
	}

	@Override
	protected void onPause() {
		MyLog.v(TAG, "onPause");
		super.onPause();
		MyOrangeApplication.activityPaused(this);
	}

	private void topup() {
		// The recipient flow sends mData.msisdn and the own-account flow sends contactPhoneNumber,
		// each with the stored code. This activity is passed as the listener, so the callbacks
		// below run around the request.
		if (cameFromSelectRecipient) {
			StatisticsManager.getInstance(this).sendClickEvent("topup_other_recharge_validate");
			EdenLibManager.topUp(this, mData.msisdn, code, this);
		} else {
			StatisticsManager.getInstance(this).sendClickEvent("topup_myaccount_recharge_validate_clic");
			EdenLibManager.topUp(this, contactPhoneNumber, code, this);
		}
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}

	@Override
	public void onBackPressed() {
		if (shuntBackKey == false) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPreExecuteCall(String method) {
		// Locks the field, the button and the back key, so the code cannot be edited or sent again
		// while the request runs.
		shuntBackKey = true;
		validate.setEnabled(false);
		clear.setVisibility(View.GONE);
		codeView.setEnabled(false);
		Utils.hideKeyboard(this, codeView);
		waitingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		shuntBackKey = false;
		validate.setEnabled(true);
		clear.setVisibility(View.VISIBLE);
		codeView.setEnabled(true);
		waitingLayout.setVisibility(View.GONE);
		// The stored response for this method is taken from EdenManager and used for the logged
		// text and the error message; the status and ack message come from the response passed in.
		EdenResponse edenResponse = EdenManager.getInstance(this).consumeResponse(method);
		int status = response.getStatus();
		MyLog.i(TAG, "Topup status = " + status);
		MyLog.i(TAG, "Topup response = " + edenResponse.getStringResponse());

		String ackMessage = response.getAckMessage();
		// A null or empty ack message falls back to the generic activation text.
		if (ackMessage == null || ackMessage.equals("")) {
			ackMessage = getString(R.string.topup_ack_activate);
		}
		Utils.displayEdenResponseDialog(this, response.getStatus(), ackMessage, edenResponse.getErrorMessage());

		// notify Refresh
		if (!cameFromSelectRecipient && response.getStatus() == 0) {
			// Only status 0 in the own-account flow reaches this refresh of the balance key.
			MyOrangeApplication.notifyRefresh("balance_key");
		}
	}

}
