package com.orange.appsplus.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.orange.appsplus.widget.AppsPlusTheme;

import java.util.ArrayList;
import java.util.Set;

/**
 * Class to manage sending of SMS.
 * Use this class to initiate sending of SMS message to the defined address.
 *
 * Direct sending requires the application that uses it to have permission to send SMS,
 * otherwise an external application is opened.
 * The result is passed to the provided listener.
 */
public class SmsSendingManager {

    // Tag to identify the log
    private static final String LOG_TAG = "AppsPlus_Utils";

    // Action and extra used to manage callbacks
    private static final String ACTION_RESULT = "com.orange.appsplus.util.action.SMS_RESULT_";
    private static final String EXTRA_SMS_IDENTIFIER = "sms_id";
    private static final String EXTRA_SMS_CONTENT = "sms_body";

    // SMS url prefix
    private static final String SMS_SCHEME = "sms";
    private static final String SMS_URI_FILTER = SMS_SCHEME + ":";

    // Id for callback (static to allow several calls to the manager)
    private static int sId = 0;

    // Listener to alert result and state of the sending
    private final SmsSenderListener mStateListener;

    // Sparse structure to store call data until result of SMS sending is received 
    private static final SparseArray<SmsSenderListener> LISTENERS_LIST = new SparseArray<SmsSenderListener>();

    // Use to call listener on main thread
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    // Sending of SMS has been authorized and Apps+ is allowed to it
    private boolean mAuto;

    // Application context
    private final Context mContext;

    // Current number of parts of a message
    private int mPartsCount;

    /**
     * Interface allowing listening of the SMS result, as provided by the
     * telephony manager and the network.
     */
    public interface SmsSenderListener {

        /**
         * Called when manager knows that an application has to be launched to send SMS.
         * This callback is OPTIONAL.
         * @param pId Integer Optional Id associated to the SMS message
         * @param pAddress String Address or phone number of the SMS
         * @param pMessage String Content of the SMS
         */
        public void onExternalLaunch(final int pId, final String pAddress, final String pMessage);

        /**
         * Called when a result of SMS sending is available. Callback result is same as
         * SMSManager one. This callback is done on the UI thread.
         * This callback is OPTIONNAL.
         * @param pId Integer Optional Id associated to the SMS message
         * @param result Integer Result, as sent back by Android platform. Possible values are :
         *          - Activity.RESULT_OK
         *          - SmsManager.RESULT_ERROR_GENERIC_FAILURE
         *          - SmsManager.RESULT_ERROR_RADIO_OFF
         *          - SmsManager.RESULT_ERROR_NULL_PDU
         */
        public void onResult(final int pId, final int result);

        /**
         * Called when manager knows that SMS is going to be sent.
         * This callback is OPTIONAL.
         * @param pId Integer Optional Id associated to the SMS message
         * @param pAddress String Address or phone number of the SMS
         * @param pMessage String Content of the SMS
         */
        public void onSend(final int pId, final String pAddress, final String pMessage);
    }

    /**
     * Create an object allowing to manage SMS sending. Using the SEND_SMS capability, it store the result
     * of the sending to notify both application and the caller with a callback.
     * @param pContext Context Context to use to send SMS
     * @param pListener SmsSenderListener Listener to listen sending state and result
     */
    public SmsSendingManager(Context pContext, SmsSenderListener pListener) {
        if (pContext == null) {
            throw new IllegalArgumentException("SmsSendingManager class constructor "
                    + "need a valid Context");
        }
        mContext = pContext.getApplicationContext();
        mStateListener = pListener;
        // Direct sending needs both the SEND_SMS permission and the theme's direct-SMS setting.
        // Otherwise sendSMS opens an external app.
        mAuto = NetworkTools.isSmsSendingAllowed(pContext)
                && AppsPlusTheme.getDefault().isDirectSMSEnabled();
    }

    /**
     * Set the automatic sending.
     * @param pAuto boolean If true, SMS sending is automatic
     */
    public void setAutomaticSending(boolean pAuto) {
        // Unlike the constructor, this re-checks the permission but ignores the theme setting.
        mAuto = pAuto && NetworkTools.isSmsSendingAllowed(mContext);
    }

