/*
 * Runs an authentication flow that may need a network switch before it and another after it,
 * showing one dialog at a time. On confirm, a switch dialog sets is3GRequired and asks
 * NetworkSwitcher to switch, with this object as its listener. onNetworkSwitched then runs
 * AuthentAsyncTask, whose status reaches onAuthenticationDone on the UI thread. On success while
 * off Wi-Fi, that method sets isWifiRequired and switches again, and the next onNetworkSwitched
 * reports success. Each show method hides and then replaces the shared dialogFragment, and while
 * paused it builds the dialog without attaching it.
 */
package com.orange.myorange.util.authent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.orange.eden.EdenManager;
import com.orange.eden.net.AuthentManager;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.INetworkSwitchEventListener;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkSwitcher;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.CustomDialogFragment;

public class AuthentSwitchManager implements INetworkSwitchEventListener {

	private static final String TAG = "AuthentSwitchManager";

	/**
	 * Gets one final outcome: true after the return switch or when already on Wi-Fi, false when
	 * the user declines or acknowledges an alert.
	 */
	private AuthentSwitchListener listener;
	private FragmentActivity activity;	
	/**
	 * Base context of the activity, used for string resources, ConfigManager and NetworkSwitcher.
	 */
	Context context;	
	/**
	 * The dialog this manager currently owns; every show method overwrites it, and
	 * continueAuthentication and showDialog read it.
	 */
	private CustomDialogFragment dialogFragment;
	
	/**
	 * Fragment tag for every dialog shown here, so hideDialog can find and remove whichever one is
	 * attached.
	 */
	private String dialogId;
	
	/**
	 * Set true on entry to each dialog or step, and set back to false just before the listener is
	 * told the result; callers read it through authenticationOnGoing().
	 */
	private boolean authenticationOnGoing = false;
	/**
	 * Marks the pending switch as the one before authentication; onNetworkSwitched then starts
	 * AuthentAsyncTask.
	 */
	private boolean is3GRequired;
	/**
	 * Marks the pending switch as the return after a successful authentication; onNetworkSwitched
	 * then reports success.
	 */
	private boolean isWifiRequired;
	
	/**
	 * When true, the show methods still build and store the dialog but don't attach it;
	 * continueAuthentication attaches it later.
	 */
	private boolean paused;
	
	public AuthentSwitchManager(FragmentActivity activity, String dialogId, AuthentSwitchListener listener) {
		this.dialogId = dialogId;
		this.activity = activity;
		this.listener = listener;
		this.context = activity.getBaseContext();
		paused = false;
	}
	
	/**
	 * Only changes the flag; a dialog built while paused stays hidden until continueAuthentication
	 * is called.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public boolean authenticationOnGoing() {
		return authenticationOnGoing;
	}
	
	/**
	 * Re-attaches the stored dialog, for example one built while paused; does nothing if no dialog
	 * has been built yet.
	 */
	public void continueAuthentication() {
		if(dialogFragment != null) {
			showDialog(dialogFragment, dialogId);
		}
	}

	@Override
	public void onNetworkSwitched() {
		MyLog.v(TAG, "onNetworkSwitched");
		// Clears the previous step's dialog and stops listening before deciding which switch just
		// finished.
		this.authenticationOnGoing = true;
		hideDialog();
		NetworkSwitcher.getInstance(context).unregisterNetworkSwitchEventListener();
		// The first branch follows the pre-authentication switch and the second the return switch;
		// with neither flag set, only the dialog is hidden and authenticationOnGoing stays true.
		if (is3GRequired) {
			is3GRequired = false;
			showLoadingDialog(R.string.wait, R.string.authentication_in_progress);
			new AuthentAsyncTask().execute();
		}
		else if (isWifiRequired) {
			isWifiRequired = false;
			authenticationOnGoing = false;
			listener.onAuthenticationDone(true);
		}
	}

