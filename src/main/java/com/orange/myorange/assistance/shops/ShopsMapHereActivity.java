package com.orange.myorange.assistance.shops;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nokia.android.gms.maps.CameraUpdate;
import com.nokia.android.gms.maps.CameraUpdateFactory;
import com.nokia.android.gms.maps.GoogleMap;
import com.nokia.android.gms.maps.GoogleMapOptions;
import com.nokia.android.gms.maps.SupportMapFragment;
import com.nokia.android.gms.maps.model.BitmapDescriptorFactory;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;
import com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapConfiguration;
import com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapFragment;
import com.orange.soft.d4m.hereclusteredmaplib.IPoiRequestListener;
import com.orange.soft.d4m.hereclusteredmaplib.IPoiRequester;
import com.orange.soft.d4m.hereclustererlib.Cluster;
import com.orange.soft.d4m.hereclustererlib.Clusterer;

import java.util.ArrayList;
import java.util.List;

public class ShopsMapHereActivity extends AbstractOverflowMenuActivity
 implements MyLocationManager.LocationChanged, IPoiRequester {

	private View mapButton;

	/**
	 * May be null if the map could not be obtained.
	 */
    private GoogleMap mMap;

    private ClusteredMapFragment mClusteredMap ;

	private boolean flipAnimation;

	private MyLocationManager locManager;

	private ArrayList<Store> stores = new ArrayList<>();

	/**
	 * This field is static, so it is shared by all instances and overwritten from the config on
	 * each onCreate.
	 */
	private static int  defaultZoom;
	private Button myLocButton;

	private Paint mClusterTextPaint;

	private final Handler mHandler = new Handler();

	/**
	 * True while the delayed location request posted in onResume has not run yet.
	 */
	private boolean mLocationUpdatePending = false;

	private boolean  hideButton = false;

	/**
	 * Kept for the anonymous listeners, where `this` would refer to the listener rather than the
	 * activity.
	 */
	private final ShopsMapHereActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "ShopsMapActivity";

		//for Language UX
		Utils.switchToUserLocale(this);

		setContentView(R.layout.assistance_shops_mapv2);

		setTitle(ConfigManager.getInstance(this).getMenuLabel("shops"));


		// Update Location
		myLocButton = (Button) findViewById(R.id.center_button); // mandatory for map that do not support 'My Location' button
		myLocButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateLocation();

			}
		});

		mapButton = findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same intent is reused so that the list screen gets the current extras. This
				// screen finishes so the list and map screens do not pile up on the back stack.
				Intent i = getIntent();
				i.setClass(ShopsMapHereActivity.this, ShopsListActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.grow_from_middle,
						R.anim.shrink_from_middle);

			}
		});

		//Sherlock
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_home_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		defaultZoom = ConfigManager.getInstance(this).getDefaultMapZoom();

		// This static flag picks the map backend, and setUpMapIfNeeded, onResume,
		// store2OverlayConverter and onLocationChanged all branch on it. It is read again on every
		// resume, so it must be set here, before onResume runs, and stay unchanged for the
		// activity's lifetime.
		ClusteredMapConfiguration.sIsClusteringEnabled = ConfigManager.getInstance(this).getMapClustering();

		if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
			// HERE Clustering SDK part ----------------------------------------------------------------------------------------
			ClusteredMapConfiguration.sNbPoiInCLusterForZoomin = 2; // ie clicking a cluster of 2 markers zooms in

			// Set paintObject for cluster drawing (paint here)
			mClusterTextPaint = new Paint();
			mClusterTextPaint.setAntiAlias(true);
			mClusterTextPaint.setTextAlign(Paint.Align.CENTER);
			mClusterTextPaint.setTypeface(Typeface.DEFAULT);

			mClusterTextPaint.setColor(Color.BLACK);

			final float scale = this.getResources().getDisplayMetrics().density;
			// The text size is 12 dp converted to pixels, so a density of 2.0 gives 24 px.
			mClusterTextPaint.setTextSize(12 * scale);


			FragmentManager fm = getSupportFragmentManager();
			// After a recreation the fragment manager already holds the map fragment, so a new one
			// is created only when none is found. This keeps a second map from being stacked in
			// R.id.map.
			mClusteredMap = (ClusteredMapFragment) fm.findFragmentById(R.id.map);
			if (mClusteredMap == null) {
				final GoogleMapOptions mapOptions = new GoogleMapOptions().compassEnabled(true).rotateGesturesEnabled(true).tiltGesturesEnabled(true);

				mClusteredMap = ClusteredMapFragment.createNewInstance(mapOptions);

				final FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.map, mClusteredMap);
				fragmentTransaction.commit();

			}
			// End of HERE Clustering SDK part ----------------------------------------------------------------------------------------
		} else {
			// google map part ----------------------------------------------------------------------------------------
			// A SupportMapFragment is attached to this FragmentActivity.
			FragmentManager fm = getSupportFragmentManager();
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			if (mapFrag == null){
				mapFrag = SupportMapFragment.newInstance();

				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.map, mapFrag);
				fragmentTransaction.commit();

			}
		}

		// setUpMapIfNeeded() called in onResume
	}

	public void checkGooglePlayServicesAvailability() {
	}


	/**
	 * Uses mClusterTextPaint, which is created only when clustering is enabled. It is called only
	 * from the cluster painting listener.
	 */
	private Bitmap getClusteredLabel(final Integer number, final Context aContext) {
		// get the graphics context
		Resources resources = aContext.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.poi_map_cluster);

		// make a modifiable bitmap out of that loaded resource.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		int gap = (int) aContext.getResources().getDimension(R.dimen.shop_poi_vertical_lag);

		// draw the number on the  bitmap/drawing
		Canvas canvas = new Canvas(bitmap);
		// drawText takes the text baseline as y, so adding a quarter of the text size moves the
		// digits down toward the visual centre. For a 96 px high icon, 24 px text and a gap of 0,
		// the baseline is at 48 + 6 = 54. The x value is the centre because the paint uses
		// Align.CENTER.
		canvas.drawText(number.toString(), bitmap.getWidth() / 2 , bitmap.getHeight() / 2 + mClusterTextPaint.getTextSize() / 4 - gap, mClusterTextPaint);

		// output the new image
		return bitmap;
	}

	/**
	 * Obtains the map on first call and sets up its adapters and listeners,
	 * either through the HERE clustered map fragment or directly on the map.
	 */
	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {

			if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
				// getMap may return null while the map is not ready. mMap then stays null and the
				// whole setup is retried on the next onResume.
				mMap = mClusteredMap.getMap();
			} else {
				// Try to obtain the map from the SupportMapFragment.
				mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
			}

		    // Check if we were successful in obtaining the map.
	        if (mMap != null) {
	    		MyLog.i(TAG, "Map is ready");

		    	// Create the clustered map and set the cluster view (generator for clusters) to use
				if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
					// From here the library pulls its POIs through requestPoiForBounds, not
					// through store2OverlayConverter.
					mClusteredMap.setPoiRequester(this);

					mClusteredMap
							.setOnPaintingClusterableMarkerListener(new Clusterer.OnPaintingClusterableMarkerListener() {

								@Override
								public MarkerOptions onCreateMarkerOptions(
										final IClusterablePOI aPOI) {
									return getMarker((Store) aPOI);
								}

								@Override
								public void onMarkerCreated(
										final Marker aMarker,
										final IClusterablePOI aClusterablePOI) {

								}
							});

					/**
					 * HERE listener on cluster type is {@link com.orange.soft.d4m.hereclustererlib.Cluster}
 					 */
					mClusteredMap
							.setOnPaintingClusterListener(new Clusterer.OnPaintingClusterListener() {

								@Override
								public MarkerOptions onCreateClusterMarkerOptions(
										final Cluster cluster) {
									return new MarkerOptions()
											.position(cluster.getCenter())
											.icon(BitmapDescriptorFactory
													.fromBitmap(getClusteredLabel(cluster.getWeight(), self)));

								}

								@Override
								public void onMarkerCreated(
										final Marker aMarker,
										final Cluster aCluster) {
								}
							});

					// Custom info bubble
					mClusteredMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
					// Handle click on info windows
					mClusteredMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

						@Override
						public void onInfoWindowClick(Marker marker) {
							Intent i = getIntent();
							i.setClass(ShopsMapHereActivity.this, ShopDetailActivity.class);
							Store store = null;
							// Get corresponding POI from marker
							List<IClusterablePOI> clusterPOIs = mClusteredMap.getClusterer().getPoiList(marker);
							// Only a marker standing for exactly one POI resolves to a store. A
							// cluster marker returns several POIs and falls through to the error
							// log.
							if ((clusterPOIs != null) && (clusterPOIs.size() == 1)) {
								store = (Store) clusterPOIs.get(0);
							}
							if (store != null) {
								// In the search case (hide_button) the bubble click returns to the
								// previous screen instead of opening the details.
								if (hideButton) {
									// search case : get back to previous activity
									onBackPressed();
								} else {
									// default case : open ShopDetailAcitivity
									i.putExtra("current_store", store);
									startActivity(i);
								}
							}
							else{
								Log.e(TAG, "No store found, should not happen");
							}

						}
					});


				} else {
			        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());


					// Handle click on markers with Google maps
					mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker aClickedMarker) {
							Store clickedStore = getStoreFromMarker(aClickedMarker);
							// Returning true consumes the click, so markers that map to no store
							// (such as the blue location marker) show no info window. Returning
							// false for store pins keeps the default behaviour of opening their
							// bubble.
							return clickedStore == null;
						}
					});


				 	/**
				 	 * Google listener on info window click
				 	 */
					mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

						@Override
						public void onInfoWindowClick(Marker marker) {
							Intent i = getIntent();
							i.setClass(ShopsMapHereActivity.this, ShopDetailActivity.class);
							// Get corresponding POI from marker
							Store store = getStoreFromMarker(marker);
							if (store != null) {
								// Same search-case rule as the clustered path: go back instead of
								// opening the details.
								if (hideButton) {
									// search case : get back to previous activity
									onBackPressed();
								} else {
									// default case : open ShopDetailAcitivity
									i.putExtra("current_store", store);
									startActivity(i);
								}
							}
							else{
								Log.e(TAG, "No store found, should not happen");
							}
						}
					});

				}

	        }
	    }
	}

	private Store getStoreFromMarker(final Marker aMarker) {
		// retrieve store from list (O(n) operation but should be ok)
		Store currentStore = null;
		for (Store store : stores) {
			if (store.markerId.equalsIgnoreCase(aMarker.getId())) {
				currentStore = store;
				break;
			}
		}
		return currentStore;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MyLog.i(TAG, "onNewIntent");
		// Replaces the intent so that the onResume that follows reads the new extras.
		this.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		MyOrangeApplication.activityResumed(this);

		// The map must be obtained before the extras are handled, because every camera move below
		// is skipped while mMap is null.
		setUpMapIfNeeded();

		// A fresh location manager is made on each resume. onPause removes its updates and
		// listener.
		locManager = new MyLocationManager(this);

		// handle location update and current store
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
			flipAnimation = extras.getBoolean("flip_animation", flipAnimation);

        	Utils.debugExtras(TAG, extras);
			hideButton = extras.getBoolean("hide_button", hideButton);
			if (hideButton) {
				// search case : hide the list button
				mapButton.setVisibility(View.GONE);
			} else {
				mapButton.setVisibility(View.VISIBLE);
			}

			final Address searchedPosition = extras.getParcelable("searched_items_list");
			if (searchedPosition != null && mMap != null) {
				// center the map on the searched position
				Toast.makeText(this, getString(R.string.shops_pointing_to,searchedPosition.getLocality()), Toast.LENGTH_LONG).show();
				if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
					// The current coordinates are set before zoomIn, so the library sees the
					// searched point as the current position.
					ClusteredMapConfiguration.sCurrentCoordinates = new LatLng(searchedPosition.getLatitude(), searchedPosition.getLongitude());

					// HERE Clustering SDK part ----------------------------------------------------------------------------------------
					mClusteredMap.zoomIn(new IClusterablePOI() {

						@Override
						public double getLongitude() {
							return searchedPosition.getLongitude();
						}

						@Override
						public double getLatitude() {
							return searchedPosition.getLatitude();
						}
					});

				} else {
					// Google map part ----------------------------------------------------------------------------------------
					final LatLng storeLatLng = new LatLng(
							searchedPosition.getLatitude(),
							searchedPosition.getLongitude());
					CameraUpdate update = CameraUpdateFactory
							.newLatLngZoom(storeLatLng, defaultZoom);
					mMap.animateCamera(update);
				}
			}
			// The store list is replaced from the intent on every resume. The markers built from
			// it are recreated below by store2OverlayConverter.
			stores = extras.getParcelableArrayList("shoplist");

			boolean updateLocation = extras.getBoolean("update_location") || mLocationUpdatePending;

			boolean searchCase = extras.getBoolean("search_case");
			// The searched position is kept only in the search case, so it is re-applied on later
			// resumes only there.
			if (!searchCase) {
				// not a search: drop the searched position so it is not applied again on next resume
				getIntent().removeExtra("searched_items_list");
			}

			// consume the one-shot extras
			getIntent().removeExtra("update_location");
			getIntent().removeExtra("hide_button");
			getIntent().removeExtra("flip_animation");


			if (extras.getBoolean("center_location", false)) {
				// center map to configured city only
				ConfigManager config = ConfigManager.getInstance(this);
				LatLng storeLatLng = new LatLng(
						config.getDefaultMapCenterLatitude(),
						config.getDefaultMapCenterLongitude());

				if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
					ClusteredMapConfiguration.sCurrentCoordinates = storeLatLng;
				}

				// Animate the camera to the configured center
				if ( mMap != null ) {
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom( storeLatLng, defaultZoom);
					mMap.animateCamera(update);
				}

			}

			if (updateLocation) {
				// Runs 1200 ms after resume and only resets the zoom. Centering on the fix is left
				// to onLocationChanged.
				mLocationUpdatePending = true;
				mHandler.postDelayed(new Runnable() {
					public void run() {

						mLocationUpdatePending = false;
						updateLocation();

						// Animate the camera to the default zoom
						if ( mMap != null ) {
							CameraUpdate update = CameraUpdateFactory.zoomTo(defaultZoom);
							mMap.animateCamera(update);
						}
					}
				}, 1200);
			}

			final Store current = extras
					.getParcelable("current_store");


			// When a location update is requested, centering on the store is skipped because the
			// location fix will move the camera.
			if (current != null && !updateLocation) {
				// center store case and not wait for update location
				if ( mMap != null ) {
					if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
						// HERE Clustering SDK part ----------------------------------------------------------------------------------------
						ClusteredMapConfiguration.sCurrentCoordinates = new LatLng(current.getLatitude(), current.getLongitude());
						// Mainly need for recentering map
						mClusteredMap.zoomIn(current);
					} else {
						// Google map part ----------------------------------------------------------------------------------------
						// store zoom
						CameraUpdate update = CameraUpdateFactory
								.newLatLngZoom(getLatLng(current), defaultZoom);
						mMap.animateCamera(update);
					}

				}
			}

        }


        store2OverlayConverter();

        if ( mMap != null ) {
        	// The clustered map uses the built-in my-location control. The Google map path relies
        	// on the custom button set up in onCreate.
        	if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
				// Enable my location button
				mMap.setMyLocationEnabled(true);
        	} else {
        		// display old pseudo location button
        		myLocButton.setVisibility(View.VISIBLE);
        	}
        }

		sendStats();
	}

	private MarkerOptions getMarker(final Store store) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(getLatLng(store));
		markerOptions.title(store.name);
		markerOptions.snippet(store.address);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.pin));
		return markerOptions;
	}

	private LatLng getLatLng(final Store store) {
		return new LatLng(store.getLatitude(), store.getLongitude());
	}

	private void sendStats() {
		StatisticsManager.getInstance(this).sendViewEvent(this, "shops_map_view");
	}


	private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			MyLog.i(TAG, "getInfoContents");
			// Getting view from the layout file mapsv2_bubble
			View v = LayoutInflater.from(ShopsMapHereActivity.this)
					.inflate(R.layout.mapsv2_bubble, null);

			((TextView) v.findViewById(R.id.title)).setText(marker
					.getTitle());

			((TextView) v.findViewById(R.id.address)).setText(marker
					.getSnippet());

			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			MyLog.i(TAG, "getInfoWindow");
			// Use the default window frame with the contents from getInfoContents
			return null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	private void store2OverlayConverter() {
		if (mMap != null) {
			// This clears every marker, including the blue location marker, so onLocationChanged
			// redraws the pins first and then adds its own marker on top.
			mMap.clear();

			// not clustered case : set pin manually at creation
			if (ClusteredMapConfiguration.sIsClusteringEnabled) {
				// HERE Clustering case : all data will be added through IPoiRequester interface
			} else {

				for (Store store : stores) {
					String latitude = store.latitude;
					String longitude = store.longitude;
					// Stores with an empty latitude or longitude get no pin. requestPoiForBounds
					// applies the same filter.
					if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
							Marker marker = mMap.addMarker(getMarker(store));
							// The marker id is stored on the store so that getStoreFromMarker can
							// map a clicked marker back to its store. Without this, clicks on
							// unclustered pins resolve to nothing.
							store.markerId = marker.getId();
					}

				}

			}
		}
	}

	@Override
	public void onLocalizationTimeOut() {

	}


	private void updateLocation() {
		MyLog.i(TAG, "updateLocation");
		locManager.updateLocation();
	}


	@Override
	protected void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);
		mHandler.removeCallbacksAndMessages(null);

		if (locManager != null) {
			locManager.removeUpdates();
			locManager.removeListener();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is applied only when the opener asked for the flip animation,
		// matching the one used by the map/list switch.
		if (flipAnimation) {
			overridePendingTransition(R.anim.grow_from_middle,
					R.anim.shrink_from_middle);
		}
	}

	@Override
	public void onLocationChanged(float latitude, float longitude) {
		Log.i(TAG, "onLocationChanged");
		LatLng latLng = new LatLng(latitude, longitude);
		if ( ClusteredMapConfiguration.sIsClusteringEnabled ) {
			 ClusteredMapConfiguration.sCurrentCoordinates = latLng;
		 }
		store2OverlayConverter();
		if (mMap == null) {
			return;
		}
		MarkerOptions mkr = new MarkerOptions();
		mkr.position(latLng);
		mkr.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_location));
		mMap.addMarker(mkr);

		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom);
		mMap.animateCamera(update);
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}


	// ---------------------------------- <ShopLoader> HERE Clustering Part ----------------------------------


	/**
	 * Implement the interface in order to give POI list by bounds to the library
	 * @param aVisibleBounds bounds for the physical visible part of the map
	 * @param aListener the listener. Don't forget to call aListener.updatePoiList()
	 * with the list of POI in aVisibleBounds
	 */
	@Override
	public void requestPoiForBounds(final LatLngBounds aVisibleBounds,
			final IPoiRequestListener aListener) {
		// The library calls this for each visible area. Only stores with both coordinates set and
		// inside the bounds are passed, and the listener is always called, with an empty list if
		// nothing matches.
		ArrayList<IClusterablePOI> visiblePoiList = new ArrayList<IClusterablePOI>();
		for (Store poi : stores) {
			if (!TextUtils.isEmpty(poi.latitude) && !TextUtils.isEmpty(poi.longitude)) {
				if (aVisibleBounds.contains(new LatLng(poi.getLatitude(), poi.getLongitude()))) {
					visiblePoiList.add(poi);
				}
			}
		}
		aListener.updatePoiList(visiblePoiList);

	}

	// ---------------------------------- </ShopLoader> ----------------------------------

}
