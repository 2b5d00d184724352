/*
 * A process-wide facade for calling the EDEN backend and plain URLs. getInstance creates the
 * single instance lazily and, on every call, hands NetworkManager the application context. The
 * configuration setters forward to NetworkManager, EdenPlatform or MyLog. call and callUrl start
 * asynchronous tasks that carry the current authentMode, with results going through the given
 * listener, while the cache and raw getters return an EdenResponse synchronously through
 * NetworkConnection. The two static predicates classify backend method names for caching and
 * parsing.
 */
package com.orange.eden;

import android.content.Context;

import com.orange.eden.net.EdenAsyncTask;
import com.orange.eden.net.EdenDBManager;
import com.orange.eden.net.NetworkConnection;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.net.UrlAsyncTask;
import com.orange.eden.util.EdenPlatform;
import com.orange.eden.util.MyLog;

import java.util.Properties;

/**
 * Main class for calling EDEN backend
 */

public class EdenManager {

	private static final String TAG = EdenManager.class.getName();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static EdenManager instance = null;
	
	public static final String URL_PARAMS_SEPARATOR = ",";
	public static final String METHOD_INIT = "init";
	public static final String METHOD_GET = "get";
	public static final String METHOD_MANAGE_CONTRACT_OPTIONS = "ManageContractOptions";
	
	public static final String METHOD_GET_CARENUMBERS = "getSupportNumberContent";
	public static final String METHOD_GET_ABOUT = "getaboutcontent";
	public static final String METHOD_GET_STORES = "SearchStores";
	public static final String METHOD_TOPUP = "TopUp";
	public static final String METHOD_AIR_TIME_TRANSFER = "airTimeTransfer";
	public static final String METHOD_FREE_NUMBERS = "manageFreeNumbers";
	public static final String METHOD_SUBSCRIBE_NOTIF = "SubscribeNotification";
	public static final String METHOD_GET_NOTIFICATIONS = "getNotifications";
	
	
	/**
	 * Authentication modes passed to each task; authentMode starts at
	 * WASSUP_IMPLICIT_AUTHENT_MODE.
	 */
	public static final int NO_AUTHENTICATION = 0;
	public static final int NETWORK_ENRICHMENT_AUTHENT_MODE = 1;
	public static final int WASSUP_IMPLICIT_AUTHENT_MODE = 2;
	
	/**
	 * Read when each task is built, so a change affects only calls started afterwards.
	 */
	public int authentMode = WASSUP_IMPLICIT_AUTHENT_MODE;
	
	
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static EdenManager getInstance(Context context){
		if(instance == null){
			instance = new EdenManager();
		}
		// This runs on every call, not only the first, so NetworkManager always holds the
		// application context rather than the passed one, which may be a short-lived Activity.
		NetworkManager.getInstance().setContext(context.getApplicationContext());
		return instance;
	}

	
	public void setAuthenticationMode(int authentMode){
		this.authentMode = authentMode;
	}

	public void setHttpSecureMode(){
		EdenPlatform.setHttpSecureMode();
	}
	public void setPlatform(EdenPlatform.EdenPlatformType platform){
		NetworkManager.getInstance().setPlatform(platform);
	}
	
	public void setMajorVersion(String majorVersion){
		NetworkManager.getInstance().setMajorVersion(majorVersion);
	}
	
	public void setMCO(String MCO){
		NetworkManager.getInstance().setMCO(MCO);
	}

	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Calls to a URL
	public synchronized void callUrl(String urlStr, Properties headerParams, UrlListener urlListener) {
		// Returns at once; the task does the request and reports to urlListener.
		new UrlAsyncTask( urlListener, urlStr, headerParams, authentMode).execute();
	}

	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Calls to EDEN backend
	
	public synchronized void call(String method, EdenListener edenListener) {
		// Plain calls do not force the request.
		call(method, edenListener, false);
	}
	
	public synchronized void call(String method, EdenListener edenListener, boolean forceRequestMode) {
		if(forceRequestMode)
			MyLog.d(TAG, "Forcing call "+method+" method on EDEN backend  ...");
		else
			MyLog.d(TAG, "Calling "+method+" method on EDEN backend ...");
		
		// Returns without waiting; the outcome is left to the task and edenListener.
		new EdenAsyncTask(edenListener,  method, forceRequestMode, authentMode).execute();
	}
	
	public synchronized void call(String method, Properties urlParams, Properties headerParams, EdenListener listener) {
		call(method, urlParams, headerParams, listener, false);
	}
	
