/*
 * Wraps SharedPreferences for the app. String and boolean values live in the main file and
 * notification-registration strings in a separate one, and a saved value can be located in a
 * string-array resource. Every method opens its file through the application context in private
 * mode. Each writer commits synchronously, so the value is on disk when it returns.
 */
package com.orange.myorange.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.eden.util.MyLog;

public class PrefManager {

	/**
	 * Shared preferences file names
	 */
	public static final String APP_PREFERENCES = "myOrangePref";
	public static final String NOTIF_REG_PREFERENCES = "myOrangeNotifRegPref";
	public static final String SHORTCUT_INSTALLED = "myOrangeShortcutInstalled";

	private static final String TAG = "PrefManager";
	
	
	public static final String NOTIF_APP_REVISION_KEY = "notifAppRevision";
	public static final String NOTIF_REG_ID_KEY = "notifRegId";
	public static final String NOTIF_LAST_REG_ID_KEY = "LastNotifRegId";
	public static final String NOTIF_REG_NB_KEY = "notifRegNb";
	/**
	 * Read by EdenLibManager.init and written by EdenLibManager.setMsisdn to override the
	 * configured MSISDN.
	 */
	public static final String TEST_MSISDN_KEY = "testMSISDN";
	public static final String DISPLAY_MAPS_WARNING_KEY = "displayMapsWarn";
	public static final String DISPLAY_ROAMING_WARNING_KEY = "displayRoamingWarn";
	public static final String DISPLAY_TUTORIAL = "displayTutorial";
	public static final String FIRST_LAUNCH_KEY = "isFirstLaunch";
	
	
	
	
	
	
	
	/**
	 * Reads the notification file, not APP_PREFERENCES, so keys saved with saveInPreferences are
	 * not seen here.
	 */
	public static String getNotifPreferencesValue(Context context, String key, String defaultVal)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(NOTIF_REG_PREFERENCES, Context.MODE_PRIVATE);
		String returnValue = pref.getString(key, defaultVal);

		MyLog.v(TAG, "Getting Notif pref : " + key + "=" + returnValue);
		return returnValue;
	}
	
	/**
	 * commit blocks the calling thread until the value is written, so avoid calling this on the UI
	 * thread in a loop.
	 */
	public static void saveInNotifPreferences(Context context, String key, String value)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(NOTIF_REG_PREFERENCES, Context.MODE_PRIVATE);	
        SharedPreferences.Editor prefEditor = pref.edit();
        MyLog.v(TAG, "Saving Notif pref : " + key + "=" + value);
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	
	
	public static String getPreferencesValue(Context context, String key, String defaultVal)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		String returnValue = pref.getString(key, defaultVal);

		MyLog.v(TAG, "Getting " + key + "=" + returnValue);
		return returnValue;
	}
	
	public static void saveInPreferences(Context context, String key, String value)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	
        SharedPreferences.Editor prefEditor = pref.edit();
        MyLog.v(TAG, "Saving " + key + "=" + value);
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	
	/**
	 * Compares the saved value case-insensitively with each entry of the array resource idArray
	 * and returns the last matching index, or -1 when the value is null or not found. For example,
	 * a saved "b" against {"A","B","b"} returns 2.
	 */
	public static int getIndexOfSavedValue(Context context, String id, String defaultVal, int idArray)
	{
		String savedValue = getPreferencesValue(context, id, defaultVal);
		MyLog.v(TAG, "Get index of "+ id + " value " + savedValue);
		
		String[] phoneList = context.getResources().getStringArray(idArray);
		int index = -1;
		
		if (savedValue!=null)
			for (int i = 0; i<phoneList.length; i++)
			{				
				if (savedValue.equalsIgnoreCase(phoneList[i]))
					index = i;
			}
		
		MyLog.d(TAG, "returned index="+index);
		
		return index;		
	}

	
	/**
	 * getBoolean throws ClassCastException if the key holds a string written by saveInPreferences.
	 */
	public static boolean getPreferencesBoolValue(Context context, String key, boolean defaultVal)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		boolean returnValue = pref.getBoolean(key, defaultVal);

		MyLog.v(TAG, "Getting " + key + "=" + returnValue);
		return returnValue;
	}
	
	public static void saveBoolInPreferences(Context context, String key, boolean value)
	{
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	
        SharedPreferences.Editor prefEditor = pref.edit();
        MyLog.v(TAG, "Saving " + key + "=" + value);
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}
	
	/**
	 * Removes the key only from APP_PREFERENCES; a key of the same name in the notification file
	 * stays.
	 */
	public static void clearPreference(Context context, String key)
	{
		MyLog.v(TAG, "Removing key " + key);
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	
        SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.remove(key);
		prefEditor.commit();		
	}
	
}
