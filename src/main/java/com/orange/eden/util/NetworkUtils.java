/*
 * Static helpers that ask the platform's ConnectivityManager and TelephonyManager whether a
 * network is usable, whether Wi-Fi or mobile data is connected, whether the device is roaming, and
 * whether mobile data is switched on. isInRoaming builds on isNetworkAvailable and
 * isWifiConnected, so roaming is reported only over a connected link that is not Wi-Fi.
 */
package com.orange.eden.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtils {

	private static final String TAG = NetworkUtils.class.getName();

	public static boolean isInRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Short-circuit order matters here: the telephony roaming flag is read only when a network
		// is up and Wi-Fi is not connected, so a roaming SIM on Wi-Fi gives false.
		return (isNetworkAvailable(context) &&
				!isWifiConnected(context) &&
				telephonyManager.isNetworkRoaming());
	}

	public static boolean isNetworkAvailable(Context context) {

		boolean retVal = false;

		ConnectivityManager mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectManager.getActiveNetworkInfo();

		// A null active network, as in airplane mode, gives false, and so does a network that is
		// not both available and connected.
		if( netInfo != null ){
			if( (netInfo.isAvailable() == true) && (netInfo.isConnected() == true) )
				retVal = true;
			else
				retVal = false;
		}else{
			retVal = false;
		}

		if (!retVal) {
			MyLog.w(TAG, "No network available.");
		}

		return retVal;
	}

	/**
	 * verify if the handset is connected through WiFi
	 */
	public static boolean isWifiConnected(Context context) {

		ConnectivityManager mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either a null service or a null Wi-Fi entry gives false.
		NetworkInfo wifiInfo = (mConnectManager == null ? null : mConnectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		return (wifiInfo != null && wifiInfo.isConnected());
	}

	/**
	 * verify if the handset is connected through mobile data
	 */
	public static boolean isMobileConnected(Context context) {

		ConnectivityManager mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectManager == null) {
			return false;
		} else {
			NetworkInfo ni = mConnectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (ni == null) {
				return false;
			} else if (ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static Boolean isMobileDataEnabled(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		Boolean b;
		try {
			// Looks up the getMobileDataEnabled method on the runtime ConnectivityManager class by
			// reflection. Any failure, such as a missing method, is printed and returned as null,
			// so callers must treat null as unknown.
			Class<?> c = Class.forName(cm.getClass().getName());
			Method m = c.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			b = (Boolean) m.invoke(cm);
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}

}