    /**
     * Send an SMS to the defined entity. If automatic sending is not enabled or the message is
     * empty, use an external application.
     * @param pAddress String Address of the SMS (phone number)
     * @param pMessage String Message of the SMS
     * @return boolean true if SMS was sent, or is going to be sent, by the phone or an external application, 
     * false otherwise
     */
    public boolean sendSMS(final String pAddress, final String pMessage) {
        // Check if sending is allowed before sending
        boolean sent = false;
        // With direct sending on and a message present, an empty address, a device without SMS
        // capability or a SIM that is not ready returns false. There is no fallback to an external
        // app in that case. An empty message, or direct sending turned off, always goes to
        // openSendSmsApplication.
        if (mAuto && !TextUtils.isEmpty(pMessage)) {
            if (!TextUtils.isEmpty(pAddress) && NetworkTools.hasDeviceSmsCapability(mContext, true)) { // Send SMS
                // Compute callback action (unique, per ACTION_RESULT) and register callback to get
                // result in the current manager
                sId++;
                // Each send gets its own action, e.g. id 3 gives ACTION_RESULT + "3", so each
                // receiver sees only its own result. Ids start at 1 and are shared by all
                // instances. The receiver requires SEND_SMS of the sender. The result
                // PendingIntent is sent as this app, which holds that permission whenever mAuto is
                // set.
                String action = ACTION_RESULT + sId;
                SmsResultReceiver receiver = new SmsResultReceiver();
                mContext.registerReceiver(receiver, new IntentFilter(action),
                        Manifest.permission.SEND_SMS, null);
                
                // Notify listener that the message is going to be sent
                if (mStateListener != null) {
                    // Without a listener nothing is stored, and onResult drops the later result.
                    LISTENERS_LIST.append(sId, mStateListener);
                    mStateListener.onSend(sId, pAddress, pMessage);
                }
                
                // Send SMS, but prevent exception to go outside sending method
                // Send notification through callback
                try {
                    SmsManager sms = SmsManager.getDefault();
                    ArrayList<String> parts = sms.divideMessage(pMessage);

                    // Add pending intent only to the last message part
                    int partsCount = parts.size();
                    ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>(partsCount);
                    mPartsCount = 0;
                    // Only the last part carries the result intent: 3 parts give [null, null,
                    // intent], and 1 part gives [intent]. The reported result is therefore the one
                    // for the last part.
                    while (mPartsCount < (partsCount - 1)) {
                        intents.add(mPartsCount++, null);
                    }
                    // Add Pending Intent to last part
                    intents.add(mPartsCount, getResultIntent(action, sId));

                    // Do send
                    sms.sendMultipartTextMessage(pAddress, null, parts, intents, null);
                }
                catch (Exception e) {
                    Log.i(LOG_TAG, "Cannnot send SMS - " + e);
                    mContext.unregisterReceiver(receiver);
                    // Any failure while dividing or sending goes through the same listener path as
                    // RESULT_ERROR_NULL_PDU, and the method still returns true.
                    onResult(sId, SmsManager.RESULT_ERROR_NULL_PDU);
                }
                sent = true;
            } 
        }
        else {
            sent = openSendSmsApplication(pAddress, pMessage);
        }
        return sent;
    }

