/*
 * Shows a list of stores on a Google map, either as plain pin markers or through a clustering map
 * fragment, depending on a configuration flag. onCreate installs one of the two map fragments.
 * onResume obtains the map, wires marker and info-window handlers, reads intent extras (store
 * list, searched address, current store, centering and location flags) to move the camera, and
 * then draws the markers. Without clustering, markers are added directly and each store keeps its
 * marker id so clicks can be traced back to it; with clustering, the fragment pulls stores for the
 * visible area through requestPoiForBounds and paints clusters as count bitmaps. Location fixes
 * from MyLocationManager redraw the stores and add a position marker; the clustering settings live
 * in static fields of ClusteredMapConfiguration.
 */
package com.orange.myorange.assistance.shops;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.statistics.StatisticsEvents;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;
import com.orange.soft.d4m.clusteredmaplib.ClusteredMapConfiguration;
import com.orange.soft.d4m.clusteredmaplib.ClusteredMapFragment;
import com.orange.soft.d4m.clusteredmaplib.IPoiRequestListener;
import com.orange.soft.d4m.clusteredmaplib.IPoiRequester;
import com.orange.soft.d4m.clustererlib.Cluster;
import com.orange.soft.d4m.clustererlib.Clusterer;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the location listener for MyLocationManager and, in clustered mode, as the POI source
 * the clustered fragment queries whenever the visible area changes.
 */
public class ShopsMapV2Activity extends AbstractOverflowMenuActivity implements MyLocationManager.LocationChanged, IPoiRequester {

	/**
	 * Lets the anonymous listeners below refer to the activity, since a bare this inside them
	 * means the listener object.
	 */
	private final ShopsMapV2Activity self = this;
	private GoogleMap mMap;
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it from the
	 * configuration.
	 */
	private static int defaultZoom;

	private ClusteredMapFragment mClusteredMap;
	private Paint mClusterTextPaint;

	/**
	 * locationButton.
	 */
	private Button myLocButton;
	/**
	 * Switches to the list screen; it is hidden when the intent carries hide_button.
	 */
	private View mapButton;

	/**
	 * Stores shown on the map.
	 */
	private ArrayList<Store> stores = new ArrayList<>();

	/**
	 * locationManager.
	 */
	private MyLocationManager locManager;
	
	/**
	 * Handler to schedule task later.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Need to hide button.
	 */
	private boolean hideButton = false;
	/**
	 * Read from the flip_animation extra; when true, onBackPressed plays the grow/shrink
	 * transition.
	 */
	private boolean flipAnimation;

	/**
	 * True while the delayed location request posted in onResume has not run yet.
	 */
	private boolean mLocationUpdatePending = false;

