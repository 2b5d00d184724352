/*
 * Application subclass that holds process-wide static state: refresh and screen-on listener
 * registries, an activity-visibility flag and the time of the last pause. Activities report their
 * lifecycle through activityResumed and activityPaused. A resume more than three seconds after the
 * last pause counts as a return to the foreground: it fires every registered listener and resets
 * the roaming flags. restartApplication relaunches the package's launch intent once, guarded by
 * started.
 */
package com.orange.myorange;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.eden.util.MyLog;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.ubikod.capptain.android.sdk.CapptainAgentUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyOrangeApplication extends Application {

	private static final String TAG = "MyOrangeApplication";

	public static final String BALANCE_KEY = "balance_key";

	public static boolean started=false;
	private static boolean activityVisible=false;

	public interface ScreenListener{
		public void notifyScreenOn();
	}
	public interface RefreshListener{
		public void notifyRefresh();
	}
	/**
	 * Keyed by caller-chosen strings; adding under an existing key replaces the earlier listener,
	 * so each key holds at most one.
	 */
	private static Hashtable<String,RefreshListener> refreshListeners = new Hashtable<String, MyOrangeApplication.RefreshListener>();
	/**
	 * Kept in registration order; addScreenListener skips a listener already present by equals, so
	 * none is notified twice.
	 */
	private static ArrayList<ScreenListener> screenListeners = new ArrayList<MyOrangeApplication.ScreenListener>();

	private static MyOrangeApplication s_instance;
	/**
	 * Starts at zero, so the first resume always sees a gap far above the three-second threshold
	 * and fires the listeners.
	 */
	private static long lastTimePaused = 0;
	public static boolean tutoEnabled = false;

	@Override
	public void onCreate() {
		// Returning before super.onCreate leaves s_instance null in that process, so getInstance
		// returns null there.
		if(ConfigManager.getInstance(this).getStatisticsEngine().equals("capptain") //skip initialization in Capptain's dedicated process
					&& CapptainAgentUtils.isInDedicatedCapptainProcess(this))
			return;
		
		super.onCreate();
		MyLog.v(TAG,"onCreate");
		s_instance = this;
		EdenLibManager.init(this);
		StatisticsManager.getInstance(this);
		try {
			tutoEnabled = getResources().getBoolean(R.bool.tuto_enabled);
		} catch (Resources.NotFoundException e) {
			// R.bool.tuto_enabled is not defined. tutorial is disabled by default
			tutoEnabled = false;
		}
		Utils.switchToUserLocale(this);
		ConfigManager.getInstance(this).loadMenuLabels();
		
        if(ConfigManager.getInstance(this).isCrashlyticsEnabled())
            	Crashlytics.start(this);
	}

	public static MyOrangeApplication getInstance() {
		return s_instance;
	}

	public static void addRefreshListener(String key, RefreshListener listener) {
		refreshListeners.put(key,listener);
	}
	public static void removeRefreshListener(String key) {
		refreshListeners.remove(key);
	}
	public static void addScreenListener(ScreenListener listener) {
		if(!screenListeners.contains(listener)) screenListeners.add(listener);
	}
	public static void removeScreenListener(ScreenListener listener) {
		if(screenListeners.contains(listener)) screenListeners.remove(listener);
	}
	
	public static void start() {
		started = true;
	}
	
	/**
	 * The started check runs inside a synchronized method and sets the flag before relaunching, so
	 * a repeated call while started is true does nothing.
	 */
	public static synchronized void restartApplication(Activity activity) {
		if (!started) {
			started = true;
			MyLog.v(TAG,"restart application from " + activity.getLocalClassName());
			if(AppsPlusManager.getInstance()!=null) AppsPlusManager.getInstance().close(); // close apps plus if open
			Intent i = activity.getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(activity.getApplicationContext().getPackageName());
			// CLEAR_TOP removes activities above an existing launcher activity in the task;
			// together with NO_ANIMATION and overridePendingTransition(0, 0), the relaunch shows
			// no transition.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.getApplicationContext().startActivity(i);
			activity.overridePendingTransition(0, 0);
			activity.finish();
		}
	}
	
	public static boolean isActivityVisible() {
		return activityVisible;
	}
	
	
	public static void activityResumed(Activity activity, boolean checkRoaming) {
		MyLog.v(TAG,"activityResumed");
		StatisticsManager.getInstance(activity.getApplicationContext()).onActivityResumed(activity);
	    long timeResumed = System.currentTimeMillis();
	    MyLog.v(TAG, "timeResumed=" + timeResumed);
	    MyLog.v(TAG, "lastTimePaused=" + lastTimePaused);
	    MyLog.v(TAG, "timeResumed -lastTimePaused=" + (timeResumed - lastTimePaused));


	    // Example: paused at 10000 and resumed at 12500 gives 2500, which counts as in-app
	    // navigation and fires nothing; resumed at 14000 gives 4000, which fires the listeners.
	    if (timeResumed -lastTimePaused > 3000L) {
	      // App was launched or brought to foreground
			Utils.checkRoaming = (PrefManager.getPreferencesBoolValue(activity.getApplicationContext(), "displayRoamingWarn", true));
	    	Utils.isRoaming = false;
	    	Enumeration<String> e = refreshListeners.keys();
	    	while(e.hasMoreElements()) {
	    		refreshListeners.get(e.nextElement()).notifyRefresh();
	    	}
	    	for(ScreenListener l:screenListeners) {
	    		l.notifyScreenOn();
	    	}
	    }
	    
    	// The roaming check runs only if the caller asks for it, the preference read on the last
    	// foreground return allows it, and dontCheckRoamingWhileAppIsAlive is false.
    	if(checkRoaming && Utils.checkRoaming && !Utils.dontCheckRoamingWhileAppIsAlive) {
        	Utils.checkRoaming(activity.getApplicationContext());
        }
	    activityVisible = true;
	}
	
	public static void activityResumed(Activity activity) {
		activityResumed(activity, true);
	}
	public static void activityPaused(Activity activity) {
		MyLog.v(TAG,"activityPaused");
		// The next activityResumed compares against this time to tell navigation from a return to
		// the foreground.
		lastTimePaused = System.currentTimeMillis();
		activityVisible = false;
		StatisticsManager.getInstance(activity.getApplicationContext()).onActivityPaused(activity);
	}

	/**
	 * Notifies only the listener stored under key; an unknown key is just logged.
	 */
	public static void notifyRefresh(String key) {
		MyLog.v(TAG, "notifyRefresh " + key);
		RefreshListener listener = refreshListeners.get(key);
		if(listener!=null) listener.notifyRefresh();
		else MyLog.v(TAG, "listener " + key + " does not exists");
	}

}
