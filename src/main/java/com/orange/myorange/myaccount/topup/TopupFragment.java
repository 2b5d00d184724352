/*
 * Shows the top-up entry list for the user's account. Postpaid users, and users whose plan is not
 * yet known, get one row for topping up another account. Prepaid users get two rows, their own
 * number and another account. Account data comes from the Eden cache or a refresh and is parsed
 * into Data, and setData redraws the list. Tapping a row starts the payment-method or recipient
 * activity with that Data attached. A help item in the menu opens a configured help layout.
 */
package com.orange.myorange.myaccount.topup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Account;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.topup.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.HelpActivity;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.Properties;

public class TopupFragment extends MyOrangeAbstractFragment {

	/**
	 * The same request properties (subsection "account") are used for the cache lookup and for
	 * getData, so both address the same "get" request.
	 */
	private Properties properties;

	protected boolean hasData = false;

	private Data mData;
	private MyAdapter adapter;

	private ListView listView;

	private View header;
	private TextView headerText;
	private MenuItem infoMenu;
	private String helpLayoutName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		TAG = "TopupFragment";

		// The fragment must be created with arguments holding MENU_CODE. That code registers it
		// for refreshes and selects its menu label.
		Bundle args = getArguments();
		MENU_CODE = args.getString("MENU_CODE");

		MyOrangeApplication.addRefreshListener(MENU_CODE, this);