	/**
	 * sIsClusteringEnabled is set here and decides every later branch (fragment type, map setup,
	 * marker drawing, location button). An existing fragment under R.id.map is looked up first, so
	 * one restored by the system is reused instead of replaced.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "ShopsMapActivity";
		Utils.switchToUserLocale(this);
		setContentView(R.layout.assistance_shops_mapv2);
		setTitle(ConfigManager.getInstance(this).getMenuLabel("shops"));
		myLocButton = (Button) findViewById(R.id.center_button);
		myLocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateLocation();
			}
		});

		mapButton = findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the current intent, so every extra (shoplist, current_store, and so on)
				// travels to the list screen; finish() makes the two views replace each other
				// rather than stack.
				Intent newIntent = getIntent();
				newIntent.setClass(self,ShopsListActivity.class);
				startActivity(newIntent);
				finish();
				overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
			}
		});
		ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_home_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		
		defaultZoom = ConfigManager.getInstance(self).getDefaultMapZoom();

		ClusteredMapConfiguration.sIsClusteringEnabled = ConfigManager.getInstance(self).getMapClustering();

		if(ClusteredMapConfiguration.sIsClusteringEnabled) {
			// clustered
			ClusteredMapConfiguration.sNbPoiInCLusterForZoomin = 2;

			mClusterTextPaint = new Paint();
			mClusterTextPaint.setAntiAlias(true);
			mClusterTextPaint.setTextAlign(Paint.Align.CENTER);
			mClusterTextPaint.setTypeface(Typeface.DEFAULT);
			mClusterTextPaint.setColor(Color.BLACK);

			// Text size is 12 scaled by density, for example 12 * 2.0 = 24 pixels on a 2.0-density
			// screen.
			final float scale = this.getResources().getDisplayMetrics().density;
			// 12 scaled by screen density
			mClusterTextPaint.setTextSize(12 * scale);

			// Get a handle to the Map Fragment
			FragmentManager fm = getSupportFragmentManager();
			mClusteredMap = (ClusteredMapFragment) fm.findFragmentById(R.id.map);

			// Only a fresh start creates the fragment, with compass, rotate and tilt gestures
			// enabled.
			if (mClusteredMap == null) {
				// Google Maps optional parameters
				final GoogleMapOptions lOptions = new GoogleMapOptions();
				lOptions.compassEnabled(true).rotateGesturesEnabled(true).tiltGesturesEnabled(true);

				mClusteredMap = ClusteredMapFragment.createNewInstance(lOptions);

				// Add the Fragment to the map &
				// Commit the transaction
				final FragmentTransaction lTransaction = fm.beginTransaction();
				lTransaction.replace(R.id.map, mClusteredMap);
				lTransaction.commit();
			}
		} else {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            if (mapFrag == null) {
                mapFrag = SupportMapFragment.newInstance();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.map,mapFrag);
                ft.commit();
            }
		}

	}

	/**
	 * Check if google services are available. If not, it prompt user to install them or to
	 * update them.
	 */
	public void checkGooglePlayServicesAvailability() {
		final int lStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The dialog cannot be cancelled with Back or an outside tap, and any dismissal finishes
		// the activity.
		if (lStatusCode != ConnectionResult.SUCCESS) {
			// check status code
			final Dialog lDialog = GooglePlayServicesUtil.getErrorDialog(lStatusCode, this, 1);
			lDialog.setCancelable(false);
			// the dialog is displayed until the user install or update Google Play services
			// if not, he must quit the application
			lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			lDialog.show();
		}
	}

	/**
	 * Decodes the cluster background on each call and copies it to a mutable ARGB_8888 bitmap so a
	 * Canvas can draw on it. The count is centred horizontally by the paint's CENTER alignment;
	 * the baseline sits at mid-height plus a quarter of the text size minus the lag dimension, for
	 * example 60/2 + 24/4 - 4 = 32 on a 60-pixel-high icon with 24-pixel text and a 4-pixel lag.
	 * It uses mClusterTextPaint, which onCreate creates only in clustered mode.
	 */
	private Bitmap getClusteredLabel(final Integer aNumber, Context context) {
		final Resources res = context.getResources();
		Bitmap tmp = BitmapFactory.decodeResource(res, R.drawable.poi_map_cluster);
		tmp = tmp.copy(Bitmap.Config.ARGB_8888, true);

		int lag = (int) context.getResources().getDimension(R.dimen.shop_poi_vertical_lag);
		Canvas canvas = new Canvas(tmp);
		canvas.drawText(aNumber.toString(), tmp.getWidth() / 2, tmp.getHeight() / 2 + mClusterTextPaint.getTextSize() / 4 - lag, mClusterTextPaint);

		return tmp;
	}

	/**
	 * **********************************************************************************************
	 * LIFE CYCLE
	 * **********************************************************************************************
	 */

