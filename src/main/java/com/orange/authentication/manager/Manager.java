package com.orange.authentication.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Base for all {@link OLAuthenticationInterface} implementations classes.
 * <p>
 * A default {@link org.apache.http.client.HttpClient} is created.
 * It configure as follow :
 * </p>
 * <ul>
 * <li>Follow only standard redirections (&#64;code{301}, &#64;code{302}, &#64;code{303} and
 * &#64;code{307}) and check if {@code Location} targets a supported scheme;</li>
 * <li>Use proxy defined in Android settings;</li>
 * <li>Use a 30 seconds socket and connection timeout.</li>
 * </ul>
 *
 */
abstract class Manager implements OLAuthenticationInterface {

	static final String TAG = "orange.authentication.manager";

	/** How often startAsyncAuthentication checks whether the previous thread has ended. */
	private static final long PREVIOUS_THREAD_POLL_MS = 50;

	/**
	 * Builds the single HTTP client shared by every manager. Its connection manager is thread-safe
	 * because authentication runs on a background thread while other threads use the same client.
	 */
	static AbstractHttpClient createAbstractHttpClient() {
		// The client below creates its connection manager from this factory. This installs a
		// ThreadSafeClientConnManager with the custom operator below in place of the default one.
		final ClientConnectionManagerFactory factory = new ClientConnectionManagerFactory() {
			@Override
			public ClientConnectionManager newInstance(HttpParams mgrParams, SchemeRegistry mgrSchemes) {
				return new ThreadSafeClientConnManager(mgrParams, mgrSchemes) {
					@Override
					protected ClientConnectionOperator createConnectionOperator(SchemeRegistry opSchemes) {
						return new DefaultClientConnectionOperator(opSchemes) {
							@Override
							public void updateSecureConnection(OperatedClientConnection conn, HttpHost target,
							                                   HttpContext context, HttpParams params) throws IOException {
								// The target port may be -1 when the URL omits it.
								Scheme scheme = schemeRegistry.getScheme(target);
								// resolvePort turns a non-positive port into the scheme's default
								// port. The secure layer therefore always gets an explicit port.
								HttpHost secTarget = new HttpHost(target.getHostName(), scheme.resolvePort(target.getPort()),
										target.getSchemeName());
								super.updateSecureConnection(conn, secTarget, context, params);
							}
						};
					}
				};
			}
		};
		AbstractHttpClient client = new DefaultHttpClient() {
			@Override
			protected ClientConnectionManager createClientConnectionManager() {
				return factory.newInstance(getParams(), SchemeRegistryFactory.createDefault());
			}
		};

		client.setRedirectHandler(new DefaultRedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				// Follow redirections only if target scheme is known.

				boolean locationSchemeKnown = true;

				// HttpClient matches header names case-insensitively, so "location" finds
				// "Location".
				Header locationHeader = response.getFirstHeader("location");
				// With no Location header the flag stays true, and the default handler alone
				// decides. A relative Location has no scheme and keeps the request's own.
				if (locationHeader != null) {
					String scheme = Uri.parse(locationHeader.getValue()).getScheme();
					locationSchemeKnown =
							scheme == null || client.getConnectionManager().getSchemeRegistry().get(scheme) != null;
				}

				// A redirect is followed only if it is a standard redirect and its scheme is
				// registered in this client.
				return super.isRedirectRequested(response, context) && locationSchemeKnown;
			}
		});

		String proxyHost = null;
		int proxyPort = -1;
		// From API 11 the proxy comes from JVM system properties. Older releases use the
		// deprecated android.net.Proxy getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			proxyHost = System.getProperty("http.proxyHost");

			String sProxyPort = System.getProperty("http.proxyPort");
			if (sProxyPort != null) {
				proxyPort = Integer.parseInt(sProxyPort);
			}
		} else {
			// noinspection deprecation
			proxyHost = Proxy.getDefaultHost();

			// noinspection deprecation
			proxyPort = Proxy.getDefaultPort();
		}
		// The proxy is used only when both a host and a positive port were found. The -1 default
		// means a direct connection.
		if (proxyHost != null && proxyPort > 0) {
			Log.i(TAG, "use system proxy : " + proxyHost + ":" + proxyPort);
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// Force 30s timeout
		HttpConnectionParams.setSoTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);

		return client;
	}

	/**
	 * The static helpers and every manager share this one per-app private file.
	 */
	static File getIdentitiesFile(Context context) {
		return new File(context.getDir("com.orange.authentication.manager", Context.MODE_PRIVATE), "identities");
	}

	/**
	 * Missing, empty or unreadable files give an empty list. Entries of another class are skipped.
	 * Equal duplicates keep only the first occurrence, so stored order (most recent first) is
	 * preserved.
	 */
	@SuppressWarnings("unchecked")
	static <T extends OLAuthenticationIdentity> List<T> loadIdentities(File identitiesFile, Class<T> clazz) {
		List<T> identities = new ArrayList<T> ();

		// The lock on Manager.class serializes this read with saveIdentity's read-modify-write.
		synchronized(Manager.class) {
			ObjectInputStream objectStream = null;
			try {
				objectStream = new ObjectInputStream(new FileInputStream(identitiesFile));

				// The loop ends only through an exception. Reaching the end of the stream throws
				// EOFException, which the outer catch turns into a normal return.
				while(true) {
					try {
						Object object = objectStream.readObject();

						if(clazz.isInstance(object) && !identities.contains(object)) {
							identities.add((T) object);
						}
					}
					catch(InvalidClassException ignored) { } // -> iterate
					catch(ClassCastException ignored) { }    // -> iterate
				}
			}
			catch(Throwable t) { }                   // -> exit while(true)
			finally {
				if(objectStream != null) {
					try {
						objectStream.close();
					}
					catch(IOException ignored) { }
				}
			}
		}
		return identities;
	}

	/**
	 * Does not take the Manager.class lock itself. saveIdentity holds that lock around its load
	 * and save.
	 */
	static void saveIdentities(File identitiesFile, List<OLAuthenticationIdentity> identities) {
		ObjectOutputStream objectStream = null;
		try {
			// Opening truncates the file, so the list written replaces all stored identities. A
			// null list leaves only the stream header, which loads as empty.
			objectStream = new ObjectOutputStream(new FileOutputStream(identitiesFile));
			if(identities != null) {
				for(OLAuthenticationIdentity identity : identities) {
					objectStream.writeObject(identity);
				}
			}
		}
		catch(IOException ignored) { }
		finally {
			if(objectStream != null) {
				try {
					objectStream.close();
				}
				catch(IOException ignored) { }
			}
		}
	}

	private final Context mContext;
	private OLAuthenticationState mPreviousState = OLAuthenticationState.UNINITIALIZED;
	private OLAuthenticationState mCurrentState = OLAuthenticationState.UNINITIALIZED;
	private Thread mAsyncAuthenticationThread;

	private final OLAuthenticationParameters mParameters;
	private final File mIdentitiesFile;
	private final NetworkInfo mInitialNetworkInfo;
	// Closes idle connections on each connectivity change, null when disabled.
	private final BroadcastReceiver mConnectivityReceiver;

	Manager(Context context, OLAuthenticationParameters parameters) {
		// The application context is kept so the receiver registration outlives any Activity.
		// shutdown unregisters it from the same context.
		mContext = context.getApplicationContext();

		mParameters = parameters;
		mIdentitiesFile = getIdentitiesFile(context);
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network state is captured once. The authentication thread fails with
		// OLNoNetworkException if it was null here, even if a network appears later.
		mInitialNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Enabled unless the parameters set it to false.
		if(parameters.get("CLOSE_IDLE_CONNECTIONS", true)) {
			mConnectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					closeIdleConnections();
				}
			};

			// Idle connections are cleared once at creation, before any change broadcast arrives.
			closeIdleConnections();

			mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		else {
			mConnectivityReceiver = null;
		}
	}

	AbstractHttpClient getAbstractHttpClient() {
		return OLAuthenticationManager.getInstance().getAbstractHttpClient();
	}

	Context getContext() {
		return mContext;
	}

	OLAuthenticationParameters getParameters() {
		return mParameters;
	}

	/**
	 * Waits for any previous thread first, so at most one authentication thread runs per manager.
	 * The wait releases this manager's lock, which the previous thread may still need to end. An
	 * interrupt during the wait returns without starting a new thread.
	 */
	synchronized void startAsyncAuthentication() {
		try {
			while(mAsyncAuthenticationThread != null && mAsyncAuthenticationThread.isAlive()) {
				wait(PREVIOUS_THREAD_POLL_MS);
			}

			mAsyncAuthenticationThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Fail immediately when no network was available at creation.
						if(getInitialNetworkInfo() == null) {
							throw new OLNoNetworkException();
						}
						asyncAuthentication();

						// Only move to READY if the state was not changed meanwhile.
						if(getState() == OLAuthenticationState.AUTHENTICATING)
							setState(OLAuthenticationState.READY, null);

					}
					catch(OLStateChangedException error) {
						handleError(error);
					}
					catch(Throwable other) {
						handleError(new OLStateChangedException(other));
					}
				}
			}, "Asynchronous authentication process");

			// The state is set before start, so the thread sees AUTHENTICATING when it checks
			// whether to move to READY.
			setState(OLAuthenticationState.AUTHENTICATING, null);
			mAsyncAuthenticationThread.start();
		}
		catch(InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	/*
	 * asyncAuthentication():
	 * Authentication process run in a separate thread by startAsyncAuthentication().
	 * Implementations must be ready to be cancelled at any moment (see isAsyncAuthenticationStopped2()).
	 */
	abstract void asyncAuthentication() throws Throwable;

	/**
	 * After this, isAsyncAuthenticationStopped2 returns true. Implementations are expected to poll
	 * it and stop.
	 */
	synchronized void stopAsyncAuthentication() {
		if(mAsyncAuthenticationThread != null) {
			mAsyncAuthenticationThread.interrupt();
			mAsyncAuthenticationThread = null;
		}
	}

	synchronized boolean isAsyncAuthenticationStopped2() {
		return mAsyncAuthenticationThread == null;
	}

	void closeIdleConnections() {
		// A 0 ms idle time closes every connection currently idle in the shared pool.
		getAbstractHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		Log.i(TAG, "Idle connections closed");
	}

	NetworkInfo getInitialNetworkInfo() {
		return mInitialNetworkInfo;
	}

	/**
	 * The whole read-modify-write runs under the Manager.class lock. The lock is reentrant, so the
	 * nested lock in loadIdentities does not block.
	 */
	public void saveIdentity(OLAuthenticationIdentity identity) {
		synchronized (Manager.class) {
			List<OLAuthenticationIdentity> identities = loadIdentities(mIdentitiesFile, OLAuthenticationIdentity.class);
			// Remove stored identities equal to the given one so that it is not duplicated.
			for (Iterator<OLAuthenticationIdentity> iterator = identities.iterator(); iterator.hasNext(); ) {
				OLAuthenticationIdentity identityFound = iterator.next();
				// Don't throw a CME here.
				if (identityFound.equals(identity))
					iterator.remove();
			}

			// Only initialized identities are stored, most recent first.
			if(identity.isInitialized()) {
				identities.add(0, identity);
			}
			// For an identity that is not initialized, equal stored entries are still removed, so
			// the call amounts to a delete.
			saveIdentities(mIdentitiesFile, identities);
		}
	}

	/**
	 * The state swap happens under this lock, but the listener is called outside it. Listeners can
	 * therefore call back into the manager.
	 */
	void setState(OLAuthenticationState state, OLStateChangedException error) {
		OLAuthenticationState oldState;

		synchronized(this) {
			oldState = mCurrentState;

			mPreviousState = oldState; // Keep for handleError
			mCurrentState = state;
		}

		// When necessary we first log the exception
		Log.i(TAG, "stateChanged: " + oldState + ">" + state + " " + error);

		// AND after we call the listener if any.
		OLAuthenticationManager.getInstance().stateChanged(oldState, state, error);
	}

	/**
	 * This method is only for Internal use !!
	 * @param error Internal message.
	 */
	void handleError(OLStateChangedException error) {

		OLAuthenticationState state;
		synchronized (this) {
			// mPreviousState is the state left by the last setState call.
			state = mPreviousState;
		}

		// Errors raised in a state that was entered from WAIT_FOR_OTP return to WAIT_FOR_OTP
		// carrying the error. Any other error ends in FAILURE.
		if(state == OLAuthenticationState.WAIT_FOR_OTP) {
			// Try again
			setState(OLAuthenticationState.WAIT_FOR_OTP, error);
		} else {
			setState(OLAuthenticationState.FAILURE, error);
		}
	}

	@Override
	public OLAuthenticationState getState() {
		// Read without the lock.
		return mCurrentState;
	}

	@Override
	public boolean setOtp(String otp) {
		// Managers that accept an OTP override this.
		return false; // Not used by default.
	}

	@Override
	public synchronized void shutdown() {
		stopAsyncAuthentication();
		// The receiver is non-null only when it was registered, so unregistering cannot fail here.
		// The idle connections are closed once more because the receiver no longer will.
		if(mConnectivityReceiver != null) {
			getContext().unregisterReceiver(mConnectivityReceiver);
			closeIdleConnections();
		}
	}
}
