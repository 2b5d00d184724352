/*
 * Turns the result Intent from the settings screen into side effects for the caller, and tells it
 * whether to restart. For each configured setting it reads the boolean extra named key plus
 * "_changed". If that flag is true, it removes the flag and reacts by key. A language change sends
 * a statistics event and clears the ACE data unless ACE is shunted. A statistics change sends
 * opt-in or opt-out events and switches collection on or off. A notifications change only sends an
 * event. The returned value is the RESTART_APP extra, or false when there is no Intent.
 */
package com.orange.myorange.settings;

import android.content.Context;
import android.content.Intent;

import com.orange.eden.util.MyLog;
import com.orange.myorange.ace.AceConnector;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;

import java.util.Iterator;
import java.util.List;

public class Settings {

	public static final String	RESTART_APP					= "settings_restart_app";
	/**
	 * Suffix appended to a setting key to name its change-flag extra, for example "language_key"
	 * gives "language_key_changed".
	 */
	public static final String	CHANGED						= "_changed";
	public static final String	NOTIFS_SETTING_KEY			= "notifs_allow_key";
	public static final String	LANGUAGE_SETTING_KEY		= "language_key";
	public static final String	STATISTICS_SETTING_KEY		= "webtrends_allow_key";
	public static final String	BALANCES_SETTING_KEY		= "balance_remaining_key";
	public static final String	LIST_TYPE					= "list";
	public static final String	CHECK_TYPE					= "check";


	/**
	 * Receive configuration result
	 * 
	 * @param context
	 * @param data
	 * @return true if app should be restarting using config manager
	 */
	public static boolean onActivityResult(String tag, Context context, Intent data) {
		boolean restartApp = false;

		if (data != null) {
			// check settings
			ConfigManager config = ConfigManager.getInstance(context);
			List<String> listOfSettingItems = config.getSettingsItems();
			Iterator<String> it = listOfSettingItems.iterator();
			// The loop runs by the list's size and moves the iterator in step, so the list must
			// not change during the loop.
			final int sz = listOfSettingItems.size();
			for (int i = 0; i < sz; i++) {
				String item = it.next();
				String settingKey = config.getSettingsKey(item);
				// A missing extra counts as unchanged.
				boolean getChanged = data.getBooleanExtra(settingKey + CHANGED, false);
				if (getChanged) {
					// Once the flag is removed, a second call with the same Intent sees false and
					// sends no events again.
					data.removeExtra(settingKey + CHANGED);
					if (settingKey.equals(LANGUAGE_SETTING_KEY)) {
						// This is null when no language has been saved, and it is sent to
						// statistics as it is.
						String val = PrefManager.getPreferencesValue(context, LANGUAGE_SETTING_KEY, null);
						StatisticsManager.getInstance(context).sendClickEvent("settings_language_switch", val);
					
						// clear all aces
						if(!ConfigManager.getInstance(context).isAceShunted()){
							AceConnector.getInstance(context).clear();
							}

					} else if (settingKey.equals(STATISTICS_SETTING_KEY)) {
						// A missing preference defaults to "true"; parseBoolean gives false for
						// any text other than "true" in any case.
						boolean allowed = Boolean.parseBoolean(PrefManager.getPreferencesValue(context, STATISTICS_SETTING_KEY, "true"));
						MyLog.i(tag, "New Statistics status = " + allowed);

						StatisticsManager.getInstance(context).sendClickEvent("settings_datacollection_switch", String.valueOf(allowed));
						if (!allowed) {
							// The opt-out events are sent before setStatActivation(false) further
							// down.
							StatisticsManager.getInstance(context).sendClickEvent("settings_datacollection_optout");
							StatisticsManager.getInstance(context).sendBoolInfoEvent("settings_datacollection_optout_info",
									false);
						}
						StatisticsManager.getInstance(context).setStatActivation(allowed);
						// call stat activate for optin
						if (allowed) {
							// On opt-in, collection is switched on and initialised before the
							// opt-in events are sent.
							StatisticsManager.getInstance(context).init(context);
							StatisticsManager.getInstance(context).sendClickEvent("settings_datacollection_optin");
							StatisticsManager.getInstance(context).sendBoolInfoEvent("settings_datacollection_optout_info",
									true);

						}
						StatisticsManager.getInstance(context).sendClickEvent("settings_datacollection_switch",
								String.valueOf(allowed));

					} else if (settingKey.equals(NOTIFS_SETTING_KEY)) {
						boolean allowed = Boolean.parseBoolean(PrefManager.getPreferencesValue(context, NOTIFS_SETTING_KEY, "true"));
						StatisticsManager.getInstance(context).sendClickEvent("settings_notifications_switch",
								String.valueOf(allowed));

					}

				}
			}
			// Read only when data is non-null; a null Intent leaves restartApp false.
			restartApp = data.getBooleanExtra(RESTART_APP, false);
		}
		return restartApp;
	}

}