    /**
     * Open an external application to send an SMS to the defined entity.
     * @param pAddress String Address of the SMS (phone number)
     * @param pMessage String Message of the SMS
     * @return boolean true if SMS application was launched, false otherwise
     */
    public boolean openSendSmsApplication(final String pAddress, final String pMessage) {
        boolean opened = true;
        // The id is advanced here too, so external launches never reuse the id of a direct send.
        // No listener is stored, so onResult never fires for them.
        if (!TextUtils.isEmpty(pAddress) && NetworkTools.hasDeviceSmsCapability(mContext, true)) {
            
            // Increment id to allow immediate call to listener
            sId++;
            
            // Build URI on address
            Uri uri;
            // "sms:12345" is parsed as it is; "12345" becomes sms:12345, with the number encoded
            // by fromParts.
            if (pAddress.startsWith(SMS_URI_FILTER)) uri = Uri.parse(pAddress);
            else uri = Uri.fromParts(SMS_SCHEME, pAddress, null);
            if (mStateListener != null) {
                // The listener hears of the launch before startActivity, so it is notified even if
                // no app then handles the intent.
                mStateListener.onExternalLaunch(sId, pAddress, pMessage);
            }
            try {
                // Build Intent
                Intent launcher = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(pMessage)) launcher.putExtra(EXTRA_SMS_CONTENT, pMessage);
    
                // Launch message application
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11; CLEAR_TOP is used below
                    // that.
                    launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launcher);
            }
            catch (Exception e) {
                Log.d(LOG_TAG, "SmsSendingManager.openSmsApplication() - Exception raised: " + e);
                // Reached, for instance, when no app handles the sms: URI.
                opened = false;
            }
        }
        else {
            opened = false;
        }
        return opened;
    }

    /**
     * Generate an Intent to receive result of sending.
     * @param pAction Action to make optionnal id part of it
     * @param pId Id of the sent SMS
     * @return PendingIntent The generated Pending intent
     */
    private PendingIntent getResultIntent(final String pAction, int pId) {
        Intent intent = new Intent(pAction);
        intent.putExtra(EXTRA_SMS_IDENTIFIER, pId);
        // Request code 0 is shared, but the per-id action makes each PendingIntent distinct.
        // FLAG_CANCEL_CURRENT replaces any earlier one left with the same action.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Notify result: retrieve the listener and call it to send result. Then remove the listener. 
     * @param pId Int Id to search the listener within the SparseArray
     * @param pResult Int Result to send to the listener
     */
    static void onResult(final int pId, final int pResult) {
        // Each id reports at most once, because the entry is deleted right after posting. The
        // listener is captured first, so the deletion does not affect the posted call, which runs
        // on the main thread.
        final SmsSenderListener listener = LISTENERS_LIST.get(pId);
        if (listener != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(pId, pResult);
                }
            });
            LISTENERS_LIST.delete(pId);
        }
    }
    
    /**
     * Log an intent for debug.
     * @param pIntent Intent Intent to log
     */
    static void logIntent(Intent pIntent) {
        Log.v(LOG_TAG, "SmsSendingManager.logIntent() - Intent: " + pIntent.getAction());
        try {
            Bundle e = pIntent.getExtras();
            if (e != null) {
                Set<String> keys = e.keySet();
                for (String key : keys) {
                    // A null extra value throws here and is logged by the catch below.
                    Log.v(LOG_TAG, "     " + key + " = " + e.get(key).toString());
                }
            }
            else {
                Log.v(LOG_TAG, "SmsSendingManager.logIntent() - No Extra data");
            }
        }
        catch (Exception e) {
            Log.v(LOG_TAG, "SmsSendingManager.logIntent() - Cannot retrieve Extras: " + e);
        }
    }

    /**
     * Final class used to receive broadcast message from SMS sending operation.
     * When a SMS operation is terminated, this receiver is responsible for notifying
     * the listener associated to the SMS message, if set.
     */
    final static class SmsResultReceiver extends BroadcastReceiver {

        /**
         * Message received, answer contains all the necessary informations.
         * @param context Context Context received by Receiver
         * @param intent Intent Intent, must contains a result
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().startsWith(ACTION_RESULT)) {
                // Not the right action, warn log
                Log.i(LOG_TAG, "Bad intent sent to Apps+ SMS result receiver: " + intent.getAction());
            }
            else {
                // Unregister receiver, it should only be activated once
                context.unregisterReceiver(this);
                // The receiver has already unregistered itself, so at most one result per send
                // gets here. A missing id extra gives 0, which never matches because ids start at
                // 1. getResultCode() carries the platform's sending result, passed on unchanged.
                onResult(intent.getIntExtra(EXTRA_SMS_IDENTIFIER, 0), this.getResultCode());
            }
        }
    }
}