	public synchronized void call(String method, Properties urlParams, Properties headerParams,EdenListener listener, boolean forceRequestMode) {
		if(forceRequestMode)
			MyLog.d(TAG, "Forcing call "+method+" method on EDEN backend with parameters url="+urlParams.toString()+" header="+headerParams+"...");
		else
			MyLog.d(TAG, "Calling "+method+" method on EDEN backend with parameters url="+urlParams.toString()+" header="+headerParams+"...");
		
		new EdenAsyncTask(listener, method, urlParams, headerParams, forceRequestMode, authentMode).execute();
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Cache Management
	public synchronized EdenResponse getUrlFromCache(String urlStr, Properties headerParams) {
		MyLog.d(TAG, "getUrlFromCache "+urlStr+" header="+headerParams+"...");
		return NetworkConnection.requestUrlCache(urlStr, headerParams);
	}
	
	
	public synchronized EdenResponse getFromCache(String method) {
		MyLog.d(TAG, "getFromCache "+method+" method ...");
		// Null URL and header parameters, so the cache lookup is keyed by the method alone.
		return getFromCache(method, null, null);
	}
	
	public synchronized EdenResponse getFromCache(String method, Properties urlParams, Properties headerParams) {
		MyLog.d(TAG, "getFromCache "+method+" method with parameters url="+urlParams+" header="+headerParams+"...");
		// Reads from the cache without starting a network task.
		return NetworkConnection.requestCache(method, urlParams, headerParams);
	}
	
	/**
	 * True for six method names; method must be non-null because equals is called on it. For
	 * example, "TopUp" gives true and "get" gives false.
	 */
	public static boolean noNeedToCacheResponseFrom(String method) {
		return (	method.equals(METHOD_MANAGE_CONTRACT_OPTIONS) ||
					method.equals(METHOD_TOPUP) ||
					method.equals(METHOD_FREE_NUMBERS) ||
					method.equals(METHOD_AIR_TIME_TRANSFER) ||
					method.equals(METHOD_SUBSCRIBE_NOTIF) ||
					method.equals(METHOD_GET_NOTIFICATIONS));
	}
	
	
	/**
	 * Five of the six names excluded from caching; getNotifications is left out, so its responses
	 * are parsed but not cached.
	 */
	public static boolean noNeedToParseResponseFrom(String method) {
		return (	method.equals(METHOD_MANAGE_CONTRACT_OPTIONS) ||
					method.equals(METHOD_TOPUP) ||
					method.equals(METHOD_FREE_NUMBERS) ||
					method.equals(METHOD_AIR_TIME_TRANSFER) ||
					method.equals(METHOD_SUBSCRIBE_NOTIF));
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Raw requests
	
	public synchronized EdenResponse getFromRaw(String method) {
		MyLog.d(TAG, "getFromCache "+method+" method ...");
		// Same as the full overload with null URL and header parameters.
		return getFromRaw(method, null, null);
	}
	
	public synchronized EdenResponse getFromRaw(String method, Properties urlParams, Properties headerParams) {
		MyLog.d(TAG, "getFromCache "+method+" method with parameters url="+urlParams+" header="+headerParams+"...");
		// Synchronous raw fetch through NetworkConnection, with no listener involved.
		return NetworkConnection.getRawResources(method, urlParams, headerParams);
	}
	
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public EdenResponse consumeResponse(String method) {
		// NetworkManager looks up the stored response by the method name.
		return NetworkManager.getInstance().consumeResponse(method);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - TESTING - - - - - - - - - - - - - - - - - - - -  TESTING - - - - - - - - - TESTING - -
	public void setCacheEnabled(boolean enabled) {
		MyLog.i(TAG, "Cache Enabled : "+enabled);
		// Forwarded to NetworkManager, which holds the cache switch.
		NetworkManager.getInstance().setCacheEnabled(enabled);
	}
	
	public void clearCache(Context context) {
		// Removes every stored response through EdenDBManager for the given context.
		EdenDBManager.getInstance(context).deleteAllResponses();
	}
	
	public void setBaseUrl(String baseUrl) {
		MyLog.i(TAG, "Base URL : "+baseUrl);
		NetworkManager.getInstance().setBaseUrl(baseUrl);
	}
	

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// - - LOG MANAGMENT - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public void setDebugMode(int debugMode){
		// The debug level is held by MyLog, not by this instance.
		MyLog.setDebugMode(debugMode);
	}


}
