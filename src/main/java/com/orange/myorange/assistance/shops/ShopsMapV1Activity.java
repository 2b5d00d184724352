/*
 * Shows the shops passed in the launching intent as pins on a map, plus a marker at the device
 * location reported by MyLocationManager. onCreate wires the buttons, action bar and overlays.
 * onResume rereads the intent extras each time (hide button, searched address, shop list,
 * centering requests, current store), rebuilds the pins and may post a delayed location request,
 * which onPause cancels along with location updates. Tapping a balloon looks the shop up by name
 * and opens its detail screen, or returns to the caller when the list button is hidden. The same
 * intent is forwarded to the list and detail screens, so onResume strips extras that must not
 * carry over.
 */
package com.orange.myorange.assistance.shops;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.assistance.shops.ui.BalloonTapListener;
import com.orange.myorange.assistance.shops.ui.BubbleOverlayItem;
import com.orange.myorange.statistics.StatisticsEvents;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuMapActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopsMapV1Activity extends AbstractOverflowMenuMapActivity implements MyLocationManager.LocationChanged,
BalloonTapListener {

	
	private MapController mapController;
	private MapView mapView;
	private View mapButton;
	private List<Overlay> mapOverlays;
	/**
	 * Static, so it is shared by every instance; it is read from the configuration in onCreate and
	 * reused for each recentering.
	 */
	private static int defaultZoom;
	private BubbleOverlayItem itemizedoverlay;
	private CurrentLocationOverlay currentLocationOverlay;
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Handed to the bubble overlay in onCreate, then cleared and refilled on each resume.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	/**
	 * Stays null until the first onLocationChanged, so before a fix the center button only
	 * requests a location.
	 */
	private GeoPoint currentLocation = null;
	private boolean hideButton=false;
	private boolean flipAnimation;
	private MyLocationManager locManager; 
	/**
	 * True while the delayed location request posted in onResume has not run yet.
	 */
	private boolean mLocationUpdatePending = false;
	/**
	 * Posted one second after resume; it clears the pending flag first, so a run that completes is
	 * not repeated by the next onResume.
	 */
	private final Runnable mLocationUpdate = new Runnable() {

		@Override
		public void run() {
			mLocationUpdatePending = false;
			updateLocation();
			mapController.setZoom(defaultZoom);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = "ShopsMapActivity";
		
		Utils.switchToUserLocale(this);
		
		// actionbar config
		setTitle(ConfigManager.getInstance(this).getMenuLabel("shops"));
		
		setContentView(R.layout.assistance_shops_mapv1);
		
		Button loc_button = (Button) findViewById(R.id.center_button);
		loc_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recenter at once on the last known fix, then ask for a fresh one, which moves
				// the map again when it arrives.
				if(currentLocation!=null){		
					mapController.animateTo(currentLocation);				
					mapController.setZoom(defaultZoom);
				}
				
				// update with real location
				updateLocation();
			}
		});
		
		mapButton = findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// go to list
				Intent intent = getIntent();
				intent.setClass(ShopsMapV1Activity.this, ShopsListActivity.class);
				startActivity(intent);
				// no need to keep this activity in the stack			
				finish();
				ShopsMapV1Activity.this.overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
			}
		});
		
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		
		
		defaultZoom = ConfigManager.getInstance(this).getDefaultMapZoom();
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		
		mapOverlays = mapView.getOverlays();
		  
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin);
		// This activity is passed as the listener, so balloon taps come back to onBalloonTap.
		itemizedoverlay = new BubbleOverlayItem(drawable, mapView, mOverlays, this);
		
		Drawable d = getResources().getDrawable(R.drawable.blue_location); 
		currentLocationOverlay = new CurrentLocationOverlay(d);
	}
	
	/**
	 * Keeps the latest intent so that its extras are read in onResume
	 */
	@Override
	public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    MyLog.i(TAG,"onNewIntent");
	    setIntent(intent);
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyOrangeApplication.activityResumed(this);
		
		// A new manager is made on each resume, because onPause removes the updates and listener
		// of the previous one.
		locManager = new MyLocationManager(this); 
		
		Intent intent = getIntent(); 
		
		// read status of hideButton or not
		Bundle extras = intent.getExtras();
		// Without extras nothing below runs, and the pins are rebuilt from the shops already held.
		if(extras!=null)
		{
			// whether to play the flip animation when going back
			flipAnimation = extras.getBoolean("flip_animation", flipAnimation);
			
			// dump extras
			Utils.debugExtras(TAG, extras);
			
			// display or not the button 
			hideButton = extras.getBoolean("hide_button", hideButton);
			if(hideButton)
				mapButton.setVisibility(View.GONE);
			else
				mapButton.setVisibility(View.VISIBLE);
			
			// display an optional toast if the location has been found for a postal code
			Address loc = extras.getParcelable("searched_items_list");
			if(loc!=null)
			{
				Toast.makeText(this, getString(R.string.shops_pointing_to, loc.getLocality()),Toast.LENGTH_LONG).show();
				// Degrees become microdegrees, e.g. a longitude of 2.35 gives 2350000.
				GeoPoint point = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
					
				mapController.animateTo(point);				
				mapController.setZoom(defaultZoom);			
			}
			// Replaces the shops held so far with the list carried in the intent.
			stores = extras.getParcelableArrayList("shoplist");

			// A delayed update that onPause cancelled before it ran is requested again here.
			boolean updateLocation = extras.getBoolean("update_location") || mLocationUpdatePending;
			boolean searchCase = extras.getBoolean("search_case");			

			// all these extra params should be removed from Intent
			if(!searchCase)
				getIntent().removeExtra("searched_items_list");
			intent.removeExtra("update_location");
			intent.removeExtra("hide_button");
			intent.removeExtra("flip_animation");
			
			// center on the configured default map center
			if(extras.getBoolean("center_location",false))
			{
				ConfigManager  configManager= ConfigManager.getInstance(this);
				GeoPoint point = new GeoPoint((int) (configManager.getDefaultMapCenterLatitude()*1E6), (int) (configManager.getDefaultMapCenterLongitude()*1E6));
				mapController.animateTo(point);				
				mapController.setZoom(defaultZoom);
			}

			if(updateLocation){
				// wait before updating
				mLocationUpdatePending = true;
				// Cancelled in onPause if the activity leaves before the second elapses.
				mapView.postDelayed(mLocationUpdate, 1000);
			}

			Store theStore = extras.getParcelable("current_store");
			
			// Centering on the store is skipped when a location update is coming, since the fix
			// would move the map anyway.
			if(theStore!=null && !updateLocation){
				// center map on the store if available
				if(TextUtils.isEmpty(theStore.latitude) || TextUtils.isEmpty(theStore.longitude)){
					// location has empty coordinates
					// don't do anything
				}
				else{
					GeoPoint point = getGeoPoint(theStore);
					mapController.animateTo(point);				
					mapController.setZoom(defaultZoom);
				}
			}

		}

		store2OverlayConverter();
		
		MyLog.i(TAG,"onResume");	
		
		sendStats();
		
	}

	/**
	 * Returns null when either coordinate string is empty; otherwise it parses both and converts
	 * them to microdegrees.
	 */
	private GeoPoint getGeoPoint(Store theStore) {
		if(TextUtils.isEmpty(theStore.latitude) || TextUtils.isEmpty(theStore.longitude)){
			// location has empty coordinates
			// don't do anything
			return null;
		}
		else{
			float lat=0, lon=0;
			try {
				lat = (float) theStore.getLatitude();
				lon = (float) theStore.getLongitude();
			}
			catch(NumberFormatException e) {
				Log.e(TAG, "Error when parsing location lon=" + theStore.longitude+" lat=" + theStore.latitude + " exception "  +
						"["+e.getClass()+"] " +e.getMessage());
			}				

			// If parsing failed, both stay 0 and the point lands at 0,0. Degrees become
			// microdegrees, e.g. 48.8566 gives 48856600.
			lat*=1E6;
			lon*=1E6;
			
			return new GeoPoint((int) lat, (int) lon);
		}
	}
	
	/**
	 * Builds an overlay item placed at the store's coordinates
	 * @param theStore
	 * @return OverlayItem with the store's name and address
	 */
	public OverlayItem getOverlayItem(Store theStore){
		
		// The point is null for a store without coordinates; store2OverlayConverter only calls
		// this for stores that have both.
		return new OverlayItem(getGeoPoint(theStore), theStore.name, theStore.address);
	}

	private void sendStats() {
		StatisticsEvents sm = StatisticsManager.getInstance(this);
		sm.sendViewEvent(this, "shops_map_view");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// The home icon behaves like back, so the flip animation rule in onBackPressed also
		// applies.
		if(item.getItemId()==android.R.id.home){
			MyLog.d(TAG, "Home...");
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBalloonTap(int index, OverlayItem item) {
		
		Intent intent = getIntent();
		intent.setClass(this, ShopDetailActivity.class);
		
		// get store
		String name = item.getTitle();
		
		Store theStore = null; 
		// Shops are matched on the balloon title, ignoring case; with duplicate names the first
		// one in the list is used.
		for(Store shop: stores){
			if(shop.name.equalsIgnoreCase(name)){
				// if you find it
				theStore=shop;
				break;
			}				
		}
		
		if(theStore!=null){
			// When hidden, tapping never opens details and only leaves this screen.
			if(hideButton){
				// in hidebutton mode the map is only a preview
				// we will return to caller 
				onBackPressed();
			}else{
				 
				// The forwarded intent still holds the remaining extras, such as the shop list,
				// along with the chosen store.
				intent.putExtra("current_store", theStore);		
				
				startActivity(intent);
				Utils.overridePendingTransitionLaunch(this);
			}
		}else{
			MyLog.e(TAG, "No store found, should not happen");
		}
	}
	
	private void store2OverlayConverter(){
		// The pins of an earlier resume are dropped, so each store keeps one pin.
		mOverlays.clear();
		// fill overlay list
		for(Store shop: stores){
			
			boolean latIsNull = TextUtils.isEmpty(shop.latitude);
			boolean lonIsNull = TextUtils.isEmpty(shop.longitude);
			
			if(!latIsNull && !lonIsNull )
				itemizedoverlay.addOverlay(getOverlayItem(shop));
		}
		
		// Each resume runs this again, and the check keeps the overlay from being added to the map
		// twice.
		if(!mapOverlays.contains(itemizedoverlay))
			mapOverlays.add(itemizedoverlay);
	}
	
	private void updateLocation(){
		MyLog.i(TAG,"updateLocation");
		
		// get location 
		locManager.updateLocation();
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		
		MyOrangeApplication.activityPaused(this);
		// The pending flag is left as it is, so a request cancelled here is posted again by the
		// next onResume that finds extras.
		mapView.removeCallbacks(mLocationUpdate);
		
		if(locManager!=null){
			locManager.removeUpdates();
			locManager.removeListener();
		}
			
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// flip animation needs to be restored
		if(flipAnimation)
			overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
	@Override
	public void onLocalizationTimeOut() {
		
	}
	@Override
	public void onLocationChanged(float lati, float longi) {
		MyLog.i(TAG, "onLocationChanged");
		// Float degrees become integer microdegrees, the unit GeoPoint takes.
		currentLocation  = new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6));
		
		currentLocationOverlay.addOverlay(currentLocation);
		// Only the first fix adds the marker overlay to the map; later fixes reuse it.
		if(!mapOverlays.contains(currentLocationOverlay))
			mapOverlays.add(currentLocationOverlay);
		mapController.animateTo(currentLocation);
		
	}
	@Override
	public String getOverflowMenuCode() {
		// An empty code is returned for the overflow menu.
		return "";
	}
}
