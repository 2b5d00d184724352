package com.orange.eden.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.orange.authentication.StandIn;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.server.AuthenticationServer;
import com.orange.eden.EdenResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The signed-in client the app's data calls use in auth mode 2.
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
	}

	/** Sign-in and data calls block their caller, so they run off the main thread as the app runs them. */
	private <T> T inBackground(final Callable<T> call) throws Exception {
		NetworkManager.getInstance().setContext(mContext);
		final List<T> result = new ArrayList<T>();
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result.add(call.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		caller.start();
		while (caller.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(50);
		}
		return result.get(0);
	}

	private int authenticate() throws Exception {
		return inBackground(new Callable<Integer>() {
			@Override
			public Integer call() {
				return new AuthentManager().authenticate(2);
			}
		});
	}

	@Test
	public void dataCallsAreMadeWithTheSignedInClient() throws Exception {
		// No stored identity: the device line signs in implicitly.
		assertEquals(AuthentManager.READY_STATUS, authenticate());
		OLAuthenticationManager.getInstance().shutdown();

		// A stored e-mail identity is replayed, and the data call carries its cookie: the server
		// answers for that account, not for the device line.
		OLAuthenticationManager.getInstance().initialize(mContext,
				new OLUssoCookieWithEmailPasswordParameters(StandIn.EMAIL, StandIn.PASSWORD, false, StandIn.SERVICE));
		StandIn.awaitAuthentication();
		OLAuthenticationManager.getInstance().shutdown();
		EdenResponse response = inBackground(new Callable<EdenResponse>() {
			@Override
			public EdenResponse call() {
				return NetworkConnection.requestUrl(AuthenticationServer.URI + "userinfo/?serv=" + StandIn.SERVICE, null, true, 2);
			}
		});
		assertTrue(response.getStringResponse(), response.getStringResponse().contains(StandIn.EMAIL));
	}
}
