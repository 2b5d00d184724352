/*
 * Stand-in for the Capptain SDK's analytics agent (com.ubikod.capptain.android.sdk.CapptainAgent),
 * which no registry serves. Only the members the app calls. Instead of sending to the Capptain
 * backend, it records every call (activity starts and ends, session events and errors, app info)
 * in order, in memory, where getEvents() reads them. The enabled flag is kept in the app's
 * shared preferences, as the SDK kept its opt-out.
 */
package com.ubikod.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CapptainAgent {

	private static final String TAG = "CapptainAgent";
	private static final String PREFS = "capptain.agent";
	private static final String ENABLED = "enabled";

	/** One recorded call: its kind (activity, endActivity, event, error, appInfo), name and extras. */
	public static class Event {
		public final String kind;
		public final String name;
		public final Bundle extras;

		Event(String kind, String name, Bundle extras) {
			this.kind = kind;
			this.name = name;
			this.extras = extras;
		}

		@Override
		public String toString() {
			return kind + ":" + name + (extras != null ? " " + extras : "");
		}
	}

	private static CapptainAgent sInstance;

	private final SharedPreferences mPrefs;
	private final List<Event> mEvents = new ArrayList<Event>();
	private String mCurrentActivity;

	private CapptainAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized CapptainAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CapptainAgent(context);
		}
		return sInstance;
	}

	public boolean isEnabled() {
		return mPrefs.getBoolean(ENABLED, true);
	}

	public void setEnabled(boolean enabled) {
		mPrefs.edit().putBoolean(ENABLED, enabled).commit();
	}

	public void startActivity(Activity activity, String activityName, Bundle extras) {
		mCurrentActivity = activityName;
		record("activity", activityName, extras);
	}

	public void endActivity() {
		record("endActivity", mCurrentActivity, null);
		mCurrentActivity = null;
	}

	public void sendSessionEvent(String eventName, Bundle extras) {
		record("event", eventName, extras);
	}

	public void sendSessionError(String errorName, Bundle extras) {
		record("error", errorName, extras);
	}

	public void sendAppInfo(Bundle appInfo) {
		record("appInfo", null, appInfo);
	}

	/** The calls recorded so far, oldest first; nothing is recorded while disabled. */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(mEvents);
	}

	private synchronized void record(String kind, String name, Bundle extras) {
		if (!isEnabled()) return;
		Event event = new Event(kind, name, extras);
		mEvents.add(event);
		Log.v(TAG, event.toString());
	}
}
