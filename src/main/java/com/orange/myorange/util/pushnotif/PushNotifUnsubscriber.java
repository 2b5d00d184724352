package com.orange.myorange.util.pushnotif;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.settings.SettingsCallBack;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.authent.AuthentSwitchListener;
import com.orange.myorange.util.authent.AuthentSwitchManager;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.CustomDialogFragment;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Java object used to perform the push notifications unregistration
 * for a given list of channels
 */
public class PushNotifUnsubscriber implements EdenListener, AuthentSwitchListener, MyOrangeApplication.ScreenListener, GcmManager.GcmRegistrationListener {
    
    /**
     * Log tag used for every MyLog and Log call in this class.
     */
    private static final String TAG = "PushNotifUnsubscriber";

    /**
     * Status values compared against in onGcmUnregistrationDone; anything other than "ok" is
     * treated as a failure.
     */
    public static final String OK_STATUS = "ok";
    public static final String ERROR_STATUS = "error";
    
    private CustomDialogFragment dialogFragment;
    /**
     * Fragment tag used to show, find and remove the dialog. It is also passed to
     * AuthentSwitchManager, so both share the same tag.
     */
    private String dialogId = "pushDialog";
    
    private SettingsCallBack callback;
    private String channels;
    private List<String> channelList;
    private FragmentActivity activity;
    
    private String settingsKey;
    
    private AuthentSwitchManager authManager; 
    
