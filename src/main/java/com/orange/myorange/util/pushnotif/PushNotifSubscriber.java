package com.orange.myorange.util.pushnotif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
 *
 * @description commons components in apps that subscribe to push notif
 */
public class PushNotifSubscriber implements EdenListener,
		AuthentSwitchListener, MyOrangeApplication.ScreenListener, GcmManager.GcmRegistrationListener {

	/**
	 * Runs one subscription flow: records status under settingsKey, registers with GCM if needed,
	 * subscribes each channel on the backend, then calls callback.completeSettings.
	 */
	private static final String TAG = "PushNotifSubscriber";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private CustomDialogFragment dialogFragment;
	private String dialogId = "pushDialog";
	private FragmentActivity activity;
	private AuthentSwitchManager authManager;
	private SettingsCallBack callback;
	private String channels;
	private List<String> channelList;
	private String settingsKey;
	private boolean paused;
	private boolean alertPending = false;
	private boolean isReRegistration = false;

	/**
	 * @param activity
	 * @param callback
	 *            The one you want to be called back after async call to
	 *            subscribe to push notif
	 * @param channels
	 *            The id that identify the channel its a simple String with
	 *            channels list to subscribe : case 1: single channel - "offernotif" or
	 *            "settings" case 2: multiple channel - "offernotif,settings"
	 * @param settingsKey
	 *            A key that allow you to track the status of the
	 *            subscribe/unsubscribe for that channel(s). The SharedPreferences
	 *            will be updated as follow for the following values :
	 *            "true" > the registration has been succeded for that
	 *            channel(s)--"false" -> the registration hasnt succeeded for
	 *            that channel(s)
	 */
	public PushNotifSubscriber(FragmentActivity activity, String channels,
			String settingsKey, SettingsCallBack callback) {
		this.channels = channels;
		// Splits on commas only, without trimming, so "offernotif, settings" yields " settings". A
		// string without commas gives a one-element list.
		channelList = new LinkedList<String>(Arrays.asList(channels.split(",")));
		this.activity = activity;
		this.callback = callback;
		this.settingsKey = settingsKey;
		this.paused = false;
		// This instance stays registered with the application until destroy() removes it.
		MyOrangeApplication.addScreenListener(this);
	}

	/**
	 * Trigger needed process to complete the subscribtion
	 */
	public void processNotifSubscription() {
		MyLog.v(TAG, "processNotifSubscription");
		//Check if the user has already subscribed to the channel
		if (PrefManager.getPreferencesValue(activity, settingsKey, null) == null) {
			PrefManager.saveInPreferences(activity, settingsKey, "false");
		} else if (PrefManager.getPreferencesValue(activity, settingsKey, null)
				.equals("true")) {
			isReRegistration = true;
		}
		//Check if the GCM is available for the device
		if (checkPlayServices(activity)) {
			//check if the user has already registered a device on this app-revision
			String regid = GcmManager.getRegistrationId(activity);
			// The id is empty when the device was never registered or when the app revision
			// changed since registration.
			if (TextUtils.isEmpty(regid)) {
				//register on GCM
				showLoadingDialog(activity.getString(R.string.wait),
						activity.getString(R.string.notif_subscribing));
				// The result arrives in onGcmRegistrationDone.
				GcmManager.registerInBackground(activity, this);
			} else {
				//once the user is registered on GCM and the webservice, check if he has already done the registration on the channels
				if (!isRegistrationCompleted(activity)) {
					showLoadingDialog(activity.getString(R.string.wait),
							activity.getString(R.string.notif_subscribing));
					subscribeNotifications(activity, channels, this);
				} else {
					// Every channel is already marked "true", so the flow completes without any
					// network call.
					PrefManager.saveInPreferences(activity, settingsKey, "true");
					callback.completeSettings(settingsKey);
				}
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices(Activity activity) {
		MyLog.v(TAG, "checkPlayServices");
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST);
				// Settings are completed however the Play Services error dialog is dismissed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						callback.completeSettings(settingsKey);
					}
				});
				dialog.show();

			} else {
				showAlertDialog(activity.getString(R.string.sorry),
						activity.getString(R.string.notif_not_supported));
				MyLog.i(TAG, "This device does not support google play services.");
			}
			return false;
		}
		return true;
	}

	private void subscribeNotifications(Context context, String channel,
			EdenListener edenListener) {
		MyLog.v(TAG, "subscribeNotifications");
		EdenLibManager.subscribeNotification(context, "activate",
				PrefManager.getPreferencesValue(context,
						"notifRegId", ""), channel, null,
				edenListener);
	}

	@Override
	public void onGcmRegistrationDone(String statusOfRegistrationInBackground) {
		//Reset the registration status of the channels
		for (int i = 0; i < channelList.size(); i++) {
			// Channel flags are set to "false" first, so a failure at any later step leaves them
			// unsubscribed.
			PrefManager.saveInNotifPreferences(activity, channelList.get(i), "false");
		}
		// Registration is done and succeeded on GCM
		if (statusOfRegistrationInBackground.equals(GcmManager.OK_STATUS)) {
			//increments the number of user subscribed on this app
			GcmManager.addGcmUser(activity);
			//subscribe the channels on the backend
			subscribeNotifications(activity, channels, this);
		} else {
			showAlertDialog(activity.getString(R.string.sorry),
					activity.getString(R.string.notif_subscription_failed));
		}
	}

	private void completeRegistration(Context context) {
		MyLog.v(TAG, "completeRegistration");
		for (int i = 0; i < channelList.size(); i++) {
			PrefManager.saveInNotifPreferences(context, channelList.get(i), "true");
		}
		// settingsKey lives in the regular preferences, while the channel flags live in the
		// notification preferences.
		PrefManager.saveInPreferences(activity, settingsKey, "true");
		Log.i(TAG, "Push notif registration completed");
	}

	private boolean isRegistrationCompleted(Context context) {
		for (int i = 0; i < channelList.size(); i++) {
			// A missing flag or "false" counts as not done; any other stored value counts as
			// subscribed.
			if (PrefManager.getNotifPreferencesValue(context,
					channelList.get(i), null) == null
					|| PrefManager.getNotifPreferencesValue(context,
							channelList.get(i), null).equals("false")) {
				return false;
			}
		}
		return true;
	}

	private void showLoadingDialog(String title, String message) {
		// Loading dialog is not shown in case of a silent subscription (in case
		// of token renewal after app update)
		if (!isReRegistration) {
			MyLog.v(TAG, "showLoadingDialog");
			dialogFragment = CustomDialogFragment.newInstance(title, message,
					R.layout.progress_dialog_layout, activity);
			// While paused, the dialog is built but not shown.
			if (!paused)
				showDialog(dialogFragment);
		}
	}

	public void showAlertDialog(String title, final String message) {
		// Popup is not shown in case of a silent subscription (in case of token
		// renewal after app update)
		if (!isReRegistration) {
			MyLog.v(TAG, "showAlertDialog");
			hideDialog();
			dialogFragment = CustomDialogFragment.newInstance(title, message, -1, activity);
			CustomDialog.Builder dialogBuilder = dialogFragment.getBuilder();
			dialogBuilder.setPositiveButton(activity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogFragment.dismiss();
							// Settings complete only when the user confirms the alert.
							callback.completeSettings(settingsKey);

						}
					});
			dialogBuilder.create();
			dialogFragment.setCancelable(false);
			if (MyOrangeApplication.isActivityVisible())
				showDialog(dialogFragment);
			else
				alertPending = true;
		} else {
			// A silent re-registration skips the alert and completes at once.
			callback.completeSettings(settingsKey);
		}
	}

	private void showDialog(CustomDialogFragment dialog) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// The isAdded check keeps the same fragment from being shown twice.
		if (!dialogFragment.isAdded())
			dialogFragment.show(ft, dialogId);
	}

	/**
	 * Must be defined in each pushNotifSubscriber instantiator's hideDialog
	 */
	public void hideDialog() {
		MyLog.v(TAG, "hideDialog");
		if (dialogFragment != null && dialogFragment.isAdded()) {
			MyLog.v(TAG, "dialogFragment visible : try to dismiss ....");
			Dialog hideDialog = dialogFragment.getDialog();
			if (hideDialog != null && hideDialog.isShowing()) {
				hideDialog.dismiss();
			}
		}

		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(
				dialogId);
		if (prev != null) {
			MyLog.v(TAG, "remove dialog");
			ft.remove(prev);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Must be defined in each pushNotifSubscriber instantiator's destroy()
	 */
	public void destroy() {
		MyOrangeApplication.removeScreenListener(this);
	}

	@Override
	public void onPreExecuteCall(String method) {
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse edenResponse) {
		EdenManager.getInstance(activity).consumeResponse(
				"SubscribeNotification");

		if (edenResponse != null) {
			int status = edenResponse.getStatus();
			// if error
			if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
				// user needs to re-authenticate (516, or 517 when not on the operator network)
				if (status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT
						|| status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {
					// Kept in a field so notifyScreenOn can pause or resume the authentication.
					authManager = new AuthentSwitchManager(activity, dialogId, this);
					// A network switch is offered only for 517 on Wi-Fi; 516, or 517 on a mobile
					// network, shows the generic failure.
					if (NetworkManager.getInstance().isInWifi()
							&& status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {
						authManager.showAlertSwitchNetworkDialog(
								R.string.error_authent_title,
								R.string.error_authent_wifi);
					} else {
						showAlertDialog(activity.getString(R.string.sorry),
								activity.getString(R.string.notif_subscription_failed));
					}
				} else {
					if (!TextUtils.isEmpty(edenResponse.getErrorMessage())) {
						showAlertDialog(activity.getString(R.string.error),
								edenResponse.getErrorMessage());
					} else {
						showAlertDialog(
								activity.getString(R.string.sorry),
								activity.getString(R.string.notif_subscription_failed));
					}
				}
			} else { // if subscription is done on eden
				hideDialog();
				// Status is saved as "true" before the callback, so the callback reads the final
				// value.
				completeRegistration(activity);
				callback.completeSettings(settingsKey);
			}
		} else {
			showAlertDialog(activity.getString(R.string.sorry), activity.getString(R.string.notif_subscription_failed));
		}
	}

	@Override
	public void onAuthenticationDone(boolean success) {
		MyLog.v(TAG, "onAuthenticationDone " + success);
		if (success) {
			showLoadingDialog(activity.getString(R.string.wait),
					activity.getString(R.string.notif_subscribing));
			subscribeNotifications(activity, channels, this);
		} else {
			// A failed or declined authentication leaves the subscription recorded as "false".
			PrefManager.saveInPreferences(activity, settingsKey, "false");
			callback.completeSettings(settingsKey);
		}
	}

	// ScreenListener

	@Override
	public void notifyScreenOn() {
		// The screen counts as paused whenever the activity is not visible, and a pending
		// authentication resumes once it is.
		paused = !MyOrangeApplication.isActivityVisible();
		if (alertPending && dialogFragment != null) {
			alertPending = false;
			showDialog(dialogFragment);
		}
		if (authManager != null) {
			authManager.setPaused(paused);
			if (!paused && authManager.authenticationOnGoing()) {
				authManager.continueAuthentication();
			}
		}
	}

	@Override
	public void onGcmUnregistrationDone(String statusOfUnregistrationInBackground) {
	}

}
