/*
 * Routes traffic for one server over the high-priority mobile network while Wi-Fi is connected.
 * useHipriIfRequired checks the HIPRI network state and, if needed, starts the feature through
 * ConnectivityManager. It then polls until that network connects and asks for a host route to the
 * server's resolved IPv4 address. It returns true only when that route request succeeds.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HipriManager {
	static final String HIPRI_ACTIVATION_COMMAND = "enableHIPRI";
	static final int HIPRI_ACTIVATION_MAX_ATTEMPTS = 30;
	static final long HIPRI_ACTIVATION_CHECK_DELAY = 1000L;

	private final ConnectivityManager mConnectivityManager;

	HipriManager(final Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiConnected() {
		final NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null, for example on a device without Wi-Fi, which counts as
		// not connected.
		return (info != null) ? info.isConnectedOrConnecting() : false;
	}

	boolean useHipriIfRequired(final String serverAddress) {
		// Route through the HIPRI mobile connection while Wi-Fi is connected
		if (isWifiConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			final NetworkInfo hipriInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if (hipriInfo == null) {
				return false;
			}
			State state = hipriInfo.getState();
			// Ensure HIPRI connection is enabled
			if (state.compareTo(State.CONNECTED) == 0 || state.compareTo(State.CONNECTING) == 0) {
				// Already connected ; just update routing
				return routeServerAddressThroughHipri(serverAddress);
			}
			// The result is -1 on failure and 0 when the feature is already active; any other
			// value means activation has started and must be waited for.
			final int resultInt = mConnectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE,
					HIPRI_ACTIVATION_COMMAND
				);
			if (resultInt == -1) {
				// Failed
				return false;
			}
			else if (resultInt == 0) {
				// Already connected ; just update routing
				return routeServerAddressThroughHipri(serverAddress);
			}
			// Wait for the HIPRI connection
			for (int i = 0; i < HIPRI_ACTIVATION_MAX_ATTEMPTS; ++i) {
				// Polls at most 30 times with a 1-second pause, so waiting can last about 30
				// seconds.
				try {
					state = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
					if (state.compareTo(State.CONNECTED) == 0) {
						break;
					}
					Thread.sleep(HIPRI_ACTIVATION_CHECK_DELAY);
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and stops waiting; the state
					// check below then decides the result.
					Thread.currentThread().interrupt();
					break;
				}
			}
			// If the network still is not connected after polling, the method falls through and
			// returns false.
			if (state.compareTo(State.CONNECTED) == 0) {
				return routeServerAddressThroughHipri(serverAddress);
			}
		}
		return false;
	}

	private boolean routeServerAddressThroughHipri(final String hostname) {
		if (hostname != null) {
			final int host = lookupHost(hostname);
			if (host != -1) {
				return mConnectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, host);
			}
		}
		return false;
	}

	static int lookupHost(final String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		}
		catch (UnknownHostException e) {
			return -1;
		}
		final byte[] addrBytes = inetAddress.getAddress();
		int addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8)
				| (addrBytes[0] & 0xff);
		return addr;
	}
}
