/*
 * Lists options the user can add, under an action bar with a back arrow. The options arrive as a
 * list in the launching intent's extras under UNSUBSCRIBED_OPTIONS. They are copied and handed to
 * both the adapter and a ViewLoader, which switches between the waiting layout and the list.
 * Tapping an entry opens OptionsDetailActivity with that option under the "data" extra; each
 * resume also reports a view event to the statistics manager.
 */
package com.orange.myorange.myaccount.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuListActivity;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.List;

public class AddOptionsActivity extends AbstractOverflowMenuListActivity {

	public static final String UNSUBSCRIBED_OPTIONS = "data";

	private ActionBar actionBar;
	private OptionsAdapter adapter;
	private ViewLoader viewLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "AddOptionsActivity";
		setTitle(R.string.add_option);
		adapter = new OptionsAdapter(this);
		setListAdapter(adapter);
		// Extras are read early but used only after the ViewLoader exists, because setData feeds
		// both the adapter and the loader.
		Bundle arguments = getIntent().getExtras();
		Utils.switchToUserLocale(this);
		setContentView(R.layout.myaccount_options_add_options);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		viewLoader = new ViewLoader(findViewById(R.id.waiting_layout), null, findViewById(android.R.id.list));
		if (arguments != null) {
			MyLog.i(TAG, "Arguments are not null");
			List<OptionData> list = new ArrayList<OptionData>();
			// Copies the extra into a new list before use; when extras exist, this key must be
			// present, since addAll cannot take null.
			list.addAll((List<OptionData>) arguments.get(UNSUBSCRIBED_OPTIONS));
			setData(list);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		OptionsAdapter adapter = (OptionsAdapter) getListAdapter();
		// The adapter maps the position over visible options only and returns null for a position
		// past the visible count.
		OptionData item = (OptionData) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, OptionsDetailActivity.class);
			intent.putExtra("data", item);
			this.startActivity(intent);
			Utils.overridePendingTransitionLaunch(this);
		} else {
			MyLog.e(TAG, "No item data, should not happen");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home, shown as the back arrow, acts like the system back button; the event still goes on
		// to the superclass afterwards.
		case android.R.id.home:
			MyLog.d(TAG, "Home...");
			onBackPressed();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	private void setData(List<OptionData> result) {
		adapter.setDatas(result);
		viewLoader.setData(result);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public String getOverflowMenuCode() {
		return "";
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

		// Sent on every resume, so coming back from the detail screen counts as another view.
		sendStats();
	}

	private void sendStats() {
		StatisticsManager.getInstance(this).sendViewEvent(this, "options_add_view");

	}

}
