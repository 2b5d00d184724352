package com.orange.myorange.util.authent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.server.AuthenticationServer;
import com.orange.eden.server.EdenStandInServer;
import com.orange.eden.util.NetworkSwitcher;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.R;
import com.orange.myorange.SplashActivity;
import com.orange.myorange.myaccount.Screens;
import com.orange.myorange.myaccount.balances.BalancesFragment;
import com.orange.myorange.util.PrefManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start with the operator sign-in for its data calls (auth mode 2, as
 * values-mcc001/eden.xml sets it on the test network) against the Eden and sign-in stand-ins,
 * with the device's radios played by the test. The signed-in line decides what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class AuthentSwitchManagerTest {

	/** The device's line: the Eden stand-in's second subscriber, not the one values/eden.xml names. */
	private static final String LINE = "33698765432";
	private static EdenStandInServer sEden;
	private static AuthenticationServer sSignIn;
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ShadowConnectivityManager mConnectivity;
	private WifiManager mWifi;

	@BeforeClass
	public static void startServers() throws Exception {
		sEden = Screens.startServer();
		sSignIn = StandIn.start();
		sSignIn.addAccount(null, LINE, "secret3", "Paul", "Martin", 2);
		sSignIn.setLine(LINE);
	}

	@AfterClass
	public static void stopServers() {
		StandIn.stop(sSignIn);
		sEden.stop();
	}

	@Before
	public void setUp() {
		Screens.setUpApp(mApp);
		PrefManager.saveBoolInPreferences(mApp, PrefManager.DISPLAY_TUTORIAL, false);
		// The switcher keeps the context of its first caller: each test's application gets its own.
		ReflectionHelpers.setStaticField(NetworkSwitcher.class, "sSingleton", null);
		mConnectivity = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void tearDown() {
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(mApp);
		// the help content's catalog manager, started by the splash, lives on in this process
		AppsPlusManager.clearInstance();
	}

	/** The device's networks change and the system says so. */
	private void radios(boolean wifi, boolean mobile) {
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		mConnectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		mConnectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		mConnectivity.setActiveNetworkInfo(mobile ? mobileInfo : wifiInfo);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startFromLauncher() {
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
	}

	/** On Wi-Fi the start asks to switch to the mobile network; "Yes" turns Wi-Fi off and mobile data connects. */
	private void acceptSwitchToMobile(boolean wifiStaysConnected) throws Exception {
		radios(true, false);
		startFromLauncher();
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.error_authent_wifi), ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
		ask.findViewById(R.id.custom_dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mWifi.isWifiEnabled());
		radios(wifiStaysConnected, true);
	}

	/** The start goes on to the main screen, whose balances are the signed-in line's. */
	private void assertMainShowsTheLine() throws Exception {
		Intent[] next = new Intent[1];
		assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null));
		assertEquals(OLAuthenticationState.READY, OLAuthenticationManager.getInstance().getState());
		MyOrangeActivity main = Robolectric.buildActivity(MyOrangeActivity.class, next[0]).setup().get();
		BalancesFragment balances = (BalancesFragment) Screens.section(main, "balance");
		assertTrue(Screens.waitFor(() -> balances.getListAdapter().getCount() > 0));
		ListView list = balances.getListView();
		assertEquals(LINE, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msisdn)).getText().toString());
	}

	@Test
	public void onMobileDataTheStartSignsInTheLine() throws Exception {
		radios(false, true);
		startFromLauncher();
		assertMainShowsTheLine();
	}

	@Test
	public void onWifiTheLineSignsInOnMobileThenWifiComesBack() throws Exception {
		acceptSwitchToMobile(false);
		assertTrue(Screens.waitFor(() -> mWifi.isWifiEnabled()));
		radios(true, false);
		assertMainShowsTheLine();
	}

	@Test
	public void aSignInThatEndsWithWifiStillConnectedIsReported() throws Exception {
		acceptSwitchToMobile(true);
		assertMainShowsTheLine();
	}
}
