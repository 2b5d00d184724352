/*
 * Shows an option's name and terms and lets the user subscribe to it. The OptionData comes in the
 * intent extras under DATA. When DISABLE_ACCEPT_BUTTON is true, the button reads "back" and only
 * closes the screen. Otherwise a click sends stats and calls subscribeToOption with an inline
 * listener. That listener disables the button, shows progress and blocks back navigation before
 * the call, then restores them afterwards. It requests refreshes on success and shows a result
 * dialog.
 */
package com.orange.myorange.myaccount.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 *  
 * Displays terms and conditions of an option.
 */
public class OptionsTermsActivity extends AbstractOverflowMenuActivity{
	
	/** The Constant TAG. */
	private static final String TAG = "OptionsTermsActivity";
	
	/** The Constant DATA. */
	public static final String DATA = "data";
	
	/** When this key is in the bundle, the accept button is disable */
	public static final String DISABLE_ACCEPT_BUTTON = "disable_accept_button";

	/** The actual data. */
	OptionData data;
	
	/** The text view1. */
	private TextView text1;

	/** The text view2. */
	private TextView text2;

	/** The accept button. */
	private Button acceptButton;

	/** The action bar. */
	private ActionBar actionBar;

	/** Progress indicator shown while subscribing. */
	private ProgressBar progressBar;

	/** Flag to shunt back press. */
	private boolean shuntBackKey = false;
	
	/** Flag to disable the accept button */
	private boolean disableAcceptButton = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras must hold an OptionData under DATA, because its fields are read right after
		// without a null check.
		Bundle extras = getIntent().getExtras();
		
		Utils.switchToUserLocale(this);
		setContentView(R.layout.myaccount_options_terms);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		
		MyLog.i(TAG, "Arguments are not null");
		data = (OptionData) extras.get(DATA);
		// The flag is false when the extra is missing, so the screen shows the accept button by
		// default.
		disableAcceptButton = extras.getBoolean(DISABLE_ACCEPT_BUTTON, false);
		
		// A termsButtonlabel of -1 means there is no custom title resource, so the generic terms
		// title is used.
		if (this.data.termsButtonlabel != -1) {
			setTitle(this.getString(this.data.termsButtonlabel));
		} else {
			setTitle(this.getString(R.string.option_terms_conditions));
		}
		
		text1 = (TextView) findViewById(R.id.text1);
		text1.setText(this.data.name);

		text2 = (TextView) findViewById(R.id.text2);
		text2.setText(this.data.terms);

		progressBar = (ProgressBar) findViewById(R.id.waitProgressBar);

		acceptButton = (Button) findViewById(R.id.accept_button);
		if (disableAcceptButton) {
			acceptButton.setText(R.string.option_back);
		} else {
			acceptButton.setText(R.string.option_accept);
		}
		// Accept listener => activate the option, or go back when accepting is disabled
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (disableAcceptButton) {
					OptionsTermsActivity.this.onBackPressed();
					} else {
				// Stats
				sendStats();
				
				// Activates the option
				EdenListener edenTermsListener = new EdenListener() {

					@Override
					public void onPreExecuteCall(String serviceName) {
						// shuntBackKey blocks onBackPressed while the call runs; the Home button
						// is blocked too, since it also goes through onBackPressed.
						shuntBackKey = true;
						acceptButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPostExecuteCall(String serviceName,
							EdenResponse edenResponse) {
						EdenManager edenManager = EdenManager
								.getInstance(OptionsTermsActivity.this);
						edenManager.consumeResponse(serviceName);

						shuntBackKey = false;
						int status = edenResponse.getStatus();
						MyLog.i(TAG, "subscribeOption status = " + status);
						// Status 0 is the only case that triggers refreshes; the button and
						// progress bar are restored whatever the status.
						if (status == 0) {
							// The option lists are fetched again when next shown
							MyOrangeApplication.notifyRefresh("options");
							MyOrangeApplication.notifyRefresh("balance_key");
						}

						acceptButton.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						
						String ackMessage = edenResponse.getAckMessage();
						// A null or empty acknowledgement is replaced by the default activation
						// message.
						if(ackMessage == null || ackMessage.equals("")) {
							ackMessage = getString(R.string.option_ack_activate);
						}
						
						Utils.displayEdenResponseDialog(
								OptionsTermsActivity.this,
								edenResponse.getStatus(), ackMessage,
								edenResponse.getErrorMessage());
					}
				};
				// The third argument is passed as null, and the option's fieldsToFill are passed
				// along with its id.
				EdenLibManager.subscribeToOption(OptionsTermsActivity.this,
						data.id, null, data.fieldsToFill, edenTermsListener);
				
					}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			MyLog.d(TAG, "Home...");
			// Home is sent through onBackPressed, so the shunt flag applies to it as well; the
			// superclass still gets the item afterwards.
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onBackPressed() {
		if (!shuntBackKey) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG, "onPause");
		// activityPaused here and activityResumed in onResume are called as a pair, on every pause
		// and every resume.
		MyOrangeApplication.activityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.v(TAG, "onResume");
		MyOrangeApplication.activityResumed(this);
		sendViewStats();
	}
	
	protected void sendViewStats() {
		StatisticsManager.getInstance(this).sendViewEvent(this,
				"options_subscribe_conditions_view");
	}

	private void sendStats() {
		if(data!=null){
			// Renewable options are counted as "buy" clicks; all other options are counted as
			// "subscribe" clicks, each keyed with data.id.
			if(data.renewable){
				StatisticsManager.getInstance(
						this).sendClickEvent("options_buy_clic_id", data.id);
				StatisticsManager.getInstance(
						this).sendClickEvent("options_buy_clic_name", data.id);
			}else{
				StatisticsManager.getInstance(
						this).sendClickEvent("options_subscribe_clic_id", data.id);
				StatisticsManager.getInstance(
						this).sendClickEvent("options_subscribe_clic_name", data.id);
			}
		}
	}
	
	@Override
	public String getOverflowMenuCode() {
		return "";
	}
}
