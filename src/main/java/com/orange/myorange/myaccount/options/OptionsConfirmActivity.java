package com.orange.myorange.myaccount.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

/**
 * Confirmation screen for subscribing to one option. It reads the OptionData from the DATA extra
 * and uses it everywhere, including hasField(). It shows the terms button and any extra input
 * fields, then sends the subscription request.
 */
public class OptionsConfirmActivity extends AbstractOverflowMenuActivity {

	/** data */
	public final static String DATA = "data";
	/** option data */
	protected OptionData data;
	/** shunt back Key */
	private boolean shuntBackKey = false;
	/** Deactivation case */
	private boolean deactivationCase;
	/** Manager responsible of handling additional information needed for option subscription */
	private OptionConfirmFieldsManager optionsFieldsManager = null;
	/** Action Bar */
	private ActionBar actionBar;
	/** progress bar */
	private ProgressBar progressBar;
	/** Conditions button */
	private Button conditionsButton;
	/** Accept button */
	private Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "OptionsConfirmActivity";
		setTitle(R.string.confirmation);
		Bundle arguments = getIntent().getExtras();
		Utils.switchToUserLocale(this);
		setContentView(R.layout.myaccount_options_confirm);

		// Action Bar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		if (arguments != null) {
			MyLog.i(TAG, "Arguments are not null");
			data = (OptionData) arguments.get(DATA);
			
			if (!data.renewable) {
				// The option is not renewable: the renewal note is hidden
				findViewById(R.id.note).setVisibility(View.GONE);
			}
		}

		TextView text = (TextView) findViewById(R.id.confirm_text);
		if (hasField()) {
			// Option subscription needs additional information => specific message(s) to ask for additional information
			text.setText(getString(R.string.option_confirm_with_fields));
			// The email wording is used only when there is exactly one field and its name is
			// exactly "e-mail". Any other single field keeps the generic text.
			if (data.fieldsToFill.size() == 1 && data.fieldsToFill.get(0).name.equals("e-mail")) {
				// In the case of an email option subscription (ie, only one field which is of email type):
				// we have to display a different description
				text.setText(getString(R.string.option_confirm_with_email));
			}
		}

		// progress Bar
		progressBar = (ProgressBar) findViewById(R.id.waitProgressBar);
		// conditions Button
		conditionsButton = (Button) findViewById(R.id.conditions_button);
		if (data.terms != null && !data.terms.equalsIgnoreCase("")) {
			// Terms are available: show the conditions button with a custom label if provided
			if(data.termsButtonlabel != -1) {
				conditionsButton.setText(data.termsButtonlabel);
			} else {
				conditionsButton.setText(R.string.option_terms_conditions);
			}
			conditionsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					displayConditions();
				}
			});
		} else {
			conditionsButton.setVisibility(View.GONE);
			// This runs after the field-specific texts are set above, so with no terms this
			// message always wins, even when fields must be filled.
			text.setText(R.string.option_confirm_no_terms);
		}
		// accept Button
		acceptButton = (Button) findViewById(R.id.accept_button);
		acceptButton.setText(R.string.option_accept);
		// Accept starts disabled. The fields manager then flips it on each validation result, so
		// it is enabled only while every field is valid.
		if (hasField()) {
			// Option subscription needs additional information => user can not sign to the option until he give valid info
			acceptButton.setEnabled(false);

			LinearLayout fieldsView = (LinearLayout) findViewById(R.id.fieldsView);
			optionsFieldsManager = new OptionConfirmFieldsManager(this, data, fieldsView, new OptionConfirmFieldsManager.onFieldsCheckedListener() {

				@Override
				public void onFieldsValid() {
					// All the fields are valid
					acceptButton.setEnabled(true);
				}

				@Override
				public void onFieldsInvalid() {
					// Some fields are not filled or are not valid
					acceptButton.setEnabled(false);
				}
			});
		}
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendStats();
				EdenListener listener = new EdenListener() {

					@Override
					public void onPreExecuteCall(String method) {
						// While the request runs, onBackPressed ignores back presses so the screen
						// stays until the result dialog is shown. onPostExecuteCall clears the
						// flag again.
						shuntBackKey = true;
						conditionsButton.setEnabled(false);
						acceptButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPostExecuteCall(String method, EdenResponse response) {
						// The response for this method is consumed before the buttons, progress
						// bar and result dialog are touched, the same as in every option listener
						// here.
						EdenManager.getInstance(OptionsConfirmActivity.this).consumeResponse(method);
						shuntBackKey = false;
						int status = response.getStatus();
						MyLog.i(TAG, "subscribeOption status = " + status);
						if (status == 0) {
							// The option lists are fetched again when next shown
							MyOrangeApplication.notifyRefresh("options");
							MyOrangeApplication.notifyRefresh("balance_key");
						}
						conditionsButton.setEnabled(true);
						acceptButton.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						// Display an appropriate message depending on request result
						String ackMessage = response.getAckMessage();
						// A null or empty acknowledgement from the server is replaced by the
						// default activation text. The status and error message still come from
						// the response.
						if (ackMessage == null || ackMessage.equals("")) {
							// If we have no message from the server, display instead a default message
							ackMessage = getString(R.string.option_ack_activate);
						}
						Utils.displayEdenResponseDialog(OptionsConfirmActivity.this, response.getStatus(), ackMessage,
								response.getErrorMessage());
					}
				};

				// Fields are sent only when some exist. Otherwise null is passed instead of the
				// empty list.
				if (hasField()) {
					EdenLibManager.subscribeToOption(OptionsConfirmActivity.this, data.id, null, data.fieldsToFill, listener);
				}
				else {
					EdenLibManager.subscribeToOption(OptionsConfirmActivity.this, data.id, null, null, listener);
				}
			}
		});
	}

	/**
	 * Shows terms and conditions of the option
	 */
	protected void displayConditions() {
		Intent intent = new Intent(this, OptionsTermsActivity.class);
		intent.putExtra("data", data);
		// Asks the terms screen to disable its own accept button, because acceptance happens on
		// this screen.
		intent.putExtra("disable_accept_button", true);
		startActivity(intent);
		Utils.overridePendingTransitionLaunch(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				MyLog.d(TAG, "Home...");
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True when at least one field must be filled. It reads data.fieldsToFill directly, so data
	 * must already be set.
	 */
	private boolean hasField() {
		return data.fieldsToFill.size() != 0;
	}

	@Override
	public void onBackPressed() {
		if(!shuntBackKey) {
			super.onBackPressed();
			if(deactivationCase) {
				overridePendingTransition(0, 0);
			}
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
		
		// Stats
		if (data != null) {
			// This runs on every resume, including on return from the terms screen, so the click
			// event can be sent more than once per visit.
			if (data.renewable) {
				StatisticsManager.getInstance(this).sendClickEvent("options_buy_clic");
			} else {
				StatisticsManager.getInstance(this).sendClickEvent("options_subscribe_clic");
			}
		}
		StatisticsManager.getInstance(this).sendViewEvent(this, "options_subscribe_confirm_view");
	}

	/**
	 * Send stats for subscribe option catalog (name, id)
	 */
	protected void sendStats() {
		if (data != null) {
			if (data.renewable) {
				StatisticsManager.getInstance(this).sendClickEvent("options_buy_clic_id", data.id);
				StatisticsManager.getInstance(this).sendClickEvent("options_buy_clic_name", data.name);
			} else {
				StatisticsManager.getInstance(this).sendClickEvent("options_subscribe_clic_id", data.id);
				StatisticsManager.getInstance(this).sendClickEvent("options_subscribe_clic_name", data.name);
			}
		}
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}
}
