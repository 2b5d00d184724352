package com.orange.eden.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * API Class to switch between networks on demand	
 *
 */
public class NetworkSwitcher extends BroadcastReceiver {

	private static String TAG = NetworkSwitcher.class.getName();

	private static final transient int TIMEOUT = 30000;

	// Used to post new runnables
	private static Handler mHandler = new Handler();

	private static NetworkSwitcher sSingleton;

	private final transient Context mContext;

	private final transient ConnectivityManager mConnectManager;

	private final transient WifiManager mWifiManager;

	private boolean mIsSwitching = false;

	private boolean wasMobileConnected = true;

	private boolean mIsRegistered = false;

	private transient boolean needWifi = false;
	
	private transient boolean needGsm = false;

	public WeakReference<INetworkSwitchEventListener> mSwitchListenerRef;
	public WeakReference<INetworkStateEventListener> mStateListenerRef;

	private SwitchTimeout mTimeout;

	private NetworkSwitcher(Context aContext) {
		mContext = aContext;
		mConnectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mSwitchListenerRef = null;
		mStateListenerRef = null;
	}

	/**
	 * Returns this singleton
	 * @param aContext context to use to switch networks 
	 * @return the network switcher singleton
	 */
	public synchronized static NetworkSwitcher getInstance(Context aContext) {
		if (sSingleton == null)
			sSingleton = new NetworkSwitcher(aContext);

		return sSingleton;
	}

	private synchronized boolean isRegistered() {
		return mIsRegistered;
	}

	private void setRegistered(boolean aFlag) {
		mIsRegistered = aFlag;
	}

	/**
	 * Unregisters a network switch listener
	 */
	public void unregisterNetworkSwitchEventListener() {

		mIsSwitching = false;

		// Remove the listener and cancel the timeout task
		mSwitchListenerRef = null;
		
		if(mTimeout != null) {
			mHandler.removeCallbacks(mTimeout);
			mTimeout.mListenerRef = null;
		}

		if (isRegistered()) {
			try {
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				MyLog.d(TAG, "failed to unregister NetworkSwitcher");
			}
			setRegistered(false);
		}
	}

