package com.orange.myorange.assistance.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.EdenManager;
import com.orange.eden.server.EdenStandInServer;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.ui.CustomAutocompleteTextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop finder as the menu opens it, with the stores of the Eden stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	private static EdenStandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private MyOrangeActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EdenStandInServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void sectionsLeadToADetailWhoseCallButtonCalls() throws Exception {
		ShopsFragment shops = openShops();
		assertEquals(Arrays.asList("Around me", "Paris"), rows(shops.getListView()));

		ShopsListActivity list = open(ShopsListActivity.class, main, shops.getListView(), 1);
		assertEquals(Arrays.asList("Opera", "Opera shop", "Bastille", "Bastille kiosk", "Bastille pop-up"),
				rows(list.getListView()));

		ShopDetailActivity detail = open(ShopDetailActivity.class, list, list.getListView(), 3);
		assertEquals("3 rue de la Roquette", text(detail, R.id.address));
		assertEquals("Mon-Sun 9:00-21:00", text(detail, R.id.working_hours));
		assertEquals("Top-up", text(detail, R.id.services));
		detail.findViewById(R.id.call_button).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0140000002", call.getDataString());
	}

	/** Any part of a name, in any case, offers the store; this one has no coordinates, hours, services or phone. */
	@Test
	public void partOfANameOffersTheStoreAndChoosingItOpensItsDetail() throws Exception {
		openShops();
		// the search icon in the action bar opens the search field
		main.findViewById(Menu.FIRST + 23).performClick();
		idle();
		CustomAutocompleteTextView search = (CustomAutocompleteTextView) main.findViewById(10);
		ListAdapter offered = search.getAdapter();
		search.getText().append("ASTIL");
		for (int i = 0; i < 300 && offered.getCount() != 2; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(2, offered.getCount());
		View row = offered.getView(1, null, null);
		assertEquals("Bastille pop-up", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		// the platform drops the list down once filtered; Robolectric's window never becomes visible, so it is opened here
		search.showDropDown();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		Intent next = shadowOf(main).getNextStartedActivity();
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, next).setup().get();
		assertEquals("Bastille pop-up", text(detail, R.id.name));
		assertEquals("Place de la Bastille", text(detail, R.id.address));
		for (int id : new int[] { R.id.map_button, R.id.working_hours, R.id.services, R.id.phone, R.id.call_button }) {
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		}
	}

	/** Around me, the stores are sorted by distance from the fix, and those without coordinates are left out; in roaming, no map. */
	@Test
	public void aroundMeListsTheNearestFirst() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShopsFragment shops = openShops();
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		ShopsListActivity list = open(ShopsListActivity.class, main, shops.getListView(), 0);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8540);
		here.setLongitude(2.3700);
		shadowOf(locations).simulateLocation(here);
		idle();
		assertEquals(Arrays.asList("Bastille kiosk", "Opera shop"), rows(list.getListView()));
		View nearest = list.getListView().getAdapter().getView(0, null, list.getListView());
		assertEquals("111 m", ((TextView) nearest.findViewById(R.id.distance)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.mapButton).getVisibility());
	}

	private ShopsFragment openShops() throws InterruptedException {
		// the language the start sets, and the device's id (the messages section held by the main screen sends it)
		PrefManager.saveInPreferences(app, "language_key", "en");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// no cached stores: the list fills once, from the server's answer
		EdenManager.getInstance(app).clearCache(app);
		Intent target = new Intent(app, MyOrangeActivity.class).putExtra(MyOrangeActivity.SET_FRAGMENT, "shops");
		main = Robolectric.buildActivity(MyOrangeActivity.class, target).setup().get();
		ShopsFragment shops = (ShopsFragment) main.getSupportFragmentManager().findFragmentByTag("shops");
		for (int i = 0; i < 100 && shops.getListAdapter().getCount() < 2; i++) {
			Thread.sleep(100);
			idle();
		}
		return shops;
	}

	/** Taps a row and starts the screen it asks for. */
	private <T extends Activity> T open(Class<T> screen, Activity from, ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The text each row shows: a section name, a store name or a list name. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View section = row.findViewById(R.id.sectionlayout);
			int id = (section != null && section.getVisibility() == View.VISIBLE) ? R.id.section : R.id.title;
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
