/*
 * Shows the account summary as a list header above the balance entries, loaded from the cached or
 * fetched "get" response. onCreateView builds the adapter, loader, header and request properties.
 * onActivityCreated attaches the header and adapter, then tries the cache. parseResponse fills the
 * shared datas, options, unsubscribed options, account data and update date. setData pushes these
 * to the loader and adapter, and item clicks pass them to the detail screens.
 */
package com.orange.myorange.myaccount.balances;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Account;
import com.orange.eden.data.model.get.Balance;
import com.orange.eden.data.model.get.Balances;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.AccountData;
import com.orange.myorange.myaccount.balances.data.Data;
import com.orange.myorange.myaccount.balances.ui.AccountViewHolder;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.HelpActivity;
import com.orange.myorange.util.ui.ListHeader;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * BalancesFragment
 * MyAccount > Balances
 */
public class BalancesFragment extends MyOrangeAbstractFragment {
	AccountViewHolder accountViewHolder;
	private View headerView;
	private AccountData accountData;
	protected BalancesAdapter adapter;
	private List<Data> datas = new ArrayList<Data>();
	private List<? extends Option> options;
	/**
	 * Options whose complientType is 2 or 3, handed to the balance detail screen.
	 */
	private ArrayList<OptionData> unsubscribedOptions = new ArrayList<OptionData>();
	protected ListHeader listHeader;
	/**
	 * Formatted update time shown in the header and passed to both detail screens.
	 */
	private String lastUpdateDate;
	private MenuItem infoMenu;
	private String helpLayoutName;
	private Properties properties;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = "BalancesFragment";
		View v = inflater.inflate(R.layout.myaccount_balances, container, false);
		
		Utils.switchToUserLocale(getActivity());
		// getArguments must not be null here, or this line throws.
		MENU_CODE = getArguments().getString("MENU_CODE");
		MyOrangeApplication.addRefreshListener("balance_key", this);

