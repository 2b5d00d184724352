package com.orange.appsplus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.Link;

/**
 * Sends a download request broadcast to an external update client and reports its outcome to the
 * StateListener under task id 8. A result receiver is registered for each request and removed when
 * the result arrives.
 */
public class OrangeUpdateManager {

    // Log cat tag
    private static final String LOG_TAG = "AppsPlus_Utils";

    // Orange Update application (constants)
    private static final String ORANGE_UPDATE_PACKAGE = "com.orange.update";
    private static final String ORANGE_UPDATE_ACTION_REQUEST = ORANGE_UPDATE_PACKAGE + ".intent.action.DOWNLOAD";
    private static final String ORANGE_UPDATE_ACTION_RESULT = ORANGE_UPDATE_PACKAGE + ".intent.action.RESULT";
    private static final String ORANGE_UPDATE_PERMISSION = ORANGE_UPDATE_PACKAGE + ".intent.permission.DOWNLOAD";
    private static final String ORANGE_UPDATE_EXTRA_PACKAGE = "packageName";
    private static final String ORANGE_UPDATE_EXTRA_NAME = "appName";
    private static final String ORANGE_UPDATE_EXTRA_ICON = "iconURL";
    private static final String ORANGE_UPDATE_EXTRA_URL = "downloadURL";
    private static final String ORANGE_UPDATE_EXTRA_RESULT = "resultCode";

    // Task identifier of Orange-Update for the state listener
    private static final int TASK_ORANGE_UPDATE = 8;

    // Orange Update result values
    /** Application download OK */
    public static final int ORANGE_UPDATE_RESULT_DOWNLOAD_OK = 0;
    /** Application download in error */
    public static final int ORANGE_UPDATE_RESULT_DOWNLOAD_ERROR = 1;
    /** Application installation OK */
    public static final int ORANGE_UPDATE_RESULT_INSTALL_OK = 2;
    /** Application installation in error */
    public static final int ORANGE_UPDATE_RESULT_INSTALL_ERROR = 3;
    /** Result can't be determined */
    public static final int ORANGE_UPDATE_RESULT_UNKNOWN = 4;

    private final Context mContext;
    private OrangeUpdateReceiver mOrangeUpdateResultReceiver;
    private final StateListener mStateListener;

    /**
     * Create a new Orange Update launcher.
     * @param pContext Context of the application that launches Orange Update.
     * @param pListener Listener notified of the task state
     */
    public OrangeUpdateManager(Context pContext, StateListener pListener) {
        // The application context is kept so the receiver registered in launchOrangeUpdate does
        // not hold on to the caller's activity. It can also be unregistered later from the same
        // context.
        mContext = pContext.getApplicationContext();
        mStateListener = pListener;
    }

    /**
     * Send a request to Orange Update for the given application.
     * @param pApp Appli The application to orange-update
     * @return boolean True if the request was sent, false otherwise
     */
    public boolean launchOrangeUpdate(Appli pApp) {
        boolean launched = false;
        // Check if Orange Update client is installed
        if (MemoryTools.isApplicationInstalled(mContext, ORANGE_UPDATE_PACKAGE)) {
            // Check permission to use Orange Update
            if (mContext.checkCallingOrSelfPermission(ORANGE_UPDATE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                if (mOrangeUpdateResultReceiver != null) {
                    mContext.unregisterReceiver(mOrangeUpdateResultReceiver);
                }
                mOrangeUpdateResultReceiver = new OrangeUpdateReceiver();
                // The receiver is registered before the request is broadcast, so an immediate
                // reply is not lost. It only accepts broadcasts from senders holding the same
                // permission.
                mContext.registerReceiver(mOrangeUpdateResultReceiver, new IntentFilter(ORANGE_UPDATE_ACTION_RESULT),
                        ORANGE_UPDATE_PERMISSION, null);
                Intent updateIntent = getOrangeUpdateIntent(pApp);
                logIntent(updateIntent);
                mContext.sendBroadcast(updateIntent);
                launched = true;

                // Notify start of the Orange-Update task
                if (mStateListener != null) {
                    mStateListener.onStartTask(TASK_ORANGE_UPDATE, pApp.getName());
                }
            }
            else {
                // TODO: Error
                Log.w(LOG_TAG, "OrangeUpdateManager - Orange-Update access denied.");
            }
        }
        else {
            // TODO: Error
            Log.w(LOG_TAG, "OrangeUpdateManager - Orange-Update not installed on device.");
        }
        return launched;
    }

    /**
     * Notify that Orange Update process and installation have finished.
     * @param pCode Int Result code of the Orange Update request
     */
    void onOrangeUpdateFinished(int pCode) {
        // Called from the receiver once per result. The receiver is dropped before the listener
        // runs, so a second result broadcast is no longer delivered.
        if (mOrangeUpdateResultReceiver != null) {
            mContext.unregisterReceiver(mOrangeUpdateResultReceiver);
            mOrangeUpdateResultReceiver = null;
        }
        if (mStateListener != null) {
            mStateListener.onTaskResult(TASK_ORANGE_UPDATE, pCode);
        }
    }

    /**
     * Compute the intent to send to Orange Update application running on local device.
     * @param pApp Appli The application to orange-update
     * @return Intent Intent to send as request to Orange-Update
     */
    private static Intent getOrangeUpdateIntent(Appli pApp) {
        // The action and extra names form the protocol the update client expects. Renaming any of
        // them breaks requests.
        Intent intent = new Intent(ORANGE_UPDATE_ACTION_REQUEST);
        intent.putExtra(ORANGE_UPDATE_EXTRA_PACKAGE, pApp.getPackageName());
        intent.putExtra(ORANGE_UPDATE_EXTRA_NAME, pApp.getName());
        intent.putExtra(ORANGE_UPDATE_EXTRA_ICON, pApp.getIconUrl());
        intent.putExtra(ORANGE_UPDATE_EXTRA_URL, pApp.getLinkValue(Link.LinkTypes.ORANGE_UPDATE));
        return intent;
    }

    /**
     * Log an intent for debug (does nothing).
     * @param pIntent Intent Intent to log
     */
    static void logIntent(Intent pIntent) {
    }

    /**
     * Final class used to receive broadcast message from Orange Update.
     */
    final class OrangeUpdateReceiver extends BroadcastReceiver {

        /**
         * Message received, answer contains all the necessary informations.
         * @param context Context Context received by Receiver
         * @param intent Intent Intent, must contain a result
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ORANGE_UPDATE_ACTION_RESULT.equals(intent.getAction())) {
                // A reply naming another package is only logged; its result is still applied.
                if (!context.getPackageName().equals(intent.getStringExtra(ORANGE_UPDATE_EXTRA_PACKAGE))) {
                    Log.d(LOG_TAG, "Orange update warning - Bad Emmitter: " + intent.getStringExtra(ORANGE_UPDATE_EXTRA_PACKAGE));
                }
                // A missing result code is reported as ORANGE_UPDATE_RESULT_UNKNOWN (4).
                int result = intent.getIntExtra(ORANGE_UPDATE_EXTRA_RESULT, ORANGE_UPDATE_RESULT_UNKNOWN);
                onOrangeUpdateFinished(result);
            }
        }
    }
}
