package com.orange.myorange.assistance.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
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
import com.orange.eden.EdenManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.myaccount.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
		// a device with OpenGL ES 2, as the v2 map needs
		FeatureInfo glEs2 = new FeatureInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0.
		glEs2.reqGlEsVersion = 0x20000;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(glEs2);
		Intent intent = mapButton();
		assertEquals(ShopsMapV2Activity.class.getName(), intent.getComponent().getClassName());
		ShopsMapV2Activity map = Robolectric.buildActivity(ShopsMapV2Activity.class, intent).setup().get();
		// Lets the map fragment's queued setup run before its map and projection are read.
		shadowOf(Looper.getMainLooper()).idle();
		com.orange.soft.d4m.clusteredmaplib.ClusteredMapFragment fragment = (com.orange.soft.d4m.clusteredmaplib.ClusteredMapFragment)
				map.getSupportFragmentManager().findFragmentById(R.id.map);
		// Where the Opera shop's marker is expected, at latitude 48.871 and longitude 2.337.
		Point opera = fragment.getMap().getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(48.871, 2.337));
		assertStoreOpens(map, fragment.getView(), opera);
	}

	/** The screen the app opens instead when the HERE SDK is on the phone. */
	@Test
	public void hereMapShowsAMarkerPerStoreWhoseInfoOpensTheStore() throws Exception {
		// Keeps mapButton's extras but points the intent at the HERE screen, since the intent
		// names another map activity.
		Intent intent = mapButton().setClass(app, ShopsMapHereActivity.class);
		ShopsMapHereActivity map = Robolectric.buildActivity(ShopsMapHereActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapFragment fragment = (com.orange.soft.d4m.hereclusteredmaplib.ClusteredMapFragment)
				map.getSupportFragmentManager().findFragmentById(R.id.map);
		// The same coordinates, as the LatLng type of the HERE map library.
		Point opera = fragment.getMap().getProjection().toScreenLocation(new com.nokia.android.gms.maps.model.LatLng(48.871, 2.337));
		assertStoreOpens(map, fragment.getView(), opera);
	}

	@Test
	public void v1MapKeepsOnePinPerStoreWhoseBalloonOpensTheStore() throws Exception {
		// without OpenGL ES 2 the app falls back to the v1 map
		Intent intent = mapButton();
		assertEquals(ShopsMapV1Activity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ShopsMapV1Activity> controller = Robolectric.buildActivity(ShopsMapV1Activity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// back from another screen: the pins are not added a second time
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) controller.get().findViewById(R.id.mapview);
		// One overlay holds all store pins, and it has 2 items after the pause and resume.
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

		// The v1 GeoPoint takes microdegrees: 48.871 × 1,000,000 = 48871000 and 2.337 × 1,000,000
		// = 2337000, the same point as in the other tests.
		Point opera = mapView.getProjection().toPixels(new GeoPoint(48871000, 2337000), null);
		assertStoreOpens(controller.get(), mapView, opera);

		// "my location": each fix moves the one location marker
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Two fixes, each after a press of the center button; the second, 48.86, is the one the
		// marker must end at.
		for (double latitude : new double[] {48.85, 48.86}) {
			controller.get().findViewById(R.id.center_button).performClick();
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(2.35);
			shadowOf(locations).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A second overlay, for the location, now sits after the store pins.
		assertEquals(2, mapView.getOverlays().size());
		ItemizedOverlay<?> me = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		assertEquals(1, me.size());
		// 48.86 in microdegrees: the single item followed the second fix instead of a second item
		// being added.
		assertEquals(48860000, me.getItem(0).getPoint().getLatitudeE6());
	}

	@Test
	public void v1MapOfOneStoreKeepsItsListButtonHiddenAfterAPause() throws Exception {
		// The first store of the list the map button would show, read from the map intent's
		// "shoplist" extra.
		Store store = mapButton().<Store>getParcelableArrayListExtra("shoplist").get(0);
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(app, ShopDetailActivity.class).putExtra("current_store", store)).setup().get();
		// Opens the map from the detail screen for this one store; the intent it starts builds the
		// map below.
		detail.viewOnMap();
		ActivityController<ShopsMapV1Activity> controller = Robolectric.buildActivity(ShopsMapV1Activity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		controller.pause().resume();
		// The button that leads back to a list stays hidden on a one-store map, even after pause
		// and resume.
		assertEquals(View.GONE, controller.get().findViewById(R.id.mapButton).getVisibility());
	}

	/** Taps the Opera shop's marker, then its bubble, which opens the shop's details. */
	private void assertStoreOpens(Activity map, View mapView, Point marker) {
		// Taps 5 pixels above the projected point.
		tap(mapView, marker.x, marker.y - 5);
		shadowOf(Looper.getMainLooper()).idle();
		// The bubble is looked for inside the map view, so its title and address must be views
		// under it.
		TextView title = (TextView) mapView.findViewById(R.id.title);
		assertNotNull(title);
		assertEquals("Opera shop", title.getText().toString());
		assertEquals("12 boulevard des Italiens", ((TextView) mapView.findViewById(R.id.address)).getText().toString());

		// Starts at the title and climbs through its parents to the first clickable view, which
		// receives the click.
		View bubble = title;
		while (!bubble.isClickable()) {
			bubble = (View) bubble.getParent();
		}
		bubble.performClick();
		// The detail is started from the map activity, so the map's shadow holds the intent.
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Opera shop", ((Store) detail.getParcelableExtra("current_store")).name);
	}

	/** From the shops section, the Paris list, then its map button past the maps warning: the intent it starts. */
	private Intent mapButton() throws Exception {
		// no cached stores: the list fills from the server's answer
		EdenManager.getInstance(app).clearCache(app);
		Intent shopsSection = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "shops");
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, shopsSection).setup().get();
		final ShopsFragment shops = (ShopsFragment) main.getSupportFragmentManager().findFragmentByTag("shops");
		// Waits for the two rows of the shops section; the assertion fails if they don't arrive.
		assertTrue(Screens.waitFor(() -> shops.getListAdapter().getCount() == 2));
		// Row 1 is the Paris list.
		shops.getListView().performItemClick(null, 1, 1);
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.mapButton).performClick();
		// Accepts the maps warning that the map button shows before starting the map.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private static void tap(View view, int x, int y) {
		// The down and up events share one timestamp as both down time and event time, with no
		// meta keys, forming a single tap at (x, y).
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