		//ActionBar
		setHasOptionsMenu(true);//to activate onPrepareOptionsMenu
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);
		
		adapter = new BalancesAdapter(getActivity());
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), v.findViewById(R.id.empty_view), v.findViewById(android.R.id.list));
		// Inflated without a parent, then added as the list header in onActivityCreated.
		headerView = inflater.inflate(R.layout.myaccount_balances_account_item, null);
		listHeader = new ListHeader(v, R.string.as_of);
		accountViewHolder = new AccountViewHolder(headerView);

		//load section
		properties = new Properties();
		// The same properties are used for the cache lookup and for the network request.
		properties.put("subsection", "balance,account,options");
		
		helpLayoutName = ConfigManager.getInstance(getActivity()).getHelpBalanceMainLayout();
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The header is added before the adapter is set, which is the order older ListView
		// versions require, and it takes list position 0.
		getListView().addHeaderView(headerView);

		setListAdapter(adapter);
		// Shows cached content, or the current empty state, as soon as the view exists.
		getDataFromCache();
	}

	@Override
	public void sendStats() {
		// The engine name selects between a click event and a view event for the same
		// "balance_view" tag.
		if(ConfigManager.getInstance(getActivity()).getStatisticsEngine().equals("capptain")) {
			StatisticsManager.getInstance(getActivity()).sendClickEvent("balance_view");
		} else {
			StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), "balance_view");
		}
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MyLog.i(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		// 27: help menu item
		infoMenu = menu.findItem(27);
		if(infoMenu==null && !TextUtils.isEmpty(helpLayoutName)) {
			infoMenu = menu.add(1, 27, 1, "");
			infoMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			infoMenu.setIcon(android.R.drawable.ic_menu_info_details);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		MyLog.i(TAG, "onOptionsItemSelected");

		// Same condition as in onPrepareOptionsMenu; any other item goes to the superclass.
		if (item.getItemId() == 27 && !TextUtils.isEmpty(helpLayoutName)) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			intent.putExtra("TITLE_ID", getString(R.string.topup_more_info));
			intent.putExtra("DESC_LAYOUT", Utils.getLayoutResourceIdByName(getActivity(), helpLayoutName));
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
			result = true;
		} else {
            result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Define the dest activity of detailed intent
	 */
	protected Intent getDetailedBalanceItent () {
		// Protected, so a subclass can return a different detail activity.
		return new Intent(getActivity(), DetailedBalanceActivity.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List positions include the header, so position 0 is the account row and adapter items
		// start at 1: tapping position 3 opens adapter item 2.
		if (position == 0) {//if account click
			// With no account parsed yet, tapping the header does nothing.
			if(accountData!=null) {
				Intent intent = new Intent(getActivity(), DetailedAccountActivity.class);
				intent.putExtra("detailed_data", accountData);
				intent.putExtra("last_update_date", lastUpdateDate);
				startActivity(intent);
				Utils.overridePendingTransitionLaunch(getActivity());
			}
		} else {
			BalancesAdapter adapter = (BalancesAdapter) getListAdapter();
			Data data = (Data) adapter.getItem(position-1);
			OptionData option = Utils.getCorrespondingOption(data, options);
			Intent intent = getDetailedBalanceItent();
			intent.putExtra("detailed_data", data);
			intent.putExtra("option_data", option);
			intent.putExtra("data", unsubscribedOptions);
			intent.putExtra("last_update_date", lastUpdateDate);
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}
	}


	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		// The same datas list goes to the loader and the adapter, so both see the same entries.
		viewLoader.setData(datas);
		adapter.setDatas(datas, options);
	}

	@Override
	protected void parseResponse(EdenResponse response) {
		// After setData has run, datas is the same list object the adapter holds, so it is
		// refilled in place rather than replaced.
		datas.clear();
		GetResponse content = (GetResponse) response.getContent();
		Balances balances = content.getBalances();
		Account account = content.getAccount();
		options = content.getOptions();

		// Rebuilt on each response, so options from earlier responses do not remain.
		unsubscribedOptions.clear();
		if(options!=null) {
			for (Option option : options) {
				OptionData optionData = new OptionData(option);
				if(optionData.complientType == 2 || optionData.complientType == 3) {
					unsubscribedOptions.add(optionData);
				}
			}
		} else {
			MyLog.e(TAG, "No options");
		}

		// If the response has no account, the previous accountData and header stay as they were.
		if (account != null) {
			accountData = new AccountData(account);
			accountViewHolder.update(accountData);
		}

		//set time
		setHeaderDate(response);

		// Without balances the list stays empty after the clear above.
		if (balances != null) {
			List<? extends Balance> balanceItems = balances.getBalanceItems();
			for(Balance balance : balanceItems) {
				Data data = new Data(balance);
				datas.add(data);
			}
		} else {
			MyLog.e(TAG, "Response content is null");
		}
	}

	/**
	 * Get date from Response headers
	 */
	protected void setHeaderDate(EdenResponse response) {
		// May be null; null and "24" both select the 24-hour format, and any other value selects
		// the 12-hour one.
		String timefrmt = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		// A non-empty Last-Modified value is preferred; otherwise the response timestamp is
		// formatted. Example: with an empty Last-Modified and the setting "12", the timestamp is
		// shown in the 12-hour format.
		if(response.getLastModified()!=null && response.getLastModified().equals("")==false) {
			if (timefrmt!=null && !timefrmt.equals("24")) {
				lastUpdateDate = Utils.getLastModifiedDateAsFormattedString(getActivity(), R.string.last_update_dateformat_12, response.getLastModified());
			} else {
				lastUpdateDate = Utils.getLastModifiedDateAsFormattedString(getActivity(), R.string.last_update_dateformat_24, response.getLastModified());
			}
		} else {
			if (timefrmt!=null && !timefrmt.equals("24")) {
				lastUpdateDate = Utils.getTimeAsFormattedString(getActivity(), R.string.last_update_dateformat_12, response.getTimestamp());
			} else {
				lastUpdateDate = Utils.getTimeAsFormattedString(getActivity(), R.string.last_update_dateformat_24, response.getTimestamp());
			}
		}
		listHeader.setDate(lastUpdateDate);
	}

	/* (non-Javadoc)
	 * @see com.orange.myorange.MyOrangeAbstractFragment#getDataFromCache()
	 */
	@Override
	protected void getDataFromCache() {
		EdenManager edenManager = EdenManager.getInstance(getActivity());
		EdenResponse edenResponse = edenManager.getFromCache("get", EdenLibManager.getEdenProperties(getActivity(), properties), EdenLibManager.getEdenHeaderProperties());
		// A cache hit goes through the same treatResponse path as a fetched response; a miss still
		// calls setData so the loader and adapter get the current list.
		if(edenResponse!=null && edenResponse.getContent()!=null) {
			treatResponse(edenResponse);
		} else {
			setData();
		}
	}

	@Override
	protected void getData() {
		((OnFragmentRefreshedListener)getActivity()).onPreRefresh();
		EdenLibManager.getData(getActivity(), "get", properties, this);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}
}