	private void setUpMapIfNeeded() {

		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the map fragment.
			if (ClusteredMapConfiguration.sIsClusteringEnabled) {
				// getMap() may return null while the map is not ready; in that case no listeners
				// are wired, mMap stays null and the next onResume tries again.
				mMap = mClusteredMap.getMap();
			} else {
                SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mMap = smf.getMap();
            }

			if (mMap != null) {
				MyLog.i(TAG, "Map is ready");

				if (ClusteredMapConfiguration.sIsClusteringEnabled) {
					// From here on the fragment obtains its POIs by calling requestPoiForBounds on
					// this activity.
					mClusteredMap.setPoiRequester(self);

					// display single stores with the pin marker
					mClusteredMap.setOnPaintingClusterableMarkerListener(new Clusterer.OnPaintingClusterableMarkerListener() {
						@Override
						public void onMarkerCreated(final Marker aMarker, final IClusterablePOI aPoi) {
							// nothing to do in this case
						}

						@Override
						public MarkerOptions onCreateMarkerOptions(final IClusterablePOI aPoi) {
							
							// The cast holds for POIs supplied by requestPoiForBounds, which adds
							// only Store objects.
							return getMarker((Store)aPoi);
						}
					});
					// change marker options to display a custom cluster marker icon
					mClusteredMap.setOnPaintingClusterListener(new Clusterer.OnPaintingClusterListener() {

						@Override
						public void onMarkerCreated(final Marker aMarker, final Cluster aCluster) {
						}

						@Override
						public MarkerOptions onCreateClusterMarkerOptions(final Cluster aCluster) {
							
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(aCluster.getCenter());
							// Cluster weight is drawn as the number on the cluster icon.
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getClusteredLabel(aCluster.getWeight(), ShopsMapV2Activity.this.self)));
							return markerOptions;
						}
					});

					mClusteredMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
					
					mClusteredMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						public void onInfoWindowClick(Marker marker) {
							final Intent i = ShopsMapV2Activity.this.getIntent(); 
							i.setClass(self, ShopDetailActivity.class);
							
							
							// Only a marker that resolves to exactly one POI maps to a store;
							// cluster markers return several, so they fall through to the error
							// log.
							List<IClusterablePOI> pois = mClusteredMap.getClusterer().getPoiList(marker);
							Store data = null;
							if (pois != null && pois.size() == 1) {
								data = (Store)pois.get(0);
							}
							
							if (data != null) {
								// When the screen was opened with hide_button, tapping an info
								// window goes back instead of opening the detail screen.
								if(hideButton){
									onBackPressed();
								}else{
									i.putExtra("current_store", data);
									startActivity(i);
								}
							} else {
								Log.e(TAG, "No store found, should not happen");
							}
						}
					});
				} else {
					mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
					
					// Returning true consumes the click, so a marker with no matching store (such
					// as the blue location marker) opens no info window; false keeps the default
					// behaviour of showing the info window.
					mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						public boolean onMarkerClick(Marker marker) {
							final Store data = getStoreFromMarker(marker);
							if (data == null) {
								return true;
							}
							return false;
						}
					});
					
					mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							final Intent i = ShopsMapV2Activity.this.getIntent(); 
							i.setClass(self, ShopDetailActivity.class);
							final Store data = getStoreFromMarker(marker);
							
							if (data != null) {
								if(hideButton){
									onBackPressed();
								}else{
									i.putExtra("current_store", data);
									startActivity(i);
								}
							}else {
								Log.e(TAG, "No store found, should not happen");
							}
						}
						
					});
				}
				
			}
		} else {
			MyLog.i(TAG, "Map already exists");
			if (ClusteredMapConfiguration.sIsClusteringEnabled) {
				// On later resumes the map object already exists and only the clustered fragment
				// is reinitialised.
				mClusteredMap.reinit();
			}
		}
	}

	/**
	 * Linear search over stores by the marker id saved in store2OverlayConverter, compared
	 * case-insensitively; returns null when no store matches.
	 */
	private Store getStoreFromMarker(Marker marker) {
		Store s = null;
		for (Store store : stores) {
			if (store.markerId != null && store.markerId.equalsIgnoreCase(marker.getId())) {
				s =store;
				break;
			}
		}
		return s;
	}

	
	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		MyLog.i(TAG, "onNewIntent");
		// Replacing the intent lets the following onResume read the new extras.
		this.setIntent(intent);
	}

	/**
	 * setUpMapIfNeeded runs first so that mMap is available when the extras move the camera. A new
	 * MyLocationManager is built on each resume because onPause removes the old one's listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
		MyOrangeApplication.activityResumed(this);
		setUpMapIfNeeded();
		locManager = new MyLocationManager(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Passing the current value as the default keeps the previous setting when the extra
			// is absent.
			flipAnimation = extras.getBoolean("flip_animation", flipAnimation);
			Utils.debugExtras(TAG, extras);
			
			hideButton = extras.getBoolean("hide_button", hideButton);
			//Check if button is to hide and finish activity for back
			if(hideButton){
				mapButton.setVisibility(View.GONE);
			}else{
				mapButton.setVisibility(View.VISIBLE);
			}

			// A searched address centres the map on its coordinates and shows a toast naming its
			// locality.
			final Address address = extras.getParcelable("searched_items_list");
			if (address != null && mMap != null) {
				Toast.makeText(this, getString(R.string.shops_pointing_to, address.getLocality()), Toast.LENGTH_LONG).show();
				if(ClusteredMapConfiguration.sIsClusteringEnabled){
					// set to current coords
					ClusteredMapConfiguration.sCurrentCoordinates = new LatLng(address.getLatitude(), address.getLongitude());
					mClusteredMap.zoomIn(new IClusterablePOI() {
						
						@Override
						public double getLongitude() {
							return address.getLongitude();
						}
						
						@Override
						public double getLatitude() {
							return address.getLatitude();
						}
					});

				} else {
					CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(),address.getLongitude()),defaultZoom);
					mMap.animateCamera(center);
				}
				
			}

			// The store list is replaced from the extras on every resume, before the markers are
			// redrawn.
			stores = extras.getParcelableArrayList("shoplist");
			// mLocationUpdatePending carries over a delayed request that onPause cancelled before
			// it ran, so it is posted again on this resume.
			boolean updateLocation = extras.getBoolean("update_location") || mLocationUpdatePending;
			boolean fromSearch = extras.getBoolean("search_case");

			// The searched address is kept only for search results; otherwise it is dropped so a
			// later resume does not recentre on it.
			if (!fromSearch) {
				getIntent().removeExtra("searched_items_list");
			}

			// One-shot flags are removed from the intent so that returning to this screen does not
			// repeat them; the extras bundle read above still holds their values.
			getIntent().removeExtra("update_location");
			getIntent().removeExtra("hide_button");
			getIntent().removeExtra("flip_animation");

			// center_location is not removed, so the camera returns to the configured default
			// centre on every resume while the extra is present.
			if(extras.getBoolean("center_location", false)) {
				MyLog.v(TAG, "Center location to default");
				ConfigManager configManager = ConfigManager.getInstance(this);
				LatLng defaultMapCenterLocation = new LatLng(configManager.getDefaultMapCenterLatitude(),configManager.getDefaultMapCenterLongitude());

				if (ClusteredMapConfiguration.sIsClusteringEnabled) {
					ClusteredMapConfiguration.sCurrentCoordinates = defaultMapCenterLocation;

				}
				if (mMap != null) {
					CameraUpdate center = CameraUpdateFactory.newLatLngZoom(defaultMapCenterLocation,defaultZoom);
					mMap.animateCamera(center);
				}
			}

			if (updateLocation) {
				MyLog.v(TAG, "updateLocation");
	
				mLocationUpdatePending = true;
				// The location request runs 1200 ms later; the runnable clears the pending flag,
				// asks for a fix and zooms to the default level.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLocationUpdatePending = false;
						updateLocation();
						if (mMap != null) {
							CameraUpdate zoom=CameraUpdateFactory.zoomTo(defaultZoom);
							mMap.animateCamera(zoom);
						}
					}
				}, 1200);
			}

			final Store currentStore = extras.getParcelable("current_store");

			// A current store is centred only when no location update is scheduled, since the
			// delayed fix would move the camera anyway.
			if (currentStore != null && !updateLocation) {
				if(!TextUtils.isEmpty(currentStore.latitude) && !TextUtils.isEmpty(currentStore.longitude)){
					if (mMap != null) {
						if (ClusteredMapConfiguration.sIsClusteringEnabled) {
							ClusteredMapConfiguration.sCurrentCoordinates = getLatLng(currentStore);
							mClusteredMap.zoomIn(currentStore);
						} else {
							CameraUpdate center = CameraUpdateFactory.newLatLngZoom(getLatLng(currentStore), defaultZoom);
							mMap.animateCamera(center);
						}
					}
				}

			}
		}


		// Redraws the markers from the store list just read.
		store2OverlayConverter();

		// Check if we were successful in obtaining the map.
		if (mMap != null) {
			// Without clustering the custom centre button is shown; with clustering the map's
			// built-in my-location layer is enabled instead.
			if (!ClusteredMapConfiguration.sIsClusteringEnabled) {
				myLocButton.setVisibility(View.VISIBLE);
			} else {
				mMap.setMyLocationEnabled(true);
			}
		}

		sendStats();
	}

	/**
	 * Title and snippet are later read back by MyInfoWindowAdapter to fill the bubble. The
	 * position is null when a coordinate is empty, so callers pass only stores whose coordinates
	 * have been checked.
	 */
	private MarkerOptions getMarker(final Store aStore) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(getLatLng(aStore));
		markerOptions.title(aStore.name);
		markerOptions.snippet(aStore.address);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
		return markerOptions;
	}
	
	/**
	 * Returns null when either coordinate string is empty; otherwise it builds the point from the
	 * store's numeric getters.
	 */
	private LatLng getLatLng(final Store aStore) {
		LatLng point = null;
		if (!TextUtils.isEmpty(aStore.latitude) && !TextUtils.isEmpty(aStore.longitude)) {
			point = new LatLng(aStore.getLatitude(), aStore.getLongitude());
		}
		return point;
	}

	private void sendStats() {
		StatisticsEvents sm = StatisticsManager.getInstance(this);
		sm.sendViewEvent(this, "shops_map_view"); //$NON-NLS-1$
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * clear() removes every marker, including a previous location marker. In clustered mode
	 * nothing is added here, because the fragment repaints from requestPoiForBounds.
	 */
	private void store2OverlayConverter() {
		if (mMap != null) {
			mMap.clear();
			if (!ClusteredMapConfiguration.sIsClusteringEnabled) {
				for (Store store : stores) {
					String latitude = store.latitude;
					String longitude = store.longitude;

					if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
						MyLog.v("MapDebug", "--> store " + store.name);
						Marker m = mMap.addMarker(getMarker(store));
						// Saved so getStoreFromMarker can map a clicked marker back to its store.
						store.markerId = m.getId();
						MyLog.v("MapDebug","--> markerId " + store.markerId);
					} 
				}
			}
		}
	}

		
	/**
	 * Relies on locManager created in onResume; the fix arrives later through onLocationChanged.
	 */
	private void updateLocation() {
		MyLog.i(TAG, "updateLocation");
		locManager.updateLocation();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);
		// Cancels a pending delayed location request; mLocationUpdatePending stays true so
		// onResume posts it again.
		mHandler.removeCallbacksAndMessages(null);
		//Remove location and listener
		if (locManager != null) {
			locManager.removeUpdates();
			locManager.removeListener();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(flipAnimation){
			overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
		}
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default frame and fills it with the view
	 * from getInfoContents.
	 */
	private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			MyLog.i(TAG, "getInfoContents");
			View v = LayoutInflater.from(ShopsMapV2Activity.this).inflate(R.layout.mapsv2_bubble, null);

			TextView name = (TextView) v.findViewById(R.id.title);
			name.setText(marker.getTitle());

			TextView address = (TextView) v.findViewById(R.id.address);
			address.setText(marker.getSnippet());

			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			MyLog.i(TAG, "getInfoWindow");
			return null;
		}
	}

    /**
     * store2OverlayConverter clears the map before the blue marker is added, so at most one
     * location marker is shown at a time. In clustered mode the point also becomes the shared
     * current coordinates.
     */
    @Override
    public void onLocationChanged(float latitude, float longitude) {
        Log.i(TAG, "onLocationChanged");
        LatLng point = new LatLng(latitude, longitude);
        if (ClusteredMapConfiguration.sIsClusteringEnabled) {
            ClusteredMapConfiguration.sCurrentCoordinates = point;
        }
        store2OverlayConverter();
        MarkerOptions icon = new MarkerOptions();
        icon.position(point);
        icon.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_location));
        if (mMap != null) {
            mMap.addMarker(icon);
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(point, defaultZoom);
            mMap.animateCamera(center);
        }
    }

    @Override
    public void onLocalizationTimeOut() {
        //nothing to do
    }

    @Override
    public String getOverflowMenuCode() {
        // An empty code is returned for the overflow menu.
        return "";
    }

    @Override
    public void requestPoiForBounds(final LatLngBounds aVisibleBounds, final IPoiRequestListener aListener) {
        ArrayList<IClusterablePOI> visiblePoiList = new ArrayList<>();
        for (Store poi : stores) {
            if (!TextUtils.isEmpty(poi.latitude) && !TextUtils.isEmpty(poi.longitude)) {
                if (aVisibleBounds.contains(new LatLng(poi.getLatitude(), poi.getLongitude()))) {
                    visiblePoiList.add(poi);
                }
            }
        }

        // notify the requester that POI are ready
        aListener.updatePoiList(visiblePoiList);
    }
}
