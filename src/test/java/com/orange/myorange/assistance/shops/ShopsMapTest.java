package com.orange.myorange.assistance.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetSearchStoresResponse;
import com.orange.eden.data.parser.gson.get.searchstores.GsonStoreList;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Section;
import com.orange.myorange.assistance.shops.data.ShopList;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.myaccount.Screens;
import com.orange.myorange.util.EdenLibManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The three map screens, opened from the shop list's map button with the stores the Eden stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ShopsMapTest {

	private static EdenStandInServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Screens.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Screens.setUpApp(app);
	}

	@Test
	public void v2MapShowsAMarkerPerStoreWhoseInfoOpensTheStore() throws Exception {
		Activity map = open(ShopsMapV2Activity.class);
		com.orange.soft.d4m.clusteredmaplib.ClusteredMapFragment fragment = (com.orange.soft.d4m.clusteredmaplib.ClusteredMapFragment)
				((ShopsMapV2Activity) map).getSupportFragmentManager().findFragmentById(R.id.map);
		Point opera = fragment.getMap().getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(48.871, 2.337));
		assertStoreOpens(map, fragment.getView(), opera);
	}

	@Test
	public void hereMapShowsAMarkerPerStoreWhoseInfoOpensTheStore() throws Exception {
		Activity map = open(ShopsMapHereActivity.class);
		com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapFragment fragment = (com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapFragment)
				((ShopsMapHereActivity) map).getSupportFragmentManager().findFragmentById(R.id.map);
		Point opera = fragment.getMap().getProjection().toScreenLocation(new com.nokia.android.gms.maps.model.LatLng(48.871, 2.337));
		assertStoreOpens(map, fragment.getView(), opera);
	}

	@Test
	public void v1MapKeepsOnePinPerStoreWhoseBalloonOpensTheStore() throws Exception {
		ActivityController<ShopsMapV1Activity> controller = Robolectric.buildActivity(ShopsMapV1Activity.class, mapIntent(ShopsMapV1Activity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// back from another screen: the pins are not added a second time
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) controller.get().findViewById(R.id.mapview);
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

		Point opera = mapView.getProjection().toPixels(new GeoPoint(48871000, 2337000), null);
		assertStoreOpens(controller.get(), mapView, opera);

		// "my location": each fix moves the one location marker
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		for (double latitude : new double[] {48.85, 48.86}) {
			controller.get().findViewById(R.id.center_button).performClick();
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(2.35);
			shadowOf(locations).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, mapView.getOverlays().size());
		ItemizedOverlay<?> me = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		assertEquals(1, me.size());
		assertEquals(48860000, me.getItem(0).getPoint().getLatitudeE6());
	}

	/** Taps the Opera shop's marker, then its bubble, which opens the shop's details. */
	private void assertStoreOpens(Activity map, View mapView, Point marker) {
		tap(mapView, marker.x, marker.y - 5);
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) mapView.findViewById(R.id.title);
		assertNotNull(title);
		assertEquals("Opera shop", title.getText().toString());
		assertEquals("12 boulevard des Italiens", ((TextView) mapView.findViewById(R.id.address)).getText().toString());

		View bubble = title;
		while (!bubble.isClickable()) {
			bubble = (View) bubble.getParent();
		}
		bubble.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Opera shop", ((Store) detail.getParcelableExtra("current_store")).name);
	}

	private Activity open(Class<? extends Activity> screen) throws Exception {
		Activity map = Robolectric.buildActivity(screen, mapIntent(screen)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	/** What the shop list's map button sends for the "around me" entry: all the stores, centred on the default place. */
	private Intent mapIntent(Class<? extends Activity> screen) throws Exception {
		final EdenResponse[] reply = new EdenResponse[1];
		EdenLibManager.getData(app, "SearchStores", new EdenListener() {
			public void onPreExecuteCall(String urlCall) {
			}

			public void onPostExecuteCall(String urlCall, EdenResponse edenResponse) {
				reply[0] = edenResponse;
			}
		});
		assertTrue(Screens.waitFor(() -> reply[0] != null));
		// unchanged since an earlier test's call: the list comes from the cache, as the shops screen reads it
		EdenResponse response = reply[0].getContent() != null ? reply[0] : EdenManager.getInstance(app).getFromCache("SearchStores",
				EdenLibManager.getEdenProperties(app, null), EdenLibManager.getEdenHeaderProperties());
		ArrayList<Store> stores = new ArrayList<Store>();
		int i = 0;
		for (GsonStoreList storeList : ((GetSearchStoresResponse) response.getContent()).getStoreLists()) {
			ShopList shopList = new ShopList(storeList, i);
			i += shopList.getSectionsNb();
			for (Section section : shopList.sections) {
				stores.addAll(section.stores);
			}
		}
		Intent intent = new Intent(app, screen);
		intent.putExtra(ShopsFragment.AROUNDME, true);
		intent.putExtra(ShopsFragment.SHOPLIST, stores);
		intent.putExtra(ShopsFragment.CENTER_LOCATION, true);
		return intent;
	}

	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
