/*
 * Shows the details of one option passed in as an OptionData extra and lets the user act on it.
 * onCreate fills the texts and picks the main button's label and state from complientType,
 * buttonName and value. A click on that button leads one of three ways: a confirm dialog followed
 * by an unsubscribe request, the OptionsConfirmActivity screen, or a values dialog whose choice
 * comes back through onDialogDismiss and is sent as a subscription. Both requests share the
 * shuntBackKey flag with onBackPressed, so back is ignored while a request runs.
 */
package com.orange.myorange.myaccount.options;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.myorange.util.ui.CustomDialog;

/**
 * Implements the values dialog listener so that OptionsValuesDialogFragment can report the user's
 * choice back through onDialogDismiss.
 */
public class OptionsDetailActivity extends AbstractOverflowMenuActivity implements OptionsValuesDialogFragment.DialogFragmentListener {

	/** confirmation code */
	protected static final int CONFIRM_REQUEST_CODE = 0;
	/** data */
	public final static String DATA = "data";
	/** option data */
	private OptionData data;
	/** shunt back key */
	private boolean shuntBackKey = false;
	/** Tag of the option values dialog fragment */
	private static final String OPTION_DIALOG = "optionDialog";
	/** Action bar */
	private ActionBar actionBar;
	/** Conditions button */
	private Button conditionsButton;
	/** progress Bar */
	private ProgressBar progressBar;
	/** Activate / deactivate button */
	private Button button;
	/** Scroll view */
	private ScrollView scrollView;
	/** Title of the option */
	private TextView text1;
	/** Description of the option */
	private TextView text2;
	/** Availability title of the option */
	private TextView text3;
	/** Availability text of the option */
	private TextView text4;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "OptionsDetailActivity";
		setTitle(R.string.option_details);
		Bundle arguments = getIntent().getExtras();
		Utils.switchToUserLocale(this);
		setContentView(R.layout.myaccount_options_details);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Action Bar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		if (arguments != null) {
			MyLog.i(TAG, "Arguments are not null");
			// The rest of onCreate dereferences data directly, so this screen expects to be
			// started with an OptionData under the DATA key.
			data = (OptionData) arguments.get(DATA);
			MyLog.v(TAG, "**** Option ****\n" + data.toString());
		}

		text1 = (TextView) findViewById(R.id.text1);
		text1.setText(data.name);

		text2 = (TextView) findViewById(R.id.text2);
		text2.setText(data.description);

		text3 = (TextView) findViewById(R.id.text3);
		// Check whether the availability of the options should be displayed
		if (ConfigManager.getInstance(this).isOptionsAvailabilityDisplayed()) {
			text3.setText(R.string.options_availability);
			text4 = (TextView) findViewById(R.id.text4);
			text4.setText(R.string.option_availability_text);
		} else
			findViewById(R.id.availability).setVisibility(View.GONE);

		// progress Bar
		progressBar = (ProgressBar) findViewById(R.id.waitProgressBar);

		// conditions Button
		conditionsButton = (Button) findViewById(R.id.conditions_button);
		// The conditions button shows only for options with a list of values and non-empty terms.
		// For example, an option with terms but an empty values list keeps the button hidden.
		if (!data.values.isEmpty() && data.terms != null && !data.terms.equalsIgnoreCase("")) {
			conditionsButton.setVisibility(View.VISIBLE);
			// Custom label of the conditions button if provided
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
		} else
			conditionsButton.setVisibility(View.GONE);

