/*
 * Shows the user's subscribed options in a list and offers the remaining ones for adding. Data
 * comes from the "get" service: first from the cache in onActivityCreated, later from the network
 * through getData, with this fragment as the listener. parseResponse sorts each Option by
 * complientType into subscribedDatas or unsubscribedDatas. setData then pushes the subscribed list
 * to the adapter and view loader and shows or hides the add menu item and the footer. The footer
 * button and menu item 26 both open AddOptionsActivity with the unsubscribed list, and tapping a
 * row opens OptionsDetailActivity.
 */
package com.orange.myorange.myaccount.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ListHeader;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 
 * Fragment for Options section.
 * 
 * 
 */
public class OptionsFragment extends MyOrangeAbstractFragment implements
		EdenListener {

	/**
	 * List of Options Data subscribed by user.
	 */
	private List<OptionData> subscribedDatas = new ArrayList<OptionData>();
	
	/**
	 * List of Options Data unsubscribed by user.
	 */
	private List<OptionData> unsubscribedDatas = new ArrayList<OptionData>();
	
	/**
	 * When set, the add options screen is launched once the data is set.
	 */
	private boolean startWithAddOptions=false;
	
	// UI
	/** The adapter. */
	private OptionsAdapter adapter;

	/** The list header. */
	private ListHeader listHeader;

	/** The list header view. */
	private View listHeaderView;
	
	/** the footer view of the list */
	private View footerView;
	
	/**
	 * Footer view inside the fragment layout, whose visibility setData switches; it is a different
	 * view from footerView, which is inflated on its own and attached to the ListView.
	 */
	private View displayedFooterView;
	
	/** Add button in footer */
	private Button addButton;
	
	/** menu item to be able to show or hide it */
	private MenuItem addOptionmenuItem;

	/** The properties. */
	private Properties properties;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "OptionsFragment";
		// The fragment must be created with arguments holding MENU_CODE, and that code is also the
		// key it registers under for refresh notifications.
		MENU_CODE = getArguments().getString("MENU_CODE");
		MyOrangeApplication.addRefreshListener(MENU_CODE, this);

		// Without this call onPrepareOptionsMenu is never invoked, so the add-option item would
		// not be created.
		setHasOptionsMenu(true); 
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * The last two arguments ensure LayoutParams are inflated properly.
		 */
		View v = inflater.inflate(R.layout.myaccount_options,
				container, false);
		
		// The locale is switched before menuLabel is read, so the label comes out in the user's
		// language.
		Utils.switchToUserLocale(getActivity());
		menuLabel = getActivity().getString(R.string.option_my_options);
		adapter = new OptionsAdapter(getActivity());
		 
		// The waiting, empty and list views are handed over together; setData later passes the
		// subscribed list to this loader.
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout),
				v.findViewById(R.id.empty_view),
				v.findViewById(android.R.id.list));
		 
		listHeader = new ListHeader(v, R.string.as_of);
		
		// The same properties object is used for the cache lookup and the network fetch, so both
		// address the same "get" request.
		properties = new Properties();
		properties.put("subsection", "options");
		//header AsOf
		listHeaderView= v.findViewById(R.id.list_header);
		 
		 
		// footer
		footerView = inflater.inflate(R.layout.myaccount_options_list_footer, null);
		displayedFooterView = v.findViewById(R.id.footer_view);
		
		// put a listener on the add button
		addButton=(Button)v.findViewById(R.id.add_button); 
		// The footer button does the same as menu item 26: it opens the add screen and sends the
		// same click event.
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				launchAddOptionsActivity();
				StatisticsManager.getInstance(getActivity()).sendClickEvent("options_add_clic");
			}
		});
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		 
		// Initialize data from cache
		getDataFromCache();
		
		// add footer to the listView
		getListView().addFooterView(footerView, null, true);
		
		// The footer is added before the adapter is set, because older ListView versions accept
		// footers only before setAdapter.
		setListAdapter(adapter);
		 
	}

	@Override
	public void sendStats() {
		String statEngine=ConfigManager.getInstance(getActivity()).getStatisticsEngine();
		// The "capptain" engine records this screen as a click event; any other engine gets a view
		// event.
		if(statEngine.equals("capptain")){
			StatisticsManager.getInstance(getActivity()).sendClickEvent("options_view");
		}else{
			StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), "options_view");
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MyLog.i(TAG,"onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		
		// Id 26 marks the add-option item, and onOptionsItemSelected matches the same id.
		addOptionmenuItem = menu.findItem(26);

		// we create the button if it's been removed
		if (addOptionmenuItem == null) {
			// A missing item is created here and is hidden straight away when there is nothing to
			// add.
			createAddOptionMenu(menu);
		}else{
			
			if (unsubscribedDatas.size()>0) {
				createAddOptionMenu(menu);
			}
		}
	}

	private void createAddOptionMenu(Menu menu) {
		// Group 1, id 26, order 0, with an empty title; only the icon is shown.
		addOptionmenuItem = menu.add(1, 26, 0, "");
		addOptionmenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		addOptionmenuItem.setIcon(R.drawable.ic_menu_add);
		if (unsubscribedDatas.isEmpty()) {
			addOptionmenuItem.setVisible(false);
		}
		
	}
	
	public void startWithAddOptions(){
		// The flag is consumed by the next setData, which opens the add screen once the data is
		// in.
		startWithAddOptions=true;
		
	}
	
	private void launchAddOptionsActivity() {

		Intent intent = new Intent(getActivity(), AddOptionsActivity.class);
		// The cast works because the field only ever holds the ArrayList created at its
		// declaration; the entries are sent as parcelables under "data".
		intent.putParcelableArrayListExtra("data",(ArrayList<? extends Parcelable>) unsubscribedDatas);

		// no transition animation when launched directly at start
		if (startWithAddOptions){
			// When the screen is opened automatically at start, it appears without a transition
			// animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		
		startActivity(intent);
		Utils.overridePendingTransitionLaunch(getActivity());
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyLog.i(TAG,"onOptionsItemSelected");
		boolean handled = true;

		
		switch (item.getItemId()) {
			
			case 26:
				launchAddOptionsActivity();
				StatisticsManager.getInstance(getActivity()).sendClickEvent("options_add_clic");
				handled = true;
				break;
			
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Only a non-null item opens the detail screen, with its OptionData sent under "data".
		OptionData data = (OptionData) adapter.getItem(position);
		if (data != null) {
			Intent intent = new Intent(getActivity(), OptionsDetailActivity.class);
			intent.putExtra("data", data);
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}
	}

	@Override
	protected void setData() {
		MyLog.d(TAG,"setData");
		viewLoader.setData(subscribedDatas);
		adapter.setDatas(subscribedDatas);
		//We hide the add button and the footer in case the user don't have any subscribed options and any unsubscribed options available
		if (addOptionmenuItem != null) {
			if (unsubscribedDatas.isEmpty()) {
				addOptionmenuItem.setVisible(false);
			} else {
				addOptionmenuItem.setVisible(true);
			}
		}
		
		// The footer is hidden only when both lists are empty; for example, 0 subscribed and 2
		// available options still show it.
		if (subscribedDatas.isEmpty() && unsubscribedDatas.isEmpty()) {
			displayedFooterView.setVisibility(View.GONE);
		} else {
			displayedFooterView.setVisibility(View.VISIBLE);
		}
			
		// Runs once per request: the flag is reset only after launchAddOptionsActivity, which
		// still reads it to drop the animation, so later refreshes do not open the screen again.
		if(!startWithAddOptions){
			return;
		}else{
			launchAddOptionsActivity();
			startWithAddOptions=false;
		}
	}

	@Override
	protected void parseResponse(EdenResponse response) {
		
		// Last modified date
		String lastUpdateDate = "";
		// A null TIME_12_24 setting counts as the 24-hour format in both branches below.
		final String timefrmt = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		
		// no last modified date => falls back to the response timestamp
		if (response.getLastModified() != null
				&& !response.getLastModified().equals("")) {
			if (timefrmt==null || timefrmt.equals("24")) {
				lastUpdateDate = Utils.getLastModifiedDateAsFormattedString(
						getActivity(), R.string.last_update_dateformat_24,
						response.getLastModified());
			} else {
				lastUpdateDate = Utils.getLastModifiedDateAsFormattedString(
						getActivity(), R.string.last_update_dateformat_12,
						response.getLastModified());
			}
		} else {
		
			if (timefrmt==null || timefrmt.equals("24")) {
				lastUpdateDate = Utils.getTimeAsFormattedString(getActivity(),
						R.string.last_update_dateformat_24,
						response.getTimestamp());
			} else {
				lastUpdateDate = Utils.getTimeAsFormattedString(getActivity(),
						R.string.last_update_dateformat_12,
						response.getTimestamp());
			}
		}
		
		listHeader.setDate(lastUpdateDate);
		
		// The "as of" header is shown only when a date string was produced.
		if (!lastUpdateDate.equalsIgnoreCase("")) {
			listHeaderView.setVisibility(View.VISIBLE);
		} else {
			listHeaderView.setVisibility(View.GONE);
		}
		
		// Assumes that the content of a "get" response is a GetResponse.
		GetResponse getResponse = (GetResponse) response.getContent();
		List<? extends Option> options = getResponse.getOptions();
		
		// Both lists are cleared before refilling, so each response replaces the old data; when
		// options is null they stay empty.
		subscribedDatas.clear();
		unsubscribedDatas.clear();
		
		// Data
		if (options != null) {
			viewLoader
					.setEmptyViewText(getString(R.string.option_no_option));
			// An option with a complientType outside 0 to 3 goes into neither list.
			for (Option option : options) {
				OptionData data = new OptionData(option);
				// compliant types 2 and 3 can be added, 0 and 1 are subscribed
				if(data.complientType==2 || data.complientType==3){
					unsubscribedDatas.add(data);
				}
				if(data.complientType==0 || data.complientType==1){
					subscribedDatas.add(data);
				}
			}
			
		} else {
			MyLog.e(TAG, "Response content is null");
		}
	}

	@Override
	protected void getDataFromCache() {
		// Check if data in cache
		EdenManager edenManager = EdenManager.getInstance(getActivity());
		// The cache key is built the same way as the request in getData: service "get", the
		// subsection properties and the shared headers.
		EdenResponse response = edenManager.getFromCache("get", 
				EdenLibManager.getEdenProperties(getActivity(), properties),
				EdenLibManager.getEdenHeaderProperties());
		// A cached response counts only when its content is non-null; otherwise setData shows the
		// empty list.
		if (response != null && response.getContent() != null) {
			treatResponse(response);
		} else {
			// Data not in cache, display empty list
			setData();
		}
	}

	@Override
	protected void getData() {
		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		// The host activity must implement OnFragmentRefreshedListener; this fragment receives the
		// service result.
		EdenLibManager.getData(getActivity(), "get",
				properties, this);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}
}