	@Override
	public void onNetworkSwitchError() {
		MyLog.v(TAG, "onNetworkSwitchError");
		this.authenticationOnGoing = true;
		hideDialog();
		NetworkSwitcher.getInstance(context).unregisterNetworkSwitchEventListener();
		// The dialog depends on ConfigManager's prospect setting: if allowed, an alert whose OK
		// reports failure; otherwise a fatal dialog that only offers Settings or Quit.
		if(is3GRequired) {
			if(ConfigManager.getInstance(context).isProspectAllowed()) {
				showAlertDialog(R.string.error_switch_3g_title, R.string.error_switch_mobile_network, true);
			}
			else {
				showFatalErrorDialog(R.string.error_switch_3g_title, R.string.error_switch_mobile_network, true);	
			}
		}
		if(isWifiRequired) {
			if(ConfigManager.getInstance(context).isProspectAllowed()) {
				showAlertDialog(R.string.error_switch_wifi_title, R.string.error_switch_wifi_network, true);
			}
			else {
				showFatalErrorDialog(R.string.error_switch_wifi_title, R.string.error_switch_wifi_network, true);
			}
		}
		// Both flags are cleared afterwards so a later switch callback takes neither branch.
		is3GRequired = false;
		isWifiRequired = false;
	}

	/**
	 * Runs on the UI thread from onPostExecute. A status of FAILURE_STATUS shows a fatal error;
	 * any other status counts as success.
	 */
	private void onAuthenticationDone(int status) {
		MyLog.v(TAG, "onAuthenticationDone");
		this.authenticationOnGoing = true;
		// The fatal dialog here has no Settings button, so its message gets the error_cant_start
		// prefix; when off Wi-Fi a network switch is also requested.
		if(status == AuthentManager.FAILURE_STATUS) {
			showFatalErrorDialog(R.string.error_authent_title, R.string.error_authent_unknown, false);
			if(!NetworkManager.getInstance().isInWifi()) {
				NetworkSwitcher.getInstance(context).switchNetwork(this);
				NetworkSwitcher.getInstance(context).unregisterNetworkSwitchEventListener();
			}
		}
		else {
			// Success while off Wi-Fi: flag the return switch so the coming onNetworkSwitched ends
			// the flow with success.
			if(!NetworkManager.getInstance().isInWifi()) {
				isWifiRequired = true;
				showLoadingDialog(R.string.wait, R.string.loading_wifi_connection);
				NetworkSwitcher.getInstance(context).switchNetwork(this);
			}
			else {
				// Already back on Wi-Fi: no switch is needed, the flow has succeeded.
				hideDialog();
				authenticationOnGoing = false;
				listener.onAuthenticationDone(true);
			}
		}
	}
	
	private void showLoadingDialog(int title, int message) {
		MyLog.v(TAG, "showLoadingDialog");
		// Uses the progress layout with no buttons, so only another show method or hideDialog can
		// replace or remove it.
		authenticationOnGoing = true;
		hideDialog();
		dialogFragment = CustomDialogFragment.newInstance(context.getResources().getString(title), 
				context.getResources().getString(message),
				R.layout.progress_dialog_layout, activity);
		if(!paused) {
			showDialog(dialogFragment, dialogId);
		}
	}
		
