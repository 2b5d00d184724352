/*
 * Keeps this device's push-messaging registration ID in app preferences and registers or
 * unregisters it with Google Cloud Messaging off the main thread, reporting OK_STATUS or
 * ERROR_STATUS to a listener. The stored ID is tied to the app revision saved next to it, so
 * getRegistrationId discards it once the revision changes. Each store or clear first copies the
 * old ID into "LastNotifRegId". A separate user counter lives in the notification preferences and
 * is reset to zero whenever a stale ID is discarded.
 */
package com.orange.myorange.util.pushnotif;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orange.eden.util.MyLog;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;

public class GcmManager {

    private static final String TAG = "GcmManager";

    public static final String OK_STATUS = "ok";
    public static final String ERROR_STATUS = "error";

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface GcmRegistrationListener {
        public void onGcmRegistrationDone(String status);

        public void onGcmUnregistrationDone(String status);
    }

    /**
     * Returns "" both when nothing is stored and when the stored ID was saved under another app
     * revision; in the second case the ID is also erased and the user count reset, so the caller
     * has to register again.
     */
    public static String getRegistrationId(Context context) {
        MyLog.v(TAG,"getRegistrationId");
        String registrationId = PrefManager.getPreferencesValue(context, "notifRegId", "");
        if (TextUtils.isEmpty(registrationId)) {
            MyLog.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID  since the existing registration ID is not guaranteed to work with the new app version.
        String registeredVersion = PrefManager.getPreferencesValue(context, "notifAppRevision", "");
        String currentVersion = Utils.getApplicationRevision(context);
        // A plain string comparison, so any difference counts; for example, stored "12" against
        // current "13" invalidates the ID.
        if (!registeredVersion.equals(currentVersion)) {
            PrefManager.saveInPreferences(context, "notifRegId", "");
            clearGcmUser(context);
            MyLog.i(TAG, "App revision changed.");
            return "";
        }
        return registrationId;
    }

    public static void registerInBackground(final Context context, final GcmRegistrationListener listener) {
        MyLog.v(TAG,"registerInBackground");
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = OK_STATUS;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // senderId = project number from the API Console
                    String regId = PrefManager.getPreferencesValue(context, "notifRegId", "");
                    // A non-empty stored ID is reused without contacting GCM, but it still goes
                    // through storeRegistrationId, which restamps it with the current revision.
                    if (TextUtils.isEmpty(regId)) {
                        String senderId=ConfigManager.getInstance(context).getNotifGCMSenderId();
                        regId = gcm.register(senderId);
                        MyLog.v(TAG, "Device registered, registration ID=" + regId);
                    }
                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regId);
                } catch (Exception ex) {
                    // Any exception, whether from register or from reading the sender ID, turns
                    // into ERROR_STATUS; if register threw, nothing was stored.
                    MyLog.v(TAG, "Error :" + ex.getMessage());
                    result = ERROR_STATUS;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                listener.onGcmRegistrationDone(result);
            }

        }.execute(null, null, null);
    }

    public static int getNbGcmUsers(Context context) {
        String sNbUser = PrefManager.getNotifPreferencesValue(context, "notifRegNb", "0");
        // An absent key reads as "0", while a stored value that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        int nbUser = Integer.valueOf(sNbUser);
        return nbUser;
    }

    public static void addGcmUser(Context context) {
        String sNbUser = PrefManager.getNotifPreferencesValue(context, "notifRegNb", "0");
        int nbUser = Integer.valueOf(sNbUser);
        // Read-modify-write with no locking; for example, "2" becomes "3".
        PrefManager.saveInNotifPreferences(context, "notifRegNb", String.valueOf(nbUser + 1));
    }

    public static void delGcmUser(Context context) {
        String sNbUser = PrefManager.getNotifPreferencesValue(context, "notifRegNb", "0");
        int nbUser = Integer.valueOf(sNbUser);
        // The guard keeps a zero count at zero instead of writing "-1"; "3" becomes "2".
        if (nbUser != 0) {
            PrefManager.saveInNotifPreferences(context, "notifRegNb", String.valueOf(nbUser - 1));
        }
    }

    public static void clearGcmUser(Context context) {
        PrefManager.saveInNotifPreferences(context, "notifRegNb", "0");
    }

    private static void storeRegistrationId(Context context, String regId) {
        MyLog.v(TAG,"storeRegistrationId");
        //Temporary storage of the previous regid to unregister the device from the previous subscription
        PrefManager.saveInPreferences(context, "LastNotifRegId", PrefManager.getPreferencesValue(context, "notifRegId", ""));
        // The previous ID is saved into "LastNotifRegId" before being overwritten; when an ID is
        // reused, both keys end up holding the same value.
        PrefManager.saveInPreferences(context, "notifRegId", regId);
        // Recording the revision here is what lets getRegistrationId accept this ID later.
        PrefManager.saveInPreferences(context, "notifAppRevision", Utils.getApplicationRevision(context));
        Log.i(TAG, "Saving regId on this app revision");
    }

    public static void unregisterInBackground(final Context context, final GcmRegistrationListener listener) {
        MyLog.v(TAG,"unregisterInBackground");
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = OK_STATUS;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // clearRegistrationId runs only if unregister returns normally; on an
                    // exception the stored ID stays as it was.
                    gcm.unregister();
                    clearRegistrationId(context);
                } catch (Exception ex) {
                    MyLog.v(TAG, "Error :" + ex.getMessage());
                    result = ERROR_STATUS;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                listener.onGcmUnregistrationDone(result);
            }

        }.execute(null, null, null);
    }

    /**
     * Unlike the reset in getRegistrationId, this leaves the stored revision and the user counter
     * untouched.
     */
    private static void clearRegistrationId(Context context) {
        MyLog.v(TAG,"clearRegistrationId");
        PrefManager.saveInPreferences(context, "LastNotifRegId", PrefManager.getPreferencesValue(context, "notifRegId", ""));
        PrefManager.saveInPreferences(context, "notifRegId", "");
        Log.i(TAG, "Saving regId on this app revision");
    }

}