		setHasOptionsMenu(true);
		MyLog.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.myaccount_topup, container, false);

		Utils.switchToUserLocale(getActivity());
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);

		adapter = new MyAdapter();

		listView = (ListView) v.findViewById(android.R.id.list);
		// The loader switches between the waiting layout and the list. setData marks it LOADED
		// once data is shown.
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), null,
				listView);

		header = v.findViewById(R.id.header);
		headerText = (TextView) v.findViewById(R.id.header_text);

		properties = new Properties();
		properties.put("subsection", "account");

		helpLayoutName = ConfigManager.getInstance(getActivity()).getHelpTopupLayout();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// The adapter is attached before any data exists. isPostpaid then returns true, so the
		// list first shows the single postpaid row and the temporary header.
		setListAdapter(adapter);
		getDataFromCache();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MyLog.i(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		
		// Item 27 is looked up first so that repeated menu preparation does not add it twice. It
		// is created only when a help layout name is configured.
		infoMenu = menu.findItem(27);
		if (infoMenu == null && !TextUtils.isEmpty(helpLayoutName)) {
			infoMenu = menu.add(1, 27, 1, "");
			infoMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			infoMenu.setIcon(android.R.drawable.ic_menu_info_details);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyLog.i(TAG, "onOptionsItemSelected");
		boolean handled = false;

		// The configured layout name is resolved to a resource id and handed to HelpActivity. Any
		// other item falls through to the base class.
		if (item.getItemId() == 27 && !TextUtils.isEmpty(helpLayoutName)) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			intent.putExtra("TITLE_ID", getString(R.string.topup_more_info));
			intent.putExtra("DESC_LAYOUT",Utils.getLayoutResourceIdByName(getActivity(), helpLayoutName));
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = null;
		// For postpaid, every row opens recipient selection. For prepaid, row 0 goes straight to
		// the payment method for the user's own msisdn, and row 1 goes to recipient selection. Any
		// other position leaves the intent null, so nothing starts.
		if (isPostpaid()) {
			intent = new Intent(getActivity(), TopupSelectRecipientActivity.class);
		} else {
			switch (position) {
			case 0:
				intent = new Intent(getActivity(),
						TopupSelectPaymentMethodActivity.class);
				intent.putExtra(TopupUtils.DISPLAY_NAME,
						getString(R.string.topup_my_account));
				intent.putExtra(TopupUtils.PHONE_NUMBER, mData.msisdn);
				break;
			case 1:
				intent = new Intent(getActivity(),
						TopupSelectRecipientActivity.class);
				break;
			}
		}

		if (intent != null) {
			intent.putExtra(TopupUtils.DATA, mData);
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}

	}

	@Override
	protected void sendStats() {
		MyLog.d(TAG, "sendStats");
		// A "capptain" engine receives a click event; any other engine receives a view event for
		// the same "topup_main" name.
		if (ConfigManager.getInstance(getActivity()).getStatisticsEngine()
				.equals("capptain")) {
			StatisticsManager.getInstance(getActivity()).sendClickEvent(
					"topup_main");
		} else {
			StatisticsManager.getInstance(getActivity()).sendViewEvent(
					getActivity(), "topup_main");
		}

	}

	@Override
	protected void getDataFromCache() {
		MyLog.d(TAG, "getDataFromCache");
		EdenManager edenManager = EdenManager.getInstance(getActivity());
		EdenResponse cachedContent = edenManager.getFromCache("get",
				EdenLibManager.getEdenProperties(getActivity(), properties),
				EdenLibManager.getEdenHeaderProperties());
		// A cache miss, or an entry without content, leaves the list as it is until getData
		// delivers a response.
		if (cachedContent != null && cachedContent.getContent() != null)
			treatResponse(cachedContent);
	}

	@Override
	protected void getData() {
		MyLog.d(TAG, "getData");

		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		EdenLibManager.getData(getActivity(), "get", properties, this);
		
	}

	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		adapter.notifyDataSetChanged();
		viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
	}

	@Override
	protected BaseAdapter getAdapter() {
		MyLog.d(TAG, "getAdapter");
		return adapter;
	}

	@Override
	protected void parseResponse(EdenResponse edenResponse) {
		MyLog.d(TAG, "parseResponse");

		// The content is expected to be a GetResponse; its account becomes the Data that drives
		// the rows and is passed to the next activities.
		GetResponse d = (GetResponse) edenResponse.getContent();
		Account account = d.getAccount();
		mData = new Data(account);
	}

	// Treated as postpaid until the plan type is known
	private boolean isPostpaid() {
		// The plan comparison ignores case. For example, "POSTPAID" gives true and "prepaid" gives
		// false.
		boolean res = true;
		if (mData != null && mData.planType != null) {
			res = mData.planType.equalsIgnoreCase("postpaid");
		}
		return res;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the plan type: one row for postpaid or unknown, two for
			// prepaid.
			return isPostpaid() ? 1 : 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows are drawn from their position alone, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.myaccount_topup_list_item, null);
			}

			// The holder is kept in the view's tag so a recycled row reuses its looked-up text
			// views.
			ViewHolder vHolder = (ViewHolder) convertView.getTag();
			if (vHolder == null) {
				vHolder = new ViewHolder(convertView);						
				convertView.setTag(vHolder);
			}

			vHolder.update(position);
			return convertView;
		}
	}
	
	
	private class ViewHolder {

		TextView text1;
		TextView text2;
		
		
		public ViewHolder(View convertView) {
			super();
			this.text1 = (TextView) convertView.findViewById(R.id.text1);
			this.text2 = (TextView) convertView.findViewById(R.id.text2);
		}
		/**
		 * Each row update also sets the fragment header. In the postpaid branch, the temporary
		 * message stays until data arrives. In the prepaid branch, mData cannot be null, because
		 * isPostpaid returns false only when mData and its planType exist.
		 */
		private void update(int position) {
			if (isPostpaid()) {
				text1.setText(R.string.topup_other_account);
				text2.setVisibility(View.GONE);

				header.setVisibility(View.VISIBLE);
				if (mData != null) {
					headerText
							.setText(R.string.topup_postpaid_header_message);
				} else {
					headerText
							.setText(R.string.topup_postpaid_header_message_temporary);
				}
			} else {
				header.setVisibility(View.GONE);
				switch (position) {
				case 0:
					text1.setText(R.string.topup_my_account);
					text2.setText(mData.msisdn);
					text2.setVisibility(View.VISIBLE);
					break;
				case 1:
					text1.setText(R.string.topup_other_account);
					text2.setVisibility(View.GONE);
					break;
				}
			}
		}
	}
}
