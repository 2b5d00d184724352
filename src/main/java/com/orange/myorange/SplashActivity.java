/*
 * Shows a splash screen while it makes sure every required setting has a value, fetches the tab
 * configuration through the Eden library, and then opens either the tutorial or the main menu
 * activity. onResume records a start time and runs checkSettings. Each unanswered setting opens a
 * non-cancelable dialog, and completeSettings reruns the checks until they pass, after which init
 * sends the "get" request. onPostExecuteCall reads the response status, stores the tabs, and then
 * either shows an authentication or network error dialog or calls launchNextActivity, which waits
 * out the rest of the configured minimum splash time. The checkingSettings flag stops onResume
 * from restarting the checks while a dialog is pending, and an interrupted authentication is
 * resumed instead of starting over.
 */
package com.orange.myorange;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkSwitcher;
import com.orange.myorange.ace.AceConnector;
import com.orange.myorange.settings.SettingsCallBack;
import com.orange.myorange.settings.SettingsDialogCheckFragment;
import com.orange.myorange.settings.SettingsDialogListFragment;
import com.orange.myorange.settings.data.Data;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.authent.AuthentSwitchListener;
import com.orange.myorange.util.authent.AuthentSwitchManager;
import com.orange.myorange.util.pushnotif.PushNotifSubscriber;
import com.orange.myorange.util.tutorial.TutorialActivity;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SplashActivity extends FragmentActivity implements SettingsCallBack,
        EdenListener, AuthentSwitchListener {

    private static final String TAG = "SplashActivity";

    /**
     * Created by checkSettings when notifications are already accepted; completeSettings destroys
     * it and sets it back to null.
     */
    PushNotifSubscriber notifManager;

    /**
     * Menu code passed as the "setFragment" extra to the next activity; reset on every onResume
     * and filled from the "channel" extra (mapped through ConfigManager) or from a "setFragment"
     * extra.
     */
    public String menuToSet;

	/**
	 * Set in onResume only when no authentication is in progress; splashMinTime is read from
	 * config in init, and both feed the delay in launchNextActivity.
	 */
	private long initStartTime;
	private long splashMinTime;

	private View progress;

	/**
	 * True from the start of checkSettings until init runs; while it is set, onResume skips the
	 * checks so a dialog already on screen is not opened a second time.
	 */
	private boolean checkingSettings = false;

	private AuthentSwitchManager authManager;

	protected Handler mHandler = new Handler();

    /**
     * onActivityResult creates the shortcut only for this request code with RESULT_OK.
     */
    private static final int HIDE_REQUEST_CODE = 1;

    /**
     * Set in completeSettings once notifications are accepted, so checkSettings does not rerun the
     * subscription on every pass.
     */
    private boolean subscribedOnce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        MyOrangeApplication.start();

        MyLog.d(TAG, "onCreate");

		setContentView(R.layout.splashscreen_activity);

		progress = findViewById(R.id.progress);

		authManager = new AuthentSwitchManager(this, "splashDialog", this);


		ConfigManager conf=ConfigManager.getInstance(this);
		// Prospect mode is reset on every creation of the splash screen.
		conf.setInProspectMode(false);

        // The roaming warning check defaults to on, and the roaming state is cleared for this
        // launch.
        Utils.checkRoaming = PrefManager.getPreferencesBoolValue(this, "displayRoamingWarn", true);
        Utils.isRoaming = false;

        // The shortcut steps run only until createShortcut saves this preference as true.
        if (!PrefManager.getPreferencesBoolValue(this,
                "myOrangeShortcutInstalled", false)) {
            // When the stub is enabled it is asked to hide itself, and the shortcut is created
            // later in onActivityResult, only if the stub answers RESULT_OK.
            if (isMyOrangeStubEnabled()) {
                MyLog.v(TAG, "MyOrange Stub is enabled");
                Intent hideIntent = new Intent("custom.intent.action.HIDE");
                try {
                    startActivityForResult(hideIntent, HIDE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    MyLog.v(TAG, "MyOrange Stub has not the hide feature yet, so nothing to do");
                }
            } else {
                MyLog.v(TAG, "MyOrange Stub is absent or disabled -> createShortcut");
                if (conf.createShortcut()) {
                    createShortcut();
                }
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == HIDE_REQUEST_CODE) {
                if (ConfigManager.getInstance(this).createShortcut()) {
                    createShortcut();
                }
            }
        }
    }

    /**
     * A package in its default state counts as enabled. Only an explicit DISABLED or DISABLED_USER
     * state returns false. PackageManager throws IllegalArgumentException when the package is not installed, and
     * that case also returns false.
     */
    private boolean isMyOrangeStubEnabled() {
        final PackageManager pckMgr = getPackageManager();
        boolean enabled = false;
        MyLog.v(TAG, "isMyOrangeStubEnabled ?");
        try {
            int state = pckMgr.getApplicationEnabledSetting("com.orange.myorange.stub");
            enabled = (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            MyLog.v(TAG, "isMyOrangeStubEnabled ? " + enabled);
        } catch (IllegalArgumentException e) {
            MyLog.v(TAG, "isMyOrangeStubEnabled ? false NOT INSTALLED");
            enabled = false;
        }
        return enabled;
    }

	private void createShortcut() {
		// Checks the preference again so the install broadcast goes out once and is then blocked
		// by the saved flag.
		if (!PrefManager.getPreferencesBoolValue(this,
				"myOrangeShortcutInstalled", false)) {

            MyLog.v(TAG, "createShortcut");

			// The shortcut's launcher intent targets this activity, so tapping it goes through the
			// splash checks again.
			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			appIntent.setClass(getApplicationContext(), SplashActivity.class);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
					R.drawable.app_logo);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
			// "duplicate" set to false asks the launcher not to add a second icon with the same
			// name.
			shortcutintent.putExtra("duplicate", false);
			sendBroadcast(shortcutintent);
			// Saved right after the broadcast is sent, whether or not a launcher acted on it.
			PrefManager.saveBoolInPreferences(this, "myOrangeShortcutInstalled", true);
		}
	}

	@Override
	protected void onResume() {
        MyLog.d(TAG, "onResume");
		super.onResume();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
        menuToSet = null;

		if (extras != null) {
            MyLog.i(TAG, "extrafound");
			String channel = extras.getString("channel");
            String setFragment = extras.getString("setFragment");

			// "channel" takes priority over "setFragment". Only "channel" is removed, so a later
			// resume with the same intent does not map it again, while "setFragment" is read again
			// each time.
			if (channel != null) {
                MyLog.i(TAG, "Push channel :" + channel);
                menuToSet = ConfigManager.getInstance(this).getChannelMenu(channel);
				intent.removeExtra("channel");

			} else if (setFragment != null) {
                MyLog.i(TAG, "Fragment to set :" + setFragment);
                menuToSet = setFragment;
			}
		}

        MyLog.d(TAG, "Menu to set = " + menuToSet);

		MyOrangeApplication.activityResumed(this, false);
		progress.setVisibility(View.VISIBLE);

		// An authentication interrupted by onPause is continued, not restarted, so the settings
		// checks and the fetch are not repeated.
		authManager.setPaused(false);
		if (authManager.authenticationOnGoing()) {
			authManager.continueAuthentication();
		}
		else {
			// The start time is taken before the checks, so time spent answering settings dialogs
			// counts toward the minimum splash time.
			initStartTime = System.currentTimeMillis();
			if (!checkingSettings) {
				if (checkSettings()) {
					init();
				}
			}

		}
	}

	@Override
	protected void onPause() {
        MyLog.d(TAG, "onPause");
		MyOrangeApplication.activityPaused(this);
		// Paired with setPaused(false) in onResume; the authentication dialog is hidden while the
		// activity is not visible.
		authManager.setPaused(true);
		authManager.hideDialog();
		super.onPause();
	}

    @Override
    protected void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        NetworkSwitcher.getInstance(this).unregisterNetworkSwitchEventListener();

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        MyLog.d(TAG, "init");

		// Clears the flag so a later onResume can run the checks again.
		checkingSettings = false;

		// Applies the locale again, because checkSettings may just have saved a language.
		Utils.switchToUserLocale(this);

		ConfigManager configManager = ConfigManager.getInstance(this);

		splashMinTime = configManager.getSplashscreenMinTime();

		Properties properties = new Properties();

		// Requests the "tabs" subsection; onPostExecuteCall reads it back through getTabs.
		properties.put("subsection", "tabs");

        // The request depends on roaming only when the configured roaming class is
        // RoamingLimitedActivity and the roaming check is on. If Utils.checkRoaming reports
        // roaming, no getData call is made here.
        if (ConfigManager.getInstance(this).getRoamingActivityClass().
                equals("com.orange.myorange.util.roaming.RoamingLimitedActivity")) {

            if (Utils.checkRoaming) {

                boolean isRoaming = Utils.checkRoaming(this);

                if (!isRoaming) {
                    EdenLibManager.getData(this, "get", properties, this);
                }
            } else {
                EdenLibManager.getData(this, "get", properties, this);
            }
        } else {
            EdenLibManager.getData(this, "get", properties, this);
        }
	}

	/**
	 * checks that everything required is set before launching the app.
	 * @return true if everything is set, false if a question needs to be asked to the user
	 */
	private boolean checkSettings() {
		checkingSettings = true;
		boolean settings_done = true;
		ConfigManager configManager = ConfigManager.getInstance(this);
		List<String> settingsItems = configManager.getSettingsItems();
		// Items are checked in configured order, and the loop stops at the first one that needs
		// input, so at most one dialog is opened per pass; completeSettings starts the next pass.
		for (String setting : settingsItems) {
			String key = configManager.getSettingsKey(setting);
			String defaultValue = configManager.getSettingsdefaultValue(setting);

			// Only settings whose default is "NO_DEFAULT" must be answered at launch; all others
			// are skipped.
			if ( defaultValue.equals( "NO_DEFAULT" )) {
                MyLog.v(TAG, "check setting " + key + " = "
						+ PrefManager.getPreferencesValue(this, key, null));

				if (key.equals("language_key")) {

					if (PrefManager.getPreferencesValue(this, "language_key", null) != null) {
						// apply locale
						Utils.switchToUserLocale(this);
					}
					else {
						// checkLanguage may save the language and call completeSettings directly,
						// which reenters checkSettings (and possibly init) before this call
						// returns false. The outer caller therefore does not run init a second
						// time.
						checkLanguage(setting, configManager);
						settings_done = false;
						break;
					}
				}
				else {
					if (PrefManager.getPreferencesValue(this, key, null) == null) {
						// Below SDK FROYO an unanswered notifications setting ends the loop with
						// settings_done still true, so any later settings are not checked on this
						// pass.
						if (key.equals("notifs_allow_key")
								&& Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                            MyLog.v(TAG, "push notif not supported for Android sdk < 2.2");

							break;
						}
						else {
							Data data = new Data();
							data.title = (Utils.getStringByResourceName(this,
									configManager.getSettingsTitle(setting)));
							data.key = configManager.getSettingsKey(setting);
                            MyLog.v(TAG, "entries = " + configManager.getSettingsEntries(setting));
							// Uses the launch entries here, not the getSettingsEntries value
							// logged just above.
							data.entries = (Utils.getArrayIdByResourceName(this,
									configManager.getSettingsLaunchEntries(setting)));
                            MyLog.v(TAG, "data.entries = " + data.entries);
							data.entryValues = (Utils.getArrayIdByResourceName(this,
									configManager.getSettingsEntryValues(setting)));
							data.data = configManager.getSettingsData(setting);
							String description = configManager.getSettingsLaunchDescription(setting);
							if (description != null) {
								data.description = (Utils.getStringByResourceName(this, description));
							}

							// A "list" setting gets the list dialog unless its first entry value
							// is "true"; boolean-valued lists and every other type get the check
							// dialog.
							if (configManager.getSettingsType(setting).equals("list") &&
									!(this.getResources().getStringArray(data.entryValues)[0]
											.equals("true"))) {
								SettingsDialogListFragment dialogFragment =
										SettingsDialogListFragment
										.newInstance(this, 0, data.title, data.entries,
												data.entryValues, data.key,
												data.description, data.data);
								dialogFragment.setCancelable(false);
								dialogFragment.show(getSupportFragmentManager(), null);
							}
							else {
								SettingsDialogCheckFragment dialogFragment =
										SettingsDialogCheckFragment
										.newInstance(this, data.title, data.entries,
												data.entryValues,
												data.key, data.description, data.data);
								dialogFragment.setCancelable(false);
								dialogFragment.show(getSupportFragmentManager(), null);
							}
							settings_done = false;

							break;
						}
					} else {

						// Notifications are already accepted and have not been resubscribed in
						// this activity instance, so the subscription is run again. Returning
						// false halts the checks until completeSettings runs, which also destroys
						// this subscriber.
						if ((key.equals("notifs_allow_key")) &&
								(PrefManager.getPreferencesValue(this, key, null).equals("true"))
								&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
								&& (subscribedOnce == false)
								) {
                            MyLog.v(TAG, "check notif subscription again");


							notifManager = new PushNotifSubscriber(this, configManager.getSettingsData(setting), key, this);
							notifManager.processNotifSubscription();
							settings_done = false;

							break;

						}
					}
				}
			}
		}

		return settings_done;
	}



	private void checkLanguage(String setting,ConfigManager configManager)
	{
		// The device language code is compared case-insensitively with R.array.locale_values; for
		// example, device "fr" matches an entry "FR" and "fr" is saved.
		String prefLocale = Locale.getDefault().getLanguage();
        MyLog.d(TAG, "Current locale=" + prefLocale);

		String[] locales = this.getResources().getStringArray(R.array.locale_values);
		boolean present = false;
		for (int i = 0 ; i< locales.length ; i++)
		{

            MyLog.d(TAG, "Compare locale=" + prefLocale + " with " + locales[i]);
			if (prefLocale.equalsIgnoreCase(locales[i])) {
                present = true;
                break;
            }
		}

        MyLog.d(TAG, "Current locale is present=" + present);

		if (present)
		{
			// A supported device language is saved without asking, and the checks continue at once
			// through completeSettings.
			PrefManager.saveInPreferences(this,
							"language_key", prefLocale);
			completeSettings("language_key");
		}
		else
		{
			// This dialog uses getSettingsEntries and getSettingsDescription rather than the
			// launch variants, and data.data is left as Data's default.
			Data data = new Data();
			data.title = (Utils.getStringByResourceName(this,
					configManager.getSettingsTitle(setting)));
			data.key = configManager.getSettingsKey(setting);
            MyLog.v(TAG, "entries = " + configManager.getSettingsEntries(setting));
			data.entries = (Utils.getArrayIdByResourceName(this,
					configManager.getSettingsEntries(setting)));
            MyLog.v(TAG, "data.entries = " + data.entries);
			data.entryValues = (Utils.getArrayIdByResourceName(this,
					configManager.getSettingsEntryValues(setting)));
			String description = configManager.getSettingsDescription(setting);
			if (description != null) {
				data.description = (Utils.getStringByResourceName(this, description));
			}
			SettingsDialogListFragment dialogFragment =
					SettingsDialogListFragment
					.newInstance(this, 0, data.title, data.entries, data.entryValues,
							data.key, data.description, data.data);
			dialogFragment.setCancelable(false);
			dialogFragment.show(getSupportFragmentManager(), null);
		}

	}

	protected void launchNextActivity() {
		long initEndTime = System.currentTimeMillis();
		// For example, with splashMinTime 2000 ms and an init that took 600 ms, the wait is 1400
		// ms; if init took 2500 ms, the wait is 0.
		long delayTime = Math.max(0, splashMinTime - (initEndTime - initStartTime));

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                MyLog.d(TAG, "launchNextActivity");

				progress.setVisibility(View.INVISIBLE);

				// The tutorial is shown only when the app-wide flag is on and "displayTutorial"
				// has not been saved as false (its default is true).
				if (MyOrangeApplication.tutoEnabled &&
                        PrefManager.getPreferencesBoolValue(SplashActivity.this,
                                "displayTutorial", true)) {

					// Start the tutorial first
					Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);

					// Tells the tutorial it was opened from the splash screen, not from the
					// options menu.
					intent.putExtra("from_option_menu", false);
					if (menuToSet != null) {
						intent.putExtra("setFragment", menuToSet);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					Utils.overridePendingTransitionLaunch(SplashActivity.this);
					// Finishing the splash screen keeps it out of the back stack once the next
					// screen has started.
					finish();

				} else {

					// Start the menu activity

					Intent intent = new Intent(SplashActivity.this, MyOrangeActivity.class);
					if (!(menuToSet == null)) {
						intent.putExtra("setFragment", menuToSet);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					Utils.overridePendingTransitionLaunch(SplashActivity.this);
					finish();
				}
			}
		}, delayTime);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        MyLog.d(TAG, "Cancel 'back press' in this boot view");
		// Returns true only for the back key, which is swallowed while the splash screen is
		// showing; every other key returns false without calling super.
		boolean returnVal = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
                MyLog.d(TAG, "user is trying to quit application");
				returnVal = true;
				break;
			default:
		}
		return returnVal;
	}


	//**********************************************************
	//***************** Eden library callbacks *****************
	//**********************************************************

	@Override
	public void onPreExecuteCall(String method) {

	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		// Responses arriving after the activity has started finishing are ignored.
		if (!isFinishing()) {
        	EdenManager edenMngr = EdenManager.getInstance(this);
			edenMngr.consumeResponse("get");

			ConfigManager configManager = ConfigManager.getInstance(this);
            if ( !configManager.isAceShunted() )
    			// Launch Ace
    			AceConnector.getInstance(getApplicationContext());
            else
                MyLog.v(TAG, "ACE IS DISABLED");


			// When the response is null, status stays -1 and none of the branches below run, so
			// neither a dialog nor the next activity follows.
			int status = -1;

			if (response != null) {

				status = response.getStatus();

				// A non-zero status switches to cached content, but status keeps the error code,
				// so the error checks below still see it.
				if (status != 0) {
					//we will get data from cache
					response.retrieveContentFromCache();

                    MyLog.v(TAG, "call response status not OK");
				}

				if (response.getContent() != null) {

					//since we know it works, we can cast
					GetResponse content = (GetResponse) response.getContent();
					// The tabs are stored in ConfigManager for the activity that opens next.
					configManager
											.setTabs((List) content.getTabs().getTabs());

					//**************************************************
					//************** authentication errors *************
					//**************************************************
                    MyLog.v(TAG, "status error = " + status);

					// Bitmask test that passes only when every STATUS_ERROR bit is set. Only the
					// two wassup statuses lead to dialogs; any other error that still has content
					// continues with the cached tabs.
					if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
						if (status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT
								|| status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {
							// On Wi-Fi with a bad-network status, the user is offered a network
							// switch; the dialog is a plain alert when prospect mode is allowed
							// and fatal otherwise.
							if ((NetworkManager.getInstance().isInWifi()) &&
									(status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK)) {
								if (ConfigManager.getInstance(this).isProspectAllowed()) {
									authManager.showAlertSwitchNetworkDialog(
											R.string.error_authent_title,
											R.string.error_authent_wifi);
								}
								else {
									authManager.showFatalSwitchNetworkDialog(
											R.string.error_authent_title,
											R.string.error_authent_wifi_fatal);
								}
							}
							else {

								if (ConfigManager.getInstance(this).isProspectAllowed()) {
									authManager.showAlertDialog(R.string.error_authent_title,
											R.string.error_authent_unknown, false);
								}
								else if ( ! NetworkManager.getInstance().getSimCountryCodeIso().toUpperCase().equals( ConfigManager.getInstance(this).getCountryCode()) ) {
									authManager.showFatalErrorDialog(R.string.error_authent_title,
											R.string.error_authent_forbidden, false);
								}
								else {
									authManager.showFatalErrorDialog(R.string.error_authent_title,
											R.string.error_authent_unknown, false);
								}
							}
						}
						else {
							//no authentication errors encountered...
							launchNextActivity();
						}
					}
					else {
						launchNextActivity();
					}
				}
				else {
					status = response.getStatus();

                    MyLog.v(TAG, "call response content is null, status = " + status);

					//we have null content

					if (NetworkManager.getInstance().isInWifi()) {
                        MyLog.v(TAG, "is in wifi");
					}
					else {
                        MyLog.v(TAG, "is NOT in wifi");
					}

					// Exact status matches are tested before the bitmask tests below, so they take
					// precedence.
					if (status == EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_EMPTY) {
						// In this and each later network branch, allowing prospect mode lets the
						// app continue without tab data; otherwise a fatal dialog is shown.
						if (ConfigManager.getInstance(this).isProspectAllowed()) {
							launchNextActivity();
						}
						else {
							Utils.displayFatalErrorDialog(this, R.string.error_network_title,
									R.string.error_first_launch, true);
						}
					}
					else if ((status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT)
							|| (status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK)
							){

                        MyLog.v(TAG, "error wassup");

						if ((NetworkManager.getInstance().isInWifi()) &&
								(status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK)) {
							// Unlike the branch with content, this switch-network alert is shown
							// whether or not prospect mode is allowed.
							authManager.showAlertSwitchNetworkDialog(R.string.error_authent_title,
									R.string.error_authent_wifi);
						} else {
							if (ConfigManager.getInstance(this).isProspectAllowed()) {
								authManager.showAlertDialog(R.string.error_authent_title,
										R.string.error_authent_unknown, false);
							}
							else if ( ! NetworkManager.getInstance().getSimCountryCodeIso().toUpperCase().equals( ConfigManager.getInstance(this).getCountryCode()) ) {
								authManager.showFatalErrorDialog(R.string.error_authent_title,
										R.string.error_authent_forbidden, false);
							}
							else {
								authManager.showFatalErrorDialog(R.string.error_authent_title,
										R.string.error_authent_unknown, false);
							}
						}

					}
					else if ((status & EdenStatus.STATUS_ERROR_NO_NETWORK)
							== EdenStatus.STATUS_ERROR_NO_NETWORK) {
						//no network access

						if (ConfigManager.getInstance(this).isProspectAllowed()) {
							launchNextActivity();
						}
						else {
							//at first launch we must know if there is network or not
							Utils.displayFatalErrorDialog(this, R.string.error_no_network_title,
									R.string.error_no_network, true);
						}
					}
					else if ((status & EdenStatus.STATUS_ERROR_NETWORK)
							== EdenStatus.STATUS_ERROR_NETWORK

							|| (status & EdenStatus.STATUS_ERROR_NETWORK_BACKEND)
							== EdenStatus.STATUS_ERROR_NETWORK_BACKEND) {

						if (ConfigManager.getInstance(this).isProspectAllowed()) {
							launchNextActivity();
						}
						else {
							Utils.displayFatalErrorDialog(this, R.string.error_network_title,
									R.string.error_network, true);
						}
					}
					else {
						//encountered another error

						if (ConfigManager.getInstance(this).isProspectAllowed()) {
							launchNextActivity();
						}
						else {
							Utils.displayFatalErrorDialog(this, R.string.error_unknown_title,
									R.string.error_unknown, false);
						}
					}

				}
			}
		}

	}

	@Override
	public void onAuthenticationDone(boolean done) {
		// A failed authentication finishes the activity only when prospect mode is not allowed;
		// otherwise the app continues even when authentication failed.
		if (!ConfigManager.getInstance(this).isProspectAllowed() && !done) {
			finish();
		}
		else {
			launchNextActivity();
		}
	}

	//**********************************************************
	//*********** Settings dialog onDismiss listener ***********
	//**********************************************************

	@Override
	public void completeSettings(String key) {
        MyLog.d(TAG, "onDialogDismiss");
		//a setting has just been done, so the notification subscriber
		//is no longer needed

		if (notifManager != null) {
			// Any completed setting ends the pending subscriber, not only the notifications one.
			notifManager.destroy();
			notifManager = null;
		}

		// Marks the subscription as done so the next checkSettings pass does not start it again.
		if (key.equals("notifs_allow_key") && (PrefManager.getPreferencesValue(this, key, null).equals("true"))) {
			subscribedOnce = true;
		}
		
		//checkSettings returns true when all settings are done
		if (checkSettings()) {
			init();
		}
	}
}