		// Activate / deactivate Button
		button = (Button) findViewById(R.id.button);
		// Button label depends on the subscription state of the option
		switch (data.complientType) {
			// State 0 (subscribed): the button offers deactivation if the option is deactivable or
			// has values to choose from; otherwise nothing can be done and it is hidden.
			case 0:
				if (data != null && (data.deactivable || !data.values.isEmpty())) {
					button.setText(R.string.option_deactivate);
				} else {
					button.setVisibility(View.GONE);
				}
				break;
			// State 2 (available): the label includes the option's value when there is one, such
			// as a price formatted into option_activate.
			case 2:
				if (data.value == null || data.value.equals("")) {
					button.setText(getResources().getString(R.string.option_activate_no_value));
				} else {
					button.setText(getResources().getString(R.string.option_activate, data.value));
				}
				break;
			// States 1 and 3 are pending changes, so the button is disabled and only shows
			// progress text.
			case 1:
				button.setEnabled(false);
				button.setText(R.string.option_deactivation_in_progress);
				break;
			case 3:
				button.setEnabled(false);
				button.setText(R.string.option_activation_in_progress);
				break;
		}
		// Get custom buttonName if provided
		if(data.buttonName != null && !data.buttonName.equals("")) {
			if (data.value != null && !data.value.equals("") && data.complientType == 2) {
				button.setText(getResources().getString(R.string.option_activate_label, data.buttonName, data.value));
			} else {
			button.setText(data.buttonName);
			}
		}
			
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only allow deactivation or activation if there is no multiple choice for an option
				if (data.values.isEmpty()) {
					boolean deactivationCase = false;
					// Only a subscribed, deactivable option is deactivated here. A state 2 option
					// goes to the confirmation screen, and disabled states 1 and 3 never reach
					// this code.
					if (data.complientType == 0 && data.deactivable) {
						deactivationCase = true;
					}

					if (deactivationCase) {
						StatisticsManager.getInstance(OptionsDetailActivity.this).sendClickEvent("options_unsubscribe_clic");
						CustomDialog.Builder builder = new CustomDialog.Builder(OptionsDetailActivity.this);
						builder.setCancelable(false);
						builder.setTitle(R.string.option_deactivate_question);
						builder.setMessage(R.string.option_removed);
						builder.setPositiveButton(R.string.option_deactivate, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								StatisticsManager.getInstance(OptionsDetailActivity.this).sendClickEvent(
										"options_unsubscribe_clic_id", data.id);
								StatisticsManager.getInstance(OptionsDetailActivity.this).sendClickEvent(
										"options_unsubscribe_clic_name", data.name);
								EdenLibManager.unsubscribeToOption(OptionsDetailActivity.this, data.id, null, new EdenListener() {
									
									@Override
									public void onPreExecuteCall(String method) {
										// Back is blocked and the button disabled until
										// onPostExecuteCall runs. The scroll is posted so it
										// happens after the progress bar has been laid out, which
										// keeps the bar in view.
										shuntBackKey = true;
										button.setEnabled(false);
										progressBar.setVisibility(View.VISIBLE);
										scrollView.post(new Runnable() {

											@Override
											public void run() {
												scrollView.fullScroll(ScrollView.FOCUS_DOWN);
											}
										});
									}
										
									@Override
									public void onPostExecuteCall(String method, EdenResponse response) {
										// The response is consumed from EdenManager before it is
										// handled. shuntBackKey is cleared on every status, so a
										// failed request also lets back work again.
										EdenManager.getInstance(OptionsDetailActivity.this).consumeResponse(method);
										shuntBackKey = false;
										int status = response.getStatus();
										MyLog.i(TAG, "unsubscribeOption status = " + status);
										// Status 0 is treated as success. Only then are the
										// "options" and "balance_key" data marked for refresh.
										if (status == 0) {
											// The option lists are fetched again when next shown
											MyOrangeApplication.notifyRefresh("options");
											MyOrangeApplication.notifyRefresh("balance_key");
										}
										button.setEnabled(true);
										progressBar.setVisibility(View.GONE);
										// Display an appropriate message depending on request result
										String ackMessage = response.getAckMessage();
										// A null or empty server message falls back to the local
										// deactivation text, so the dialog always has an
										// acknowledgement to show.
										if (ackMessage == null || ackMessage.equals("")) {
											// If we have no message from the server, display instead a default message
											ackMessage = getString(R.string.option_ack_deactivate);
										}
										Utils.displayEdenResponseDialog(OptionsDetailActivity.this, response.getStatus(), ackMessage,
												response.getErrorMessage());
									}
								});
							}
						});
						// A null listener on the cancel button just closes the dialog without
						// sending any request.
						builder.setNegativeButton(R.string.cancel, null);
						builder.create().show();
					} else {
						StatisticsManager.getInstance(OptionsDetailActivity.this).sendClickEvent("options_detail_clic_name",
								data.name);
						// Activation is confirmed on a separate screen, which receives the same
						// OptionData under its own DATA key.
						Intent intent = new Intent(OptionsDetailActivity.this, OptionsConfirmActivity.class);
						intent.putExtra(OptionsConfirmActivity.DATA, data);
						startActivity(intent);
						Utils.overridePendingTransitionLaunch(OptionsDetailActivity.this);
					}
				} else {
					// In case there is a multiple choice for the option
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Fragment prev = getSupportFragmentManager().findFragmentByTag(OPTION_DIALOG);
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);

					// The dialog title is the custom button name, or the generic activate text
					// when none is set.
					String title = data.buttonName;
					if(data.buttonName == null || data.buttonName.equals("")) {
						title = getResources().getString(R.string.option_activate_no_value);
					}
					
					DialogFragment dialogFragment = OptionsValuesDialogFragment.createWith(OptionsDetailActivity.this,
							title, data.values, data.id);
					dialogFragment.show(ft, OPTION_DIALOG);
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

	@Override
	public void onBackPressed() {
		// While shuntBackKey is true, back does nothing. This also applies to the action bar home
		// button, which routes through onBackPressed.
		if(!shuntBackKey) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDialogDismiss(DialogFragment dialog, boolean someThingChanged, final String valueId, String valueValue) {
		MyLog.i(TAG, "onDialogDismiss");
		if (someThingChanged) {
			StatisticsManager.getInstance(OptionsDetailActivity.this).sendClickEvent("options_set_option_value_clic");
			EdenLibManager.subscribeToOption(this, valueId, valueValue, null, new EdenListener() {
				
				@Override
				public void onPreExecuteCall(String method) {
					// This mirrors the unsubscribe flow: back is blocked, the button is disabled
					// and the progress bar is scrolled into view while the request runs.
					shuntBackKey = true;
					button.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
					
				@Override
				public void onPostExecuteCall(String method, EdenResponse response) {
					EdenManager.getInstance(OptionsDetailActivity.this).consumeResponse(method);
					shuntBackKey = false;
					// Status 0 triggers the same options and balance refresh as the other
					// requests.
					if (response.getStatus() == 0) {
						MyOrangeApplication.notifyRefresh("options");
						MyOrangeApplication.notifyRefresh("balance_key");
					}
					button.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					// Display an appropriate message depending on request result
					String ackMessage = response.getAckMessage();
					if (ackMessage == null || ackMessage.equals("")) {
						// If we have no message from the server, display instead a default message
						ackMessage = getString(R.string.option_ack_setlimit_message);
					}
					Utils.displayEdenResponseDialog(OptionsDetailActivity.this, response.getStatus(), ackMessage,
							response.getErrorMessage());
				}
			});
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
		// Stats are sent on every resume, so returning from the confirmation or terms screen logs
		// another view.
		sendStats();
	}

	/**
	 * Send stats for details option catalog (name)
	 */
	private void sendStats() {
		if (data != null) {
			// States 0 and 1 count as viewing an owned option. Every other state counts as viewing
			// an option to add, and also logs its name.
			if (data.complientType == 0 || data.complientType == 1) {
				StatisticsManager.getInstance(this).sendViewEvent(this, "options_details_view");
			} else {
				StatisticsManager.getInstance(this).sendViewEvent(this, "options_add_detail_view");
				StatisticsManager.getInstance(this).sendViewEvent(this, "options_add_detail_view_name", data.name);
			}
		}
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}
}
