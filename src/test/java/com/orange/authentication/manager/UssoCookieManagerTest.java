package com.orange.authentication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orange.authentication.StandIn;
import com.orange.authentication.server.AuthenticationServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Implicit sign-ins (mobile, monobal, collective) and replay of
 * a stored identity, through OLAuthenticationManager as a caller uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UssoCookieManagerTest implements OLAuthenticationListener {

	/**
	 * Shared by every test in the class. storedIdentityIsReplayedWithItsCookie changes its line
	 * and ends its sessions, so tearDown resets the line.
	 */
	private static AuthenticationServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton for every test instance, so sign-in state and stored identities would
	 * carry over between tests if tearDown did not clear them.
	 */
	private final OLAuthenticationManager mManager = OLAuthenticationManager.getInstance();
	/**
	 * JUnit makes a new instance for each test, so this starts as null. It is set only on non-null
	 * errors, so a later successful sign-in does not clear it.
	 */
	private OLStateChangedException mError;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop(sServer);
	}

	@Before
	public void setUp() {
		// Registered before every test so that failures reach mError.
		mManager.addListener(this);
	}

	@After
	public void tearDown() {
		// Each test instance registers itself in setUp, so it must be removed here or old
		// instances would keep receiving the singleton's state changes.
		mManager.removeListener(this);
		mManager.shutdown();
		mManager.deleteAllIdentities(mContext);
		// Restores the line that storedIdentityIsReplayedWithItsCookie sets to null.
		sServer.setLine(StandIn.LINE);
	}

	@Override
	public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException error) {
		// State changes without an error leave the last error in place.
		if (error != null) {
			mError = error;
		}
	}

	/**
	 * Returns the current identity after the sign-in ends. That is null when the sign-in fails, as
	 * the first check in homeConnectionSignInsNeedWifi shows.
	 */
	private OLUssoCookieIdentity signIn(OLAuthenticationParameters parameters) throws Exception {
		mManager.initialize(mContext, parameters);
		// initialize returns before the sign-in ends, so results are read only after this wait.
		StandIn.awaitAuthentication();
		return (OLUssoCookieIdentity) mManager.getCurrentIdentity();
	}

	/**
	 * Makes a connected Wi-Fi network the active one through Robolectric's shadow. It stays active
	 * for the rest of the test.
	 */
	private void onWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void mobileImplicitSignsInTheDeviceLine() throws Exception {
		OLUssoCookieIdentity identity = signIn(new OLUssoCookieMobileImplicitParameters(false, StandIn.SERVICE));

		assertEquals(OLAuthenticationState.READY, mManager.getState());
		assertEquals(StandIn.LINE, identity.getMsisdn());
		assertEquals(OLIdentityOrigin.MOBILE_IMPLICIT, identity.getOrigin());
		assertTrue(identity.isMobile());
		assertEquals(identity, mManager.getAllIdentities(mContext, OLUssoCookieIdentity.class).get(0));
	}

	@Test
	public void homeConnectionSignInsNeedWifi() throws Exception {
		// Without Wi-Fi, the collective sign-in yields no identity and reports
		// OLBadNetworkException.
		assertEquals(null, signIn(new OLUssoCookieCollectiveImplicitParameters(StandIn.SERVICE)));
		assertTrue(mError instanceof OLBadNetworkException);

		onWifi();
		// initialize is called again without a shutdown in between, and each call is expected to
		// replace the current identity.
		assertEquals(OLIdentityOrigin.COLLECTIVE_IMPLICIT, signIn(new OLUssoCookieCollectiveImplicitParameters(StandIn.SERVICE)).getOrigin());
		assertEquals(OLIdentityOrigin.MONOBAL_IMPLICIT, signIn(new OLUssoCookieMonobalImplicitParameters(StandIn.SERVICE)).getOrigin());

		// The mobile implicit sign-in cannot leave Wi-Fi here: the caller is told to switch network.
		mError = null;
		signIn(new OLUssoCookieMobileImplicitParameters(false, StandIn.SERVICE));
		// mError was cleared just above, so this error can only come from the mobile implicit
		// attempt.
		assertEquals(OLAuthenticationState.FAILURE, mManager.getState());
		assertTrue(mError instanceof OLBadNetworkException);
	}

	@Test
	public void storedIdentityIsReplayedWithItsCookie() throws Exception {
		String uid = signIn(new OLUssoCookieWithEmailPasswordParameters(StandIn.EMAIL, StandIn.PASSWORD, true, StandIn.SERVICE)).getUserId();
		// Ends the sign-in but keeps the stored identity, which is what the replay below relies
		// on.
		mManager.shutdown();
		// Without credentials nor line, the server can only know the account by its cookie.
		sServer.setLine(null);

		// The replayed identity keeps the user id and the LOGIN_PASSWORD origin, and the store
		// still holds one identity, so the replay did not add another.
		OLUssoCookieIdentity identity = signIn(new OLUssoCookieWithIdentityParameters(StandIn.SERVICE));

		assertEquals(OLAuthenticationState.READY, mManager.getState());
		assertEquals(uid, identity.getUserId());
		assertEquals(OLIdentityOrigin.LOGIN_PASSWORD, identity.getOrigin());
		assertEquals(1, mManager.getAllIdentities(mContext, OLUssoCookieIdentity.class).size());

		// A cookie the server does not know is refused with its HTTP status.
		sServer.endSessions();
		mManager.shutdown();
		signIn(new OLUssoCookieWithIdentityParameters(identity, StandIn.SERVICE));
		assertEquals(OLAuthenticationState.FAILURE, mManager.getState());
		// The HTTP status reaches the caller as an OLUssoCookieHttpException wrapped as the cause
		// of the reported error.
		assertEquals(401, ((OLUssoCookieHttpException) mError.getCause()).getStatusCode());
	}

	@Test
	public void relativeRedirectIsFollowed() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/moved")) {
				exchange.getResponseHeaders().add("Location", "/here");
				// A length of -1 sends the headers with no body. The Location holds only a path,
				// so the client must resolve it against the request URL.
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		site.start();
		try {
			String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/moved";
			// A 200 is returned only if the client followed the redirect to /here. Without that it
			// would see the 302.
			assertEquals(200, mManager.getHttpClient().execute(new HttpGet(url)).getStatusLine().getStatusCode());
		} finally {
			// Stops at once, without waiting for open exchanges.
			site.stop(0);
		}
	}
}
