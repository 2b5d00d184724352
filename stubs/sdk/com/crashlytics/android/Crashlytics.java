/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no registry serves.
 * Only the member the app calls: start(Context). It logs uncaught exceptions before handing them to
 * the previous handler.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	private static boolean sStarted = false;

	public static synchronized void start(Context context) {
		if (sStarted) return;
		sStarted = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
				if (previous != null) previous.uncaughtException(thread, ex);
			}
		});
		Log.v(TAG, "started for " + context.getPackageName());
	}
}
