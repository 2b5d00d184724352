/*
 * Shows the account details passed from the balances list through the "detailed_data" account and
 * "last_update_date" string extras. onCreate sets the layout, an action bar whose home button goes
 * back, an account holder in detail mode and a date header. Each resume reports the state change
 * to the application and sends a "balance_plan_view" view event, and each pause reports the pause.
 */
package com.orange.myorange.myaccount.balances;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.AccountData;
import com.orange.myorange.myaccount.balances.ui.AccountViewHolder;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.myorange.util.ui.ListHeader;

/**
 * 
 * DetailedAccountActivity
 */
public class DetailedAccountActivity extends AbstractOverflowMenuActivity {
	private AccountViewHolder accountViewHolder;
	private String lastUpdateDate;
	private ListHeader listHeader;
	private ActionBar actionBar;

	/* (non-Javadoc)
	 * @see com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity#getOverflowMenuCode()
	 */
	@Override
	public String getOverflowMenuCode() {
		return "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = "DetailedAccountActivity";
		this.setTitle(ConfigManager.getInstance(this).getMenuLabel("balance"));
		Bundle extras = getIntent().getExtras();
		Utils.switchToUserLocale(this);
		setContentView(R.layout.myaccount_balances_account_details);
		accountViewHolder = new AccountViewHolder(this);
		accountViewHolder.setDetailedMode(true);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Home as up makes the icon deliver android.R.id.home, which onOptionsItemSelected
		// handles.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		listHeader = new ListHeader(this, R.string.as_of);
		listHeader.showHeaderSeparator = false;
		// Without extras the layout is shown with no account data or date.
		if(extras!=null) {
                MyLog.i(TAG, "Arguments are not null");
                lastUpdateDate = extras.getString("last_update_date");
                // Null when the extra is missing; it is passed to update as is.
                AccountData accountData = (AccountData) extras.get("detailed_data");
                accountViewHolder.update(accountData);
                // An empty or missing date leaves the header date unset.
                if(lastUpdateDate!=null && lastUpdateDate.length()>0)listHeader.setDate(lastUpdateDate);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			// Home goes back, and the item still goes to the superclass, whose result is returned.
			this.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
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
		// Runs on every resume, so returning to this screen sends the event again.
		sendStats();
	}

	private void sendStats() {
		StatisticsManager.getInstance(this).sendViewEvent(this, "balance_plan_view");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
