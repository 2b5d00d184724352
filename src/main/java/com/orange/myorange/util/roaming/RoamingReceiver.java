package com.orange.myorange.util.roaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;

/**
 * Object used to check roaming network
 */
public class RoamingReceiver extends BroadcastReceiver {

    /**
     * Check roaming now if the application is visible, otherwise update the
     * global static boolean 'checkRoaming' from the preferences
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Check on application visible
        if (MyOrangeApplication.isActivityVisible()) {
            // The check runs now only while the application is visible. Otherwise
            // "displayRoamingWarn" defaults to true when it was never saved.
            Utils.checkRoaming(context);
        } else {
            // Else update the static value
            Utils.checkRoaming = PrefManager.getPreferencesBoolValue(context, "displayRoamingWarn", true);
        }
    }
}
