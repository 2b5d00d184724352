/*
 * Shows the shops handed over in the launching intent, either grouped into sections or, in "around
 * me" mode, as a flat list sorted by distance from the device's location or from a searched
 * address. onResume reads the extras and picks the adapter. In around-me mode it then either
 * starts a location request, whose callback sorts the stores, or sorts at once against the
 * searched address; otherwise it passes the sections straight to setData. setData feeds the chosen
 * adapter and the ViewLoader. The activity's own intent, extras included, is reused to open the
 * map and detail screens.
 */
package com.orange.myorange.assistance.shops;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Section;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuListActivity;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the location listener (fixes and timeout) and as the map-warning listener whose
 * viewOnMap opens the map.
 */
public class ShopsListActivity extends AbstractOverflowMenuListActivity implements MyLocationManager.LocationChanged, Utils.OnMapViewListener {

	/**
	 * Created in onResume only in around-me mode; onPause relies on that same mode check before
	 * using it.
	 */
	private MyLocationManager locManager;

	private View mapButton;

	/**
	 * Both lists are replaced by intent extras on every resume; sortStoresByDistance filters and
	 * reorders stores in place.
	 */
	private ArrayList<Section> sections = new ArrayList<Section>();
	private ArrayList<Store> stores = new ArrayList<Store>();

	/**
	 * Only one adapter is attached at a time, chosen by sortByLocation in onResume.
	 */
	private StoresAdapter storeAdapter = new StoresAdapter(this);
	private SectionsAdapter sectionAdapter = new SectionsAdapter(this);

	private ViewLoader viewLoader = null;

	/** is around me or all shops ? */
	private boolean sortByLocation = false;

	private Address searchedAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		TAG = "ShopsListActivity";
		Utils.switchToUserLocale(this);

		setContentView(R.layout.assistance_shops_list);

		setTitle(ConfigManager.getInstance(this).getMenuLabel("shops"));

