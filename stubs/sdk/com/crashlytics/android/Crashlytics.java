/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no registry serves.
 * Only the member the app calls: start(Context), which reports nothing here.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