	public void showAlertSwitchNetworkDialog(int title, int message) {
		MyLog.v(TAG, "showAlertSwitchNetworkDialog");
		authenticationOnGoing = true;
		hideDialog();
		dialogFragment = CustomDialogFragment.newInstance(context.getResources().getString(title), 
				context.getResources().getString(message),
				-1, activity);
		// Buttons go on the fragment's builder before create(); Yes starts the pre-authentication
		// switch, No turns on prospect mode and reports failure.
		CustomDialog.Builder builder = dialogFragment.getBuilder();
		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				is3GRequired = true;
				showLoadingDialog(R.string.wait, R.string.loading_mobile_connection);
				NetworkSwitcher.getInstance(activity).switchNetwork(AuthentSwitchManager.this);
			}
		});
		builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConfigManager.getInstance(context).setInProspectMode(true);
				authenticationOnGoing = false;
				listener.onAuthenticationDone(false);
			}
		});
		builder.create();
		// Not cancelable, so the user can leave only through a button.
		dialogFragment.setCancelable(false);
		if(!paused) {
			showDialog(dialogFragment, dialogId);
		}
	}
	
	public void showFatalSwitchNetworkDialog(int title, int message) {
		MyLog.v(TAG, "showFatalSwitchNetworkDialog");
		authenticationOnGoing = true;
		hideDialog();
		dialogFragment = CustomDialogFragment.newInstance(context.getResources().getString(title), 
				context.getResources().getString(message),
				-1, activity);
		CustomDialog.Builder builder = dialogFragment.getBuilder();
		builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				is3GRequired = true;
				showLoadingDialog(R.string.wait, R.string.loading_mobile_connection);
				NetworkSwitcher.getInstance(context).switchNetwork(AuthentSwitchManager.this);
			}
		});
		// Unlike the alert version, declining here finishes the activity instead of reporting to
		// the listener.
		builder.setNegativeButton(context.getString(R.string.quit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.create();
		dialogFragment.setCancelable(false);
		if(!paused) {
			showDialog(dialogFragment, dialogId);
		}
	}
	
	public void showFatalErrorDialog(int title, int message, boolean settings) {
		MyLog.v(TAG, "showFatalErrorDialog");
		authenticationOnGoing = true;
		hideDialog();
		String sMessage = context.getResources().getString(message);
		// With settings false the message is prefixed: message text M becomes the error_cant_start
		// text, a space, then M.
		if (!settings) {
			sMessage = context.getResources().getString(R.string.error_cant_start) +" "+ sMessage;
		}
		dialogFragment = CustomDialogFragment.newInstance(context.getResources().getString(title), sMessage,
				-1, activity);
		CustomDialog.Builder builder = dialogFragment.getBuilder();
		// Settings opens the system wireless settings in a new task and dismisses this dialog;
		// authenticationOnGoing stays true and the listener is not called.
		if (settings) {
			builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(myIntent);
					dialogFragment.dismiss();
				}
			});
		}
		// Quit finishes the activity; this dialog never calls the listener.
		builder.setNegativeButton(context.getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.create();
		dialogFragment.setCancelable(false);
		if(!paused) {
			showDialog(dialogFragment, dialogId);
		}
	}
	
	public void showAlertDialog(int title, int message, boolean settings) {
		MyLog.v(TAG, "showAlertDialog");
		authenticationOnGoing = true;
		hideDialog();
		dialogFragment = CustomDialogFragment.newInstance(context.getResources().getString(title), context.getResources().getString(message),
				-1, activity);
		CustomDialog.Builder builder = dialogFragment.getBuilder();
		if (settings) {
			builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Here Settings hides the dialog first, then opens the wireless settings.
					hideDialog();
					Intent myIntent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(myIntent);
				}
			});
		}
		// OK ends the flow with failure.
		builder.setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				authenticationOnGoing = false;
				listener.onAuthenticationDone(false);
			}
		});
		builder.create();
		dialogFragment.setCancelable(false);
		if(!paused) {
			showDialog(dialogFragment, dialogId);	
		}
	}
	
	private void showDialog(CustomDialogFragment dialog, String dialogId) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Attaches the dialog only if it isn't already added, so repeated calls such as
		// continueAuthentication don't add it twice.
		if (!dialogFragment.isAdded()) {
			dialogFragment.show(ft, dialogId);
		}
	}
	
	public void  hideDialog() {
		MyLog.v(TAG, "hideDialog");
		// Dismisses the live dialog first, then removes any fragment tagged dialogId;
		// commitAllowingStateLoss lets this run even after the activity has saved its state.
		if(dialogFragment != null && dialogFragment.isAdded()) {
			MyLog.v(TAG, "dialogFragment visible : try to dismiss ....");
			if(dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
				dialogFragment.getDialog().dismiss();
			}
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogId);
		if (prev != null) {
			MyLog.v(TAG, "remove dialog");
			ft.remove(prev);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Runs authentication off the UI thread and hands the integer status back through
	 * onPostExecute, which runs on the UI thread.
	 */
	class AuthentAsyncTask extends AsyncTask<Void, Integer, Integer> {
		
		@Override
		protected void onPostExecute(Integer status) {
			MyLog.v(TAG, "AuthentAsyncTask onPostExecute");
			onAuthenticationDone(status);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// The status is compared only with AuthentManager.FAILURE_STATUS; any other value
			// counts as success.
			int status = new AuthentManager().authenticate(EdenManager.WASSUP_IMPLICIT_AUTHENT_MODE);
			return status;
		}
	}	
}
