/*
 * Shows the store catalogue as a list of categories. parseResponse turns a cached or freshly
 * fetched SearchStores response into ShopList entries, and setData flattens their sections into
 * one store list that feeds both the adapter rows and the search view's suggestions. Tapping a row
 * opens a list screen, picking a suggestion opens a store detail screen, and submitting free text
 * geocodes it on a background task and then opens a map screen. The flattened stores field is
 * shared by every one of these paths and holds no stores until a response has been parsed.
 * mapsVersion is static and set in onCreate, so getShopsMapActivityClass relies on onCreate having
 * run.
 */
package com.orange.myorange.assistance.shops;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetSearchStoresResponse;
import com.orange.eden.data.parser.gson.get.searchstores.GsonStoreList;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Section;
import com.orange.myorange.assistance.shops.data.ShopList;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomAutocompleteTextView;
import com.orange.myorange.util.ui.SearchView;
import com.orange.myorange.util.ui.ViewLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopsFragment extends MyOrangeAbstractFragment implements EdenListener,
		CustomAutocompleteTextView.onSuggestionClickListener {

	/**
	 * Keys for the extras put on the intents this fragment starts; SHOPLIST always carries the
	 * flattened store list.
	 */
	public static final String SHOPLIST = "shoplist";
	public static final String SHOPLIST_WITH_SECTIONS = "shoplist_with _sections";
	public static final String CENTER_LOCATION = "center_location";

	public static final String AROUNDME = "around_me_case";
	public static final String HIDE_BUTTON = "hide_button";
	public static final String SEARCH_ADDRESS = "searched_items_list";
	public static final String SEARCH_MODE = "search_case";
	public static final String UPDATE_LOCATION = "update_location";
	public static final String FLIP_ANIMATION = "flip_animation";
	public static final String CURRENT_STORE = "current_store";

	/**
	 * Static so the static getShopsMapActivityClass can read it; it is overwritten from config on
	 * every onCreate.
	 */
	private static String mapsVersion;

	// =================================
	// Define data lists within this fragment
	// =================================
	private final List<ShopList> shopLists = new ArrayList<ShopList>();
	/**
	 * Flattened stores of every section in shopLists, rebuilt by setData. The field is replaced
	 * with a new list rather than changed in place.
	 */
	private ArrayList<Store> stores = new ArrayList<Store>();
	private final ShopListAdapter adapter = new ShopListAdapter();

	private ProgressDialog progressDialog;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	/**
	 * True from the geocoder's onPreExecute until its onPostExecute; onResume dismisses the
	 * progress dialog while it is set.
	 */
	private boolean isSearching = false;

	/**
	 * When true, parseResponse adds no "Around me" row at position 0, and free-text search
	 * submissions are ignored.
	 */
	private boolean isMapsDisabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapsVersion = ConfigManager.getInstance(getActivity()).getMapsVersion();
		TAG = "ShopsFragment";
		// getArguments() must be non-null and hold "MENU_CODE", because the code is also the key
		// this fragment is registered under as a refresh listener.
		MENU_CODE = getArguments().getString("MENU_CODE");

		MyOrangeApplication.addRefreshListener(MENU_CODE, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreateView");

		// =================================
		// Set main layout for the fragment
		// =================================
		View v = inflater.inflate(R.layout.assistance_shops, container, false);

		Utils.switchToUserLocale(getActivity());

		// =================================
		// Init menu label
		// =================================
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);
		// Must be read before onActivityCreated loads the cache, since parseResponse and
		// onListItemClick both branch on this flag.
		isMapsDisabled = ConfigManager.getInstance(getActivity()).isMapsDisabled();

		// =================================
		// The fragment has its own options menu (search item).
		// =================================
		setHasOptionsMenu(true);

		// Init the viewloader based on the current view
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), null,
				v.findViewById(android.R.id.list));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// =================================
		// Link adapter to the view
		// =================================
		setListAdapter(adapter);

		// =================================
		// get data from the local cache
		// =================================
		getDataFromCache();

	}

	/**
	 * Returns the Here map screen when Here maps are available. Otherwise it returns V2 only for
	 * config "v2" with OpenGL 2 or higher and SDK at least Froyo; every other case falls back to
	 * V1. Example: "v2" on a device with OpenGL 1 gives V1, and so does any unrecognised version
	 * string.
	 */
	public static Class getShopsMapActivityClass() {
		if (Utils.isHereMapsAvailable()) {
			return ShopsMapHereActivity.class;
		} else {
			if (mapsVersion.equals("v1")) {
				return ShopsMapV1Activity.class;
			} else if (mapsVersion.equals("v2")
					&& Utils.getOpenGLVersion(MyOrangeApplication.getInstance()
							.getApplicationContext()) >= 2
					&& Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
				return ShopsMapV2Activity.class;
			} else {
				return ShopsMapV1Activity.class;
			}
		}
	}

	@Override
	public void sendStats() {
		// One statistics engine records this screen as a click event; every other engine gets a
		// view event.
		if(ConfigManager.getInstance(getActivity()).getStatisticsEngine().equals("capptain")){
			StatisticsManager.getInstance(getActivity()).sendClickEvent("shops_view");
		} else {
			StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(),"shops_view");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ShopList shopList = (ShopList) adapter.getItem(position);

		Intent intent = new Intent(getActivity(), ShopsListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// First position is "Around Me" button, depending on the isMapsDisabled
		// property
		// if not disabled we don't want to forward sections structure but rather
		// stores list flattened.
		// In the case "Around Me" is disabled, let its sections be forwarded,
		// like any other path in the tree of categories.
		if (position == 0 && !isMapsDisabled) {
			intent.putExtra(AROUNDME, true);
			intent.putExtra(CENTER_LOCATION, true);
			intent.putExtra(SHOPLIST, stores);
		} else {
			intent.putExtra(SHOPLIST, stores);
			intent.putExtra(SHOPLIST_WITH_SECTIONS, shopList.sections);
		}
		startActivity(intent);
		Utils.overridePendingTransitionLaunch(getActivity());
	}

	/**
	 * Concatenates the stores of every section of every ShopList in order. A store listed in two
	 * sections appears twice, and an empty result is only logged.
	 */
	private ArrayList<Store> mergeAllStores() {
		ArrayList<Store> allShops = new ArrayList<Store>();
		for (ShopList shops : shopLists) {
			for (Section section : shops.sections) {
				allShops.addAll(section.stores);
			}
		}
		if (allShops.size() == 0) {
			MyLog.e(TAG, "List of shops is empty, should not happen");
		}
		return allShops;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MyLog.d(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);

		// A fresh item and SearchView are built on every call, and the field is replaced each
		// time, so later setSearchList calls target the latest view.
		searchMenuItem = menu.add(1, Menu.FIRST + 23, Menu.FIRST, "");
		searchMenuItem.setIcon(R.drawable.ic_btn_search);
		searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		searchView = new SearchView(getActivity(), searchMenuItem, this,
				new SearchViewActionListener());

		// Fills suggestions immediately so that a menu built after setData has already run still
		// has them.
		if (stores != null) {
			setSearchList();
		}

		searchView.addOnExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {

				// Expanding the search disables swiping and hides the other actions; collapsing
				// re-enables only swiping.
				StatisticsManager.getInstance(getActivity()).sendClickEvent("shops_search_expand_clic");

				((MyOrangeActivity) getActivity()).setSwipeEnabled(false);
				((MyOrangeActivity) getActivity()).hideActions();

				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				((MyOrangeActivity) getActivity()).setSwipeEnabled(true);

				return true;
			}
		});
	}

	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		// stores must be rebuilt before the adapter and suggestions are refreshed, because
		// setSearchList and the click handlers read it.
		stores = mergeAllStores();
		viewLoader.setData(shopLists);
		adapter.notifyDataSetChanged();

		// searchView stays null until the options menu is prepared; onPrepareOptionsMenu then
		// fills the suggestions itself.
		if (searchView != null) {
			setSearchList();
		} else {
			MyLog.d(TAG, "searchView is null");
		}
	}

	private void setSearchList() {
		// Binds the map keys "name" and "address" to the two suggestion text views; "id" travels
		// in each map but is not shown.
		String[] from = new String[] { "name", "address" };
		int[] to = new int[] { R.id.text1, R.id.text2 };

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Store store : stores) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", store.id);
			map.put("name", store.name);
			map.put("address", store.address);
			// indexOf compares maps by content, so this logs when two stores share id, name and
			// address; the duplicate is still added. Each check scans the whole list built so far.
			if (list.indexOf(map) != -1) {
				MyLog.e(TAG, "SHOULD NOT HAPPEN");
			}
			list.add(map);
		}
		searchView.setData(list, from, to);
	}

	@Override
	// Parse the http response Object sent by Eden here.
	protected void parseResponse(EdenResponse response) {
		// Cleared first, so a null content leaves no categories rather than stale ones.
		shopLists.clear();
		GetSearchStoresResponse content = (GetSearchStoresResponse) response.getContent();
		if (content != null) {
			if (!isMapsDisabled) {
				shopLists.add(new ShopList(getString(R.string.shops_around_me))); // Around me
			}

			// Each new ShopList receives the total section count of the lists before it. Example:
			// lists with 2, 3 and 1 sections get 0, 2 and 5.
			int i = 0;
			for (GsonStoreList storeList : content.getStoreLists()) {
				ShopList shopList = new ShopList(storeList, i);
				MyLog.v(TAG, "shoplist=" + shopList);
				shopLists.add(shopList);

				i += shopList.getSectionsNb();
			}
		} else {
			MyLog.e(TAG, "Response content is null");
		}
	}

	// Reads the stores response from the EdenManager cache.
	@Override
	protected void getDataFromCache() {

		final EdenManager edenMgr = EdenManager.getInstance(getActivity());
		// Uses the same "SearchStores" key and properties as getData. A hit goes to treatResponse;
		// a miss or empty content calls setData so the list and suggestions show the current,
		// possibly empty, shopLists.
		final EdenResponse edenResponse = edenMgr.getFromCache("SearchStores",
				EdenLibManager.getEdenProperties(getActivity(), null),
				EdenLibManager.getEdenHeaderProperties());
		if (edenResponse != null && edenResponse.getContent() != null) {
			treatResponse(edenResponse);
		} else {
			// =================================
			// Set data in list.
			// reload the new shop list.
			// =================================
			setData();
		}
	}

	// Requests a data refresh from Eden; the response comes back through the
	// EdenListener callbacks.
	@Override
	protected void getData() {
		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		// The activity is told a refresh is starting before the request; the result comes back to
		// this fragment as the EdenListener.
		EdenLibManager.getData(getActivity(), "SearchStores",
				null, this);
	}

	// =================================
	// Returns the (shops) adapter
	// =================================
	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onPause() {
		// A dialog still showing when its activity goes away leaks its window, so it is dismissed
		// on pause.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// If a search is still running on resume, its dialog is dismissed. onPostExecute checks
		// isShowing before dismissing again.
		if (progressDialog != null && isSearching) {
			progressDialog.dismiss();
		}
		super.onResume();
	}

	public class SearchViewActionListener implements
			TextView.OnEditorActionListener, Utils.OnMapViewListener {
		private static final String TAG = "EditorActionListener";

		/**
		 * Holds the submitted query, because viewOnMap may run later from the warning dialog
		 * instead of directly.
		 */
		private String text = "";

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null) {
				MyLog.d(TAG, "eventKeycode=" + event.getKeyCode());
			}

			// ENTER key
			// ACTION_SEARCH
			// ACTION_NEXT
			// ACTION_GO
			// ACTION_DONE
			if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE)
					&& !isMapsDisabled) {

				// In roaming no geocoding happens and only a toast is shown.
				if (!NetworkUtils.isInRoaming(getActivity())) {
					text = v.getText() + "";
					// The warning appears while the "displayMapsWarn" preference is true, which is
					// also the default when it is unset. This listener is passed to the dialog as
					// its OnMapViewListener.
					if (PrefManager.getPreferencesBoolValue(getActivity(),
							"displayMapsWarn", true)) {
						Utils.displayMapsWarningDialog(getActivity(),
								this);
					} else {
						viewOnMap();
					}
				} else {
					Toast.makeText(getActivity(), R.string.maps_disabled,
							Toast.LENGTH_SHORT).show();
				}
			}

			// Returns false for every action, so the editor's default handling still runs.
			return false;
		}

		@Override
		public void viewOnMap() {
			StatisticsManager.getInstance(getActivity()).sendClickEvent("shops_search_button_clic", text);
			// The search view is collapsed before geocoding starts.
			searchMenuItem.collapseActionView();
			new AsyncGeoCoder(text).execute();
		}

		private class AsyncGeoCoder extends AsyncTask<Void, Void, Intent> {

			private String query = null;

			public AsyncGeoCoder(String query) {
				this.query = query;
			}

			/**
			 * status is reset to empty in onPreExecute. onPostExecute acts only on these three
			 * values, so a status left empty shows nothing.
			 */
			private static final String STATUS_DONE = "done";
			private static final String STATUS_NO_NETWORK = "no_network";
			private static final String STATUS_NO_RESULT = "no_result";
			private String status;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getActivity().getString(
						R.string.wait));
				progressDialog.show();
				isSearching = true;
				status = "";
			}

			@Override
			protected Intent doInBackground(Void... params) {
				Geocoder coder = new Geocoder(getActivity());
				List<Address> result;
				Intent intent = null;
				try {
					// Asks for at most one match. An IOException from the lookup is reported as no
					// network.
					result = coder.getFromLocationName(query, 1);
					if ((result != null) && (result.size() > 0)) {
						Address adr = result.get(0);
						MyLog.i(TAG, "Address="
								+ adr.getFeatureName());

						// The intent is built as soon as one match exists, but it is launched only
						// with STATUS_DONE. Example: a match without a locality yields a no-result
						// toast even though the intent is non-null.
						intent = new Intent(getActivity(), getShopsMapActivityClass());

						intent.putExtra(SEARCH_ADDRESS, adr);
						intent.putExtra(SHOPLIST, stores);
						intent.putExtra(ShopsFragment.AROUNDME, true);
						intent.putExtra(SEARCH_MODE, true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						// An address without a locality is treated as no result.
						if (adr != null && adr.getLocality() != null) {
							status = STATUS_DONE;
						} else {
							status = STATUS_NO_RESULT;
							MyLog.e(TAG, "No address found");
						}
					} else {
						status = STATUS_NO_RESULT;
						MyLog.e(TAG, "No result found");
					}
				} catch (IOException e1) {
					status = STATUS_NO_NETWORK;
					MyLog.e(TAG, "No route to host");
				}
				return intent;
			}

			@Override
			protected void onPostExecute(Intent intent) {
				super.onPostExecute(intent);
				isSearching = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// Display a toast or start another intent identified by the
				// status
				if (MyOrangeApplication.isActivityVisible()) {
					// Toasts and navigation happen only while the app's activity is visible;
					// otherwise the result is dropped, though the dialog is still dismissed.
					if (status == STATUS_NO_RESULT) {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.shops_no_result_found_for,
										query), Toast.LENGTH_SHORT).show();
					} else if (status == STATUS_NO_NETWORK) {
						Toast.makeText(getActivity(),
								R.string.shops_no_network, Toast.LENGTH_SHORT)
								.show();
					} else if (status == STATUS_DONE && intent != null ) {
						getActivity().startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onSuggestionClick(String id) {
		MyLog.e(TAG, "Click on store ID " + id);
		// Linear search by id, ignoring case; the first match wins.
		Store storeToSend = null;
		String searchText = searchView.getSearchText();
		for (Store store : stores) {
			if (store.id.equalsIgnoreCase(id)) {
				storeToSend = store;
				break;
			}
		}
		if (storeToSend != null) {

			StatisticsManager.getInstance(getActivity()).sendClickEvent("shops_search_text_clic", searchText);
			StatisticsManager.getInstance(getActivity()).sendClickEvent("shops_search_clic", storeToSend.id);

			// The detail screen receives the full flattened list together with the chosen store.
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			intent.putExtra(SHOPLIST, stores);
			intent.putExtra(ShopsFragment.AROUNDME, true);
			intent.putExtra(CURRENT_STORE, storeToSend);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			getActivity().startActivity(intent);
		} else {
			MyLog.e(TAG, "did not find store with ID " + id);
		}
	}

	public class ShopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per ShopList, including the "Around me" entry when maps are enabled.
			return shopLists.size();
		}

		@Override
		public Object getItem(int position) {
			return shopLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.assistance_shoplist_body, null);
			}

			// The holder is cached in the view tag so recycled rows skip findViewById.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			holder.update((ShopList) getItem(position));
			return convertView;
		}

		private class ViewHolder {
			private final TextView title;

			public ViewHolder(View convertView) {
				this.title = (TextView) convertView.findViewById(R.id.title);
			}

			/**
			 * Visibility is reset first because a recycled row may have been hidden. The title is
			 * then hidden again when the name is null or empty.
			 */
			public void update(ShopList shopList) {
				title.setVisibility(View.VISIBLE);
				title.setText(shopList.name);
				if (shopList == null
						|| (shopList.name == null || shopList.name
								.equalsIgnoreCase(""))) {
					title.setVisibility(View.GONE);
				}
			}
		}

	}
}