	/**
	 * Switches between wifi and mobile data. The listener is notified when
	 * the new connection is established, or of an error if it is not within
	 * TIMEOUT milliseconds.
	 * 
	 * @param aListener listener to notify of the outcome
	 * @return true if a switch was started, false if one is already in progress
	 */
	public synchronized boolean switchNetwork(INetworkSwitchEventListener aListener) {

		boolean result = false;
		
		if (mIsSwitching) {
			MyLog.v(TAG, "is already switching !");
		} else {
			mIsSwitching = true;

			if (NetworkUtils.isMobileConnected(mContext)) {
				needWifi = true;
				if(wasMobileConnected)
					needGsm = true;	
				else 
					needGsm = false;
				MyLog.d(TAG, "network is mobile, wifi required");
			} 
			else {
				needWifi = false;
				needGsm = true;
				MyLog.d(TAG, "network is wifi, wifi not required");
			}
			
			mSwitchListenerRef = new WeakReference<INetworkSwitchEventListener>(
					aListener);

			mTimeout = new SwitchTimeout();
			mTimeout.mListenerRef = mSwitchListenerRef;
			mHandler.postDelayed(mTimeout, TIMEOUT);

			if (!isRegistered()) {
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				mContext.registerReceiver(this, filter);
				setRegistered(true);
			}

			// Enable WIFI only if it is required
			mWifiManager.setWifiEnabled(needWifi);
			
			if(!needWifi) { if (NetworkUtils.isMobileDataEnabled(mContext) != null && !NetworkUtils.isMobileDataEnabled(mContext) ) {
					MyLog.v(TAG, "Connecting to mobile");
					wasMobileConnected = false;
				} else {
					MyLog.v(TAG, "Was already connected to mobile");
					wasMobileConnected = true;
				}
			}
			
			setMobileDataEnabled(needGsm);

			result = true;
		}

		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtils.isMobileConnected(context) && needGsm) {
			MyLog.d(TAG, "received android.net.conn.CONNECTIVITY_CHANGE, Connexion GSM");

			// Done switching networks
			mHandler.removeCallbacks(mTimeout);
			mTimeout.mListenerRef = null;

			mContext.unregisterReceiver(this);
			setRegistered(false);
			needGsm = false;
			mIsSwitching = false;

			if (mSwitchListenerRef != null && mSwitchListenerRef.get() != null) {

				mHandler.post(new Runnable() {
					public void run() {
						WeakReference<INetworkSwitchEventListener> ref = mSwitchListenerRef;
						INetworkSwitchEventListener listener = ref != null ? ref.get() : null;
						if (listener != null)
							listener.onNetworkSwitched();
					}
				});
			}
		} else if (NetworkUtils.isWifiConnected(context) && needWifi) {

			MyLog.d(TAG,"received android.net.conn.CONNECTIVITY_CHANGE, Connexion WIFI");

			// Done switching networks
			mHandler.removeCallbacks(mTimeout);
			mTimeout.mListenerRef = null;

			mContext.unregisterReceiver(this);
			setRegistered(false);
			needWifi = false;
			mIsSwitching = false;

			if (mSwitchListenerRef != null && mSwitchListenerRef.get() != null) {

				mHandler.post(new Runnable() {
					public void run() {
						WeakReference<INetworkSwitchEventListener> ref = mSwitchListenerRef;
						INetworkSwitchEventListener listener = ref != null ? ref.get() : null;
						if (listener != null)
							listener.onNetworkSwitched();
					}
				});
			}
		}
	}
	
	/**
	 * Sets a listener for network state changes
	 * @param aListener
	 */
	public void setStateListener(INetworkStateEventListener aListener) {

		mStateListenerRef = new WeakReference<INetworkStateEventListener>(
				aListener);

		if (!isRegistered()) {
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(this, filter);
			setRegistered(true);
		}
	}

	/**
	 * Toggles mobile data connection
	 * @param enabled true is mobile data is to be enabled, false if it is to be disabled
	 */
	@SuppressWarnings("deprecation")
	private void setMobileDataEnabled(boolean enabled) {

		if (Integer.parseInt(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.FROYO) {
			//
			// For Gingerbread and above devices.
			//

			ConnectivityManager conman = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				final Field iConnectivityManagerField = Class.forName(
						conman.getClass().getName()).getDeclaredField(
								"mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager 
				= iConnectivityManagerField.get(conman);
				final Class<?> iConnectivityManagerClass 
				= Class.forName(iConnectivityManager.getClass().getName());
				final Method setMobileDataEnabledMethod = 
						iConnectivityManagerClass.getDeclaredMethod(
								"setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager,
						enabled);
			} catch (Exception e) {
				MyLog.e(TAG, "Error in setMobileDataEnabled", e);
			}

		} else if (Integer.parseInt(android.os.Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
			//
			// For Froyo and below devices.
			//
			final TelephonyManager telephonyManager = 
					(TelephonyManager) mContext.getSystemService(
							Context.TELEPHONY_SERVICE);

			// Enable or disable mobile data as requested.
			try {
				final Class<?> telephonyManagerClass 
				= Class.forName(telephonyManager.getClass().getName());
				final Method getITelephonyMethod 
				= telephonyManagerClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				final Object ITelephonyStub = getITelephonyMethod
						.invoke(telephonyManager);
				final Class<?> ITelephonyClass 
				= Class.forName(ITelephonyStub.getClass().getName());

				Method dataConnSwitchmethod;
				if (!enabled)
					dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("disableDataConnectivity");
				else
					dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("enableDataConnectivity");

				dataConnSwitchmethod.setAccessible(true);
				dataConnSwitchmethod.invoke(ITelephonyStub);
			} catch (Exception e) {
				MyLog.e(TAG, "Error in setMobileDataEnabled Froyo and below",
						e);
			}
		}
	}

	/*
	 * Runnable that will get executed if timeout occurs before
	 * the expected connectivity change is received.
	 */
	class SwitchTimeout implements Runnable {

		public WeakReference<INetworkSwitchEventListener> mListenerRef;
		
		public SwitchTimeout() {
			MyLog.v(TAG, "new SwitchTimeout");
			mListenerRef = null;
		}

		@Override
		public void run() {

			MyLog.v(TAG, "Tic toc : timeout");
			mIsSwitching = false;

			// inform the listener if there is one
			if (mListenerRef != null && mListenerRef.get() != null) {
				mListenerRef.get().onNetworkSwitchError();
				unregisterNetworkSwitchEventListener();				
			}
			else {
				MyLog.v(TAG,"no more listener ...");
				unregisterNetworkSwitchEventListener();
			}
		}
	}
}
