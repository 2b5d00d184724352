/*
 * Lets the user pick a top-up payment method from a configured list and opens the screen bound to
 * that method. The names come from the payment_name array and the target class names from
 * payment_class, matched by position. When only one method exists, or the screen was not reached
 * through recipient selection, the first method opens at once and this activity finishes. The
 * incoming intent and its extras are reused to start the next screen.
 */
package com.orange.myorange.myaccount.topup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class TopupSelectPaymentMethodActivity extends AbstractOverflowMenuActivity implements AdapterView.OnItemClickListener {

	private ArrayAdapter<String> mAdapter;
	private String contactDisplayName;
	private String contactPhoneNumber;
	private ActionBar actionBar;
	private TextView recipient;
	private boolean cameFromSelectRecipient = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String[] data = getResources().getStringArray(R.array.payment_name);

		// Extras are read before super.onCreate, so cameFromSelectRecipient is known when deciding
		// whether to skip the list.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			MyLog.i(TAG, "Arguments are not null");
			contactDisplayName = extras.getString(TopupUtils.DISPLAY_NAME);
			MyLog.v(TAG, "**** DISPLAY_NAME ****\n" + contactDisplayName);
			contactPhoneNumber = extras.getString(TopupUtils.PHONE_NUMBER);
			MyLog.v(TAG, "**** PHONE_NUMBER ****\n" + contactPhoneNumber);
			cameFromSelectRecipient = extras.getBoolean(TopupSelectRecipientActivity.FROM_SELECT_RECIPIENT, false);
		}

		super.onCreate(savedInstanceState);

		// finish() does not return from onCreate, so the layout and list below are still set up
		// before the activity closes.
		if (data.length == 1 || !cameFromSelectRecipient) {
			startNextActivity(0);
			finish();
		}

		TAG = "TopupSelectPayMethod";
		setTitle(R.string.topup_select_payment_method);

		Utils.switchToUserLocale(this);

		setContentView(R.layout.myaccount_topup_select_payment);

		// action bar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		// Use an existing ListAdapter that will map an array of strings to TextViews
		mAdapter = new ArrayAdapter<String>(this, R.layout.myaccount_topup_select_payment_item, R.id.text1, data);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		recipient = (TextView) findViewById(R.id.recipient);
		// When a name is present the label reads "name - number"; otherwise only the number is
		// shown.
		if (contactDisplayName != null) {
			recipient.setText(contactDisplayName + " - " + contactPhoneNumber);
		} else {
			recipient.setText(contactPhoneNumber);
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

	private void startNextActivity(int position) {
		// payment_class must hold one class name for each entry of payment_name, in the same
		// order, because the clicked position indexes it directly.
		String[] classesArray = getResources().getStringArray(R.array.payment_class);
		// Reusing the received intent forwards its extras as they are; only the target class and
		// the recipient flag are set here.
		Intent intent = getIntent();
		intent.setClassName(this, classesArray[position]);
		intent.putExtra(TopupSelectRecipientActivity.FROM_SELECT_RECIPIENT, cameFromSelectRecipient);
		startActivity(intent);
		Utils.overridePendingTransitionLaunch(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		startNextActivity(position);
	}

}