		// The loader switches between the waiting, empty and list views; it stays LOADING until
		// setData hands it data.
		viewLoader = new ViewLoader(findViewById(R.id.waiting_layout), findViewById(R.id.empty_view), findViewById(android.R.id.list));
		viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);

		mapButton = findViewById(R.id.mapButton);
		// The map is hidden while roaming or when the config disables maps; in around-me mode
		// setData sets the visibility again once stores are known.
		if (NetworkUtils.isInRoaming(this) || ConfigManager.getInstance(this).isMapsDisabled()) {
			MyLog.i(TAG, "Roaming is ON : no map");
			mapButton.setVisibility(View.GONE);
		} else {
			MyLog.i(TAG, "Roaming is OFF : map button stays");
		}

		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance(ShopsListActivity.this).sendClickEvent("shops_map_clic");
				// While the displayMapsWarn preference is true (its default), a warning dialog is
				// shown first, with this activity passed as the listener to call back.
				if (PrefManager.getPreferencesBoolValue(ShopsListActivity.this, "displayMapsWarn", true)) {
					Utils.displayMapsWarningDialog(ShopsListActivity.this, ShopsListActivity.this);
				} else {
					viewOnMap();
				}
			}

		});

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

	}

	@Override
	public void viewOnMap() {
		// Reusing the launching intent carries the shop extras to the map screen.
		Intent intent = getIntent();
		intent.setClass(this, ShopsFragment.getShopsMapActivityClass());
		// Only without a searched address is a flag added: update_location in around-me mode,
		// center_location otherwise.
		if (null == searchedAddress) {
			if (sortByLocation) {
				intent.putExtra("update_location", true);
			} else {
				intent.putExtra("center_location", true);
			}
		}
		startActivity(intent);
		// Finishing replaces the list with the map rather than stacking it.
		finish();
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
	}

	@Override
	protected void onResume() {

		super.onResume();

		MyOrangeApplication.activityResumed(this);
		MyLog.i(TAG, "onResume");

		// Extras are read on every resume, so coming back from another screen rebuilds and
		// re-sorts the list from the intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Utils.debugExtras(TAG, extras);
			// isShopAroundMe
			sortByLocation = extras.getBoolean("around_me_case");
			MyLog.i(TAG, "AROUND ME=" + sortByLocation);
			stores = extras.getParcelableArrayList("shoplist");
			sections = extras.getParcelableArrayList("shoplist_with _sections");
			searchedAddress = extras.getParcelable("searched_items_list");
		}

		if (sortByLocation) {
			setListAdapter(storeAdapter);
		} else {
			setListAdapter(sectionAdapter);
		}

		// With no searched address, sorting waits for onLocationChanged. With an address, its
		// first two address lines fill the header and the stores are sorted against its
		// coordinates at once.
		if (sortByLocation == true) {
			// initialize location manager
			locManager = new MyLocationManager(this);
			if (searchedAddress == null) {
				// fetch location only if address to search is null
				locManager.updateLocation();
			} else {
				findViewById(R.id.shops_list_header).setVisibility(View.VISIBLE);

				String addr = searchedAddress.getAddressLine(0);
				String country = searchedAddress.getAddressLine(1);
				((TextView) findViewById(R.id.shops_near_location)).setText(addr + ", " + country);

				sortStoresByDistance((float) searchedAddress.getLatitude(), (float) searchedAddress.getLongitude());
			}
		} else {
			setData();
		}
		sendStats();
	}

	/**
	 * send stats
	 */
	private void sendStats() {
		if (sortByLocation) {
			StatisticsManager.getInstance(ShopsListActivity.this).sendViewEvent(this, "shops_aroundme_view");
		} else {
			StatisticsManager.getInstance(ShopsListActivity.this).sendViewEvent(this, "shops_all_view");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);
		if (sortByLocation) {
			// Stops the updates that onResume may have started, so no callback arrives while the
			// activity is paused.
			locManager.removeUpdates();
			locManager.removeListener();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// In section mode, an item that is not a Store throws ClassCastException, currentStore
		// stays null and the click does nothing.
		BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
		Store currentStore = null;
		try {
			currentStore = (Store) adapter.getItem(position);
		} catch (ClassCastException e) {
		}

		if (currentStore != null) {
			Intent intent = getIntent();
			intent.setClass(this, ShopDetailActivity.class);
			intent.putExtra("current_store", currentStore);
			startActivity(intent);

			Utils.overridePendingTransitionLaunch(this);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			ShopsListActivity.this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Data (stores list) has been set, notified to adapter
	 */
	private void setData() {
		MyLog.d(TAG, "setData");
		// In around-me mode the map button appears only when at least one store remains and maps
		// are allowed.
		if (sortByLocation) {
			storeAdapter.setData(stores);
			viewLoader.setData(stores);

			if (stores != null && !stores.isEmpty() && !NetworkUtils.isInRoaming(this) && !ConfigManager.getInstance(this).isMapsDisabled()) {
				findViewById(R.id.mapButton).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.mapButton).setVisibility(View.GONE);
			}

		} else {
			sectionAdapter.setData(sections);
			viewLoader.setData(sections);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sort stores by distances to the passed location
	 * also removes stores with empty latlon
	 * 
	 * @param lat
	 * @param lon
	 */
	private void sortStoresByDistance(final float lat, final float lon) {

		// check lat lon not empty, compute distance
		for (int i = stores.size() - 1; i >= 0; i--) {

			// The loop runs backwards so that stores.remove(i) never shifts entries not yet
			// visited.
			Store currentStore = stores.get(i);

			if (TextUtils.isEmpty(currentStore.latitude) || TextUtils.isEmpty(currentStore.longitude)) {
				stores.remove(i);
			} else {
				// If parsing fails, the store is dropped like a store without coordinates.
				float lati = 0;
				float loni = 0;
				try {
					lati = (float) currentStore.getLatitude();
					loni = (float) currentStore.getLongitude();
				} catch (NumberFormatException e) {
					Log.e(TAG,
							"Error when parsing location lon=" + currentStore.longitude + " lat=" + currentStore.latitude + " exception ["
									+ e.getClass() + "] " + e.getMessage());
					stores.remove(i);
					continue;
				}
				// The distance is stored on the store so the comparator below can order by it.
				currentStore.distance = Utils.gps2s(lati, loni, lat, lon);
			}
		}

		// sort

		Collections.sort(stores, new Comparator<Store>() {

			@Override
			public int compare(Store store1, Store store2) {
				// sort by distance
				int res = 1;
				// Sorts by ascending distance: for distances 2.5 and 4.0 it returns -1, for equal
				// distances 0, otherwise 1.
				if (store1.distance < store2.distance) {
					res = -1;
				} else if (store1.distance == store2.distance) {
					res = 0;
				}

				return res;
			}

		});

		// Pushes the filtered, sorted list to the adapter and the loader, which also updates the
		// map button.
		setData();

	}

	/**
	 * called when the location has been found
	 */
	@Override
	public void onLocationChanged(float lat, float lon) {
		// Each fix re-sorts the current stores list, whose entries without usable coordinates were
		// already dropped on an earlier pass.
		sortStoresByDistance(lat, lon);
	}

	/**
	 * Back to shops list if we cannot find the location
	 */
	@Override
	public void onLocalizationTimeOut() {
		// If no location is found in time, the screen is left instead of showing an unsorted list.
		onBackPressed();
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}
}
