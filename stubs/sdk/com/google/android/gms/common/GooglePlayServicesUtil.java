/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common), which
 * no registry serves in the version the app was built with. The services are this stand-in
 * itself, so they are always available; the license text names the stand-ins in use.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (!isUserRecoverableError(errorCode)) return null;
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services stand-in: no third-party software is bundled.";
	}
}