    /**
     * While true, dialogs are still built but not shown. It is recomputed from activity visibility
     * in notifyScreenOn.
     */
    private boolean paused;
    private boolean alertPending = false;
    
    
    /**
     * Constructor
     * @param activity          Calling activity
     * @param channels          Comma separated channels to unsubscribe
     * @param callback          Callback which will be call to update the preference summary view 
     * @param settingsKey       Unique key corresponding to the channel
     */
    public PushNotifUnsubscriber(FragmentActivity activity, String channels, String settingsKey, SettingsCallBack callback) {
        
        // get the channel list
        this.channels = channels;
        // The raw "channels" string is kept for the eden call, and this list is used for the
        // per-channel prefs. Splitting an empty string gives one empty element, so the list is
        // never empty.
        this.channelList = new LinkedList<String>(Arrays.asList(channels.split(",")));
        
        this.activity = activity;
        this.callback = callback;
        this.settingsKey = settingsKey;

        paused = false;
        // Registers for screen events; the caller must call destroy() to stop them.
        MyOrangeApplication.addScreenListener(this);
    }
    
    
    /**
     * Start the push notifications unsubscription process
     */
    public void processNotifUnsubscription() {
        
        MyLog.v(TAG, "processNotifUnsubscription");
        
        showLoadingDialog(activity.getString(R.string.wait), activity.getString(R.string.notif_unsubscribing));

        // GCM is unregistered only when a registration id is stored and at most one user still
        // uses GCM. The eden call then follows from onGcmUnregistrationDone. Otherwise eden is
        // called directly.
        if(!TextUtils.isEmpty(PrefManager.getPreferencesValue(activity, "notifRegId", ""))
           && GcmManager.getNbGcmUsers(activity) <= 1) {
            
            /*
             * If a device is registered on GCM (this is indicated by a GCM registration id presence in shared prefs
             * and there is only one user subscribed to GCM notifications, then we unregister now from GCM
             */
            GcmManager.unregisterInBackground(activity, this);
        }
        else {
            
            // we directly call the subscription eden api
            if (!isUnregistrationCompleted(activity)) {
                
                // Reached only when some channel pref is still "true"; otherwise no request is
                // sent.
                unsubscribeNotifications(activity, channels, this);  
            }
            else {
                // Nothing left to unsubscribe: close the loading dialog (shown above) and report
                activity.getSupportFragmentManager().executePendingTransactions();
                hideDialog();
                PrefManager.saveInPreferences(activity, settingsKey, "false");
                callback.completeSettings(settingsKey);
            }
        }
    }
    
    
    /**
     * Call eden to perform the desubscription on desired channels
     */
    private void unsubscribeNotifications(Context context, String channels, EdenListener listener) {
        MyLog.v(TAG, "unsubscribeNotifications");
        // Sends the "desactivate" action using the id stored under "LastNotifRegId", not
        // "notifRegId", together with the comma separated channel string.
        EdenLibManager.subscribeNotification(context, "desactivate", 
                PrefManager.getPreferencesValue(context, "LastNotifRegId", ""), 
                channels, null, listener);
    }

    
    /**
     * Set shared prefs indicating that push notifications are disabled and global summary
     */
    private void completeUnregistration(Context context) {
        
        MyLog.v(TAG, "completeUnregistration");
        
        // for each channel disable notification and set notification status to false
        for(int i = 0; i < channelList.size(); i++) {
            
            // Stored as the string "false"; isUnregistrationCompleted compares these values
            // against the string "true".
            PrefManager.saveInNotifPreferences(context, channelList.get(i), "false"); 
        }
        
        PrefManager.saveInPreferences(activity, settingsKey, "false");
        
        // try to delete one GCM registered user for GCM unregistration if needed later
        GcmManager.delGcmUser(context);
        
        Log.i(TAG, "Push notif unregistration completed");
    }
    
    
    /**
     * Returns true when every channel pref is absent or holds anything other than "true".
     */
    private boolean isUnregistrationCompleted(Context context) {
        
        boolean completed = true;
        
        // unregistration is not completed while any channel is still enabled
        for(int i = 0; i < channelList.size(); i++) {
            
            if(PrefManager.getNotifPreferencesValue(context, channelList.get(i), null) != null
               && PrefManager.getNotifPreferencesValue(context, channelList.get(i), null).equals(String.valueOf("true"))) {
                completed = false;
                break;
            }
        }
        
        return completed;
    }

    
    /**
     * Show custom loading dialog
     @param title          Dialog title
     @param message        Dialog body
     */
    private void showLoadingDialog(String title, String message) {
        
        MyLog.v(TAG, "showLoadingDialog");
        
        // The dialog is built even while paused, so hideDialog and showAlertDialog always have a
        // fragment to work on.
        dialogFragment = CustomDialogFragment.newInstance(title, message, R.layout.progress_dialog_layout, activity);
        
        if (!paused) {
            showDialog(dialogFragment);
        }
    }
    
    
    /**
     * Show custom alert dialog
     * @param title          Dialog title
     * @param message        Dialog body
     */
    public void showAlertDialog(String title, String message) {
        
        MyLog.v(TAG, "showAlertDialog");
        
        hideDialog();
        // Not cancelable, so the only way out is OK, which also refreshes the summary through
        // completeSettings.
        dialogFragment = CustomDialogFragment.newInstance(title, message, -1, activity);
        CustomDialog.Builder builder = dialogFragment.getBuilder();

        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {  
                dialogFragment.dismiss();
                callback.completeSettings(settingsKey);
            }
        });

        builder.create();
        dialogFragment.setCancelable(false);
        if (MyOrangeApplication.isActivityVisible()) {
            showDialog(dialogFragment);
        } else {
            alertPending = true;
        }
    }

    
    /**
     * Show a dialog
     * @param dialog Dialog to display
     */
    private void showDialog(CustomDialogFragment dialog) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The isAdded guard keeps the same fragment from being shown twice.
        if (!dialogFragment.isAdded()) {
            dialogFragment.show(ft, dialogId);
        }
    }
    
    
    /**
     * Hide dialogFragment if visible
     */
    public void hideDialog() {
        
        MyLog.v(TAG, "hideDialog");
        
        if(dialogFragment != null && dialogFragment.isAdded()) {

            MyLog.v(TAG, "dialogFragment visible : try to dismiss ....");
            
            // The visible dialog is dismissed first; then any fragment under dialogId is looked up
            // for removal.
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
            }
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogId);
        if (prev != null) {
            MyLog.v(TAG, "remove dialog");
            ft.remove(prev);
        }
        ft.commitAllowingStateLoss();
    }
    

    /**
     * Stop listening to screen events
     */
    public void destroy() {
        MyOrangeApplication.removeScreenListener(this);
    }


    /***************************** Override methods ***************************/
    
    /*
     * EdenListener implementation
     */
    
    @Override
    public void onPreExecuteCall(String callingId) {}


    /**
     * eden call back
     */
    @Override
    public void onPostExecuteCall(String callingId, EdenResponse response) {
        
        //consume the response
        EdenManager.getInstance(activity).consumeResponse("SubscribeNotification");
        
        // The eden response has already been consumed at this point, so it is handled only here.
        hideDialog();
        
        // a response has been received
        if(response != null) {
            
            int status = response.getStatus();
            
            // Bit 0x200 (512) marks an error status. For example, 516 & 0x200 = 512 takes the
            // error branch, while 200 & 0x200 = 0 counts as success.
            if((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR)
            {                
                // Only 516 and 517 go through authentication handling; the network switch prompt
                // is offered only for 517 while on Wi-Fi.
                if (status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT || status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {     
                    
                    // Once this is set, notifyScreenOn forwards pause state to it and resumes a
                    // pending authentication.
                    authManager = new AuthentSwitchManager(activity, dialogId, this);
                    if(NetworkManager.getInstance().isInWifi() && status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {
                    	authManager.showAlertSwitchNetworkDialog(R.string.error_authent_title, R.string.error_authent_wifi);
                    }
                    else {
                    	showAlertDialog(activity.getString(R.string.sorry), activity.getString(R.string.notif_unsubscription_failed));
                    }
                }
                else {
                	if(!TextUtils.isEmpty(response.getErrorMessage())) {
                		showAlertDialog(activity.getString(R.string.error), response.getErrorMessage());
                	}
                	else {
                		showAlertDialog(activity.getString(R.string.sorry), activity.getString(R.string.notif_unsubscription_failed));
                	}            	
                }
            }   
            // else everything went fine
            else {
                hideDialog();
                // Prefs are set to "false" only on a successful response; every error path leaves
                // them unchanged.
                completeUnregistration(activity);
                // update summary
                callback.completeSettings(settingsKey);
            }
        }
        
        // unknown error
        else {
            showAlertDialog(activity.getString(R.string.sorry), activity.getString(R.string.notif_unsubscription_failed));
        }
    }
    
    
    /**
     * auth switch listener
     */
    @Override
    public void onAuthenticationDone(boolean authent_ok) {
        MyLog.v(TAG, "onAuthenticationDone " + authent_ok);
        // After a successful authentication, eden is called again directly, without the GCM step.
        // On failure, only the summary is refreshed.
        if(authent_ok) {
            
            showLoadingDialog(activity.getString(R.string.wait), activity.getString(R.string.notif_unsubscribing));
            unsubscribeNotifications(activity, channels, this);   
        }
        else {
            callback.completeSettings(settingsKey);
        }
    }

    /**
     * myOrange application screen listener
     */
    @Override
    public void notifyScreenOn() {
        // Dialogs and authentication stay paused until an activity of the application is visible
        // again.
        paused = !MyOrangeApplication.isActivityVisible();
        if (alertPending && dialogFragment != null) {
            alertPending = false;
            showDialog(dialogFragment);
        }
        if(authManager != null) {
            authManager.setPaused(paused);
            if(!paused) {
                if(authManager.authenticationOnGoing()) {
                    authManager.continueAuthentication();
                }

            }
        }
    }


    /**
     * GCM listener
     */
	@Override
	public void onGcmRegistrationDone(String status) {}


	@Override
	public void onGcmUnregistrationDone(String status) {
		// On any status other than "ok", the eden call is skipped and the prefs stay unchanged.
		if(status.equals(OK_STATUS)) {
			// call subscribe notification to actually unregister from api
			unsubscribeNotifications(activity, channels, this);
		}
		else {
			showAlertDialog(activity.getString(R.string.sorry), 
					activity.getString(R.string.notif_unsubscription_failed));
		}
	}
}
