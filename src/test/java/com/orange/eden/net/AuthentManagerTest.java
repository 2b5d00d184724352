package com.orange.eden.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.server.AuthenticationServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J26: the signed-in client the app's data calls use in auth mode 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthentManagerTest {

	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop(sServer);
	}

	@After
	public void tearDown() {
		OLAuthenticationManager.getInstance().shutdown();
		OLAuthenticationManager.getInstance().deleteAllIdentities(mContext);
		sServer.setLine(StandIn.LINE);
	}

	/** authenticate() blocks its caller, so it runs off the main thread as the app runs it. */
	private int authenticate(final AuthentManager manager) throws Exception {
		NetworkManager.getInstance().setContext(mContext);
		final int[] status = new int[1];
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				status[0] = manager.authenticate(2);
			}
		});
		caller.start();
		while (caller.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(50);
		}
		return status[0];
	}

	@Test
	public void dataCallsAreMadeWithTheSignedInClient() throws Exception {
		AuthentManager manager = new AuthentManager();
		assertEquals(AuthentManager.READY_STATUS, authenticate(manager));

		// Without the device line, the server knows the caller by its cookie only.
		sServer.setLine(null);
		HttpResponse response = manager.getHttpClient().execute(new HttpGet(AuthenticationServer.URI + "userinfo/?serv=" + StandIn.SERVICE));
		EntityUtils.consume(response.getEntity());
		assertEquals(200, response.getStatusLine().getStatusCode());

		// The next sign-in replays the stored identity.
		OLAuthenticationManager.getInstance().shutdown();
		assertEquals(AuthentManager.READY_STATUS, authenticate(manager));
	}

	@Test
	public void onWifiTheCallerIsToldToSwitchNetwork() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		assertEquals(AuthentManager.FAILURE_BAD_NETWORK_STATUS, authenticate(new AuthentManager()));
	}
}
