package com.orange.authentication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.server.AuthenticationServer;

/**
 * The sign-in stand-in with the accounts the tests use, and the wait for a background sign-in.
 */
public final class StandIn {

	public static final String SERVICE = "svc";
	public static final String SHARED_KEY = "shared-key";
	public static final String EMAIL = "jane@example.com";
	public static final String EMAIL_MSISDN = "33611111111";
	public static final String PASSWORD = "secret1";
	/** The mobile line of the device. */
	public static final String LINE = "33622222222";

	private StandIn() {
	}

	public static AuthenticationServer start() throws Exception {
		AuthenticationServer server = new AuthenticationServer();
		server.addAccount(EMAIL, EMAIL_MSISDN, PASSWORD, "Jane", "Doe", 1);
		server.addAccount(null, LINE, "secret2", "Max", "Mobile", 2);
		server.setLine(LINE);
		server.setSharedKey(SERVICE, SHARED_KEY);
		server.start();
		System.setProperty("com.orange.authentication.uri", AuthenticationServer.URI);
		return server;
	}

	public static void stop(AuthenticationServer server) {
		server.stop();
		System.clearProperty("com.orange.authentication.uri");
	}

	/** Waits for the sign-in thread, then delivers its state changes on the main looper. */
	public static void awaitAuthentication() throws InterruptedException {
		for (int i = 0; i < 200 && OLAuthenticationManager.getInstance().getState() == OLAuthenticationState.AUTHENTICATING; i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
