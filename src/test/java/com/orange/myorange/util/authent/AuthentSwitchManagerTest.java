package com.orange.myorange.util.authent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.server.AuthenticationServer;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.NetworkSwitcher;
import com.orange.myorange.R;

import java.util.ArrayList;
import java.util.List;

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
 * J26: the Wi-Fi to mobile switch for the sign-in the app's data calls need (HTTP 517), with the
 * device's radios played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthentSwitchManagerTest implements AuthentSwitchListener {

	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<Boolean> mResults = new ArrayList<Boolean>();
	private ShadowConnectivityManager mConnectivity;
	private WifiManager mWifi;
	private AuthentSwitchManager mManager;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop(sServer);
	}

	@Override
	public void onAuthenticationDone(boolean success) {
		mResults.add(success);
	}

	/** On Wi-Fi, the user accepts the switch to mobile data. */
	@Before
	public void setUp() {
		NetworkManager.getInstance().setContext(mContext);
		// The switcher keeps the context of its first caller: each test's application gets its own.
		ReflectionHelpers.setStaticField(NetworkSwitcher.class, "sSingleton", null);
		mConnectivity = shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		radios(true, false);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mManager = new AuthentSwitchManager(activity, "dialog", this);
		mManager.showAlertSwitchNetworkDialog(R.string.error_authent_title, R.string.error_authent_wifi);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(mContext);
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
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the sign-in on mobile data has ended and its result is handled. */
	private void awaitSignIn() throws InterruptedException {
		for (int i = 0; i < 200 && (mResults.isEmpty() && !mWifi.isWifiEnabled()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void signsInOnMobileThenReturnsToWifi() throws Exception {
		assertTrue(!mWifi.isWifiEnabled());
		radios(false, true);
		awaitSignIn();
		assertEquals(OLAuthenticationState.READY, OLAuthenticationManager.getInstance().getState());

		// Back on Wi-Fi, the caller is told the sign-in succeeded.
		radios(true, false);
		assertEquals(1, mResults.size());
		assertTrue(mResults.get(0));
	}

	@Test
	public void signInOnMobileWhileWifiStaysConnectedIsReported() throws Exception {
		radios(true, true);
		awaitSignIn();

		assertEquals(OLAuthenticationState.READY, OLAuthenticationManager.getInstance().getState());
		assertEquals(1, mResults.size());
		assertTrue(mResults.get(0));
	}
}
