package com.orange.myorange.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orange.eden.EdenStatus;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.balances.data.Data;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ui.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {
	
	private static final String TAG = "Utils";
	private static String appVersion;
	private static String appRevision;
	
	public static boolean dontCheckRoamingWhileAppIsAlive = false;
	// a flag set to true if the roaming warning has to be displayed again
	public static boolean checkRoaming = true;
	// a flag set to true on roaming
	public static boolean isRoaming = false;

	/**
	 * Only one dialog is tracked at a time. Each display method dismisses the previous one before
	 * showing its own, and none shows anything unless an activity is visible.
	 */
	public static Dialog dialog;
	

	/**
	 * This rewrites the application Resources configuration in place, so every later lookup
	 * through these Resources uses the chosen language. The phone's locale is returned unchanged
	 * when no preference exists or changing is not allowed.
	 */
	public static Locale switchToUserLocale(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		if (ConfigManager.getInstance(context).isChangeLanguageAllowed()) {
			String locale = PrefManager.getPreferencesValue(context, "language_key", null);
			if (locale != null) {
				conf.locale = new Locale(locale);
				res.updateConfiguration(conf, dm);
				MyLog.d(TAG, "User language is set to " + locale);
			} else {
				MyLog.d(TAG, "No user language set, using phone's one");
			}
		} else {
			MyLog.i(TAG, "Change language not allowed");
		}
        
        return conf.locale;
    }
	
	/**
	 * When language change is allowed and "language_key" is not set yet, the app's language string
	 * is used. The country code is added only when the config has
	 * one.
	 */
	public static Locale getUserLocale(Context context) {
		ConfigManager configManager = ConfigManager.getInstance(context);
		String countryCode = configManager.getCountryCode();
		if (configManager.isChangeLanguageAllowed()) {
			if (!TextUtils.isEmpty(countryCode)) {
				return new Locale(PrefManager.getPreferencesValue(context, "language_key", context.getString(R.string.language)), countryCode);
			} else {
				return new Locale(PrefManager.getPreferencesValue(context, "language_key", context.getString(R.string.language)));
			}
		} else {
			if (!TextUtils.isEmpty(countryCode)) {
				return new Locale(context.getString(R.string.language), countryCode);
			} else {
				return new Locale(context.getString(R.string.language));
			}
		}
	}
	
	/**
	 * Helper function to determine RTL languages
	 * @param context
	 * @return <code>true</code> if the locale is right-to-left, otherwise false
	 */
	public static boolean isLocaleRTL(Context context) {
		MyLog.d(TAG, "user locale=" + getUserLocale(context).getDisplayLanguage());
		// Both display names are rendered in the default locale, so they compare equal only for
		// Arabic. Arabic is the only language treated as right-to-left here.
		return getUserLocale(context).getDisplayLanguage().equalsIgnoreCase(new Locale("ar").getDisplayLanguage());
	}
	
	/**
	 * Launch and back transitions are mirrors of each other, and RTL swaps the directions again.
	 */
	public static void overridePendingTransitionLaunch(Activity activity) {
		if (isLocaleRTL(activity)) {
			activity.overridePendingTransition(R.anim.animation_left_to_center, R.anim.animation_center_to_right);
		} else {
			activity.overridePendingTransition(R.anim.animation_right_to_center, R.anim.animation_center_to_left);
		}
	}
	
	public static void overridePendingTransitionBack(Activity activity) {
		if (isLocaleRTL(activity)) {
			activity.overridePendingTransition(R.anim.animation_right_to_center, R.anim.animation_center_to_left);
		} else {
			activity.overridePendingTransition(R.anim.animation_left_to_center, R.anim.animation_center_to_right);
		}
	}
	
	/**
	 * The version name is cached after the first lookup. If the lookup fails it stays null and is
	 * retried on the next call.
	 */
	public static String getApplicationVersion(Context c) {
		if (appVersion == null) {
			try {
				PackageInfo pi;
				pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				appVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				MyLog.v(TAG, "Error : No version name in manifest");
			}
		}
		
		return appVersion;
	}
	
	public static String getApplicationRevision(Context c) {
		if (appRevision == null) {
			try {
				PackageInfo pi;
				pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				int codeVersion = pi.versionCode;
				appRevision = String.valueOf(codeVersion);
			} catch (PackageManager.NameNotFoundException e) {
				MyLog.v(TAG, "Error : No version name in manifest");
			}
		}
		
		return appRevision;
	}
		
	/**
	 * Returns true only when the roaming warning activity was started. The check clears
	 * checkRoaming first, so callers must not rely on it staying true after a call.
	 */
	public static boolean checkRoaming(Context context) {
		MyLog.v(TAG, "check roaming");
		
		checkRoaming = false;
		
		// if device is in roaming
		if (NetworkUtils.isInRoaming(context)) {
			MyLog.v(TAG, "device is in roaming");
			
			// isRoaming makes the warning appear at most once per roaming period. It is reset only
			// when the device is seen out of roaming.
			if (!isRoaming) {
				isRoaming = true;
		
				// display roaming warning if enabled
		    	if(PrefManager.getPreferencesBoolValue(context, "displayRoamingWarn", true)) {
		    		Intent intent = new Intent(context, ConfigManager.getInstance(context).getRoamingActivityClass());
		    		// NEW_TASK is required because the context may not be an Activity.
		    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		context.startActivity(intent);
		    		return true;
		    	}
			}
		}
		else {
			// Back at home, the next check is re-armed only if the user has not turned the warning
			// off.
			checkRoaming = PrefManager.getPreferencesBoolValue(context, "displayRoamingWarn", true);
			isRoaming = false;
		}
		return false;
	}
	
	public static void displayAlertDialog(Context context, int title, int message) {
		displayAlertDialog(context, title, context.getString(message));
	}
	
	/**
	 * Simple dialog that displays an alert dialog with the parameters provided.
	 * 
	 * This means that we have only one positive button that does nothing.
	 * 
	 * @param context: The application's context.
	 * @param title: The dialog's title.
	 * @param message: The dialog's message.
	 */
	public static void displayAlertDialog(final Context context, int title, String message) {
		if (MyOrangeApplication.isActivityVisible()) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}				
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(context.getString(R.string.ok), null);
			builder.setCancelable(true);
			
			dialog = builder.create();
			dialog.show();
		}
	}
	
	public static void displayFatalErrorDialog(final Activity activity, int title, int message, boolean settings) {
		if (MyOrangeApplication.isActivityVisible()) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			MyLog.v(TAG, "showFatalErrorDialog");
			String sMessage;

				sMessage = activity.getResources().getString(message);

			final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			
			String textToDisplay = sMessage;
			// Without the settings button, the message is prefixed with error_cant_start. With it,
			// the message is shown alone next to a Settings button.
			if (!settings)
				textToDisplay = activity.getResources().getString(R.string.error_cant_start) + " " + sMessage;
			builder.setTitle(title);
			builder.setMessage(textToDisplay);
			
			if (settings)
				builder.setPositiveButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Start display settings screen
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		activity.startActivity(intent);
					}
				});
			builder.setNegativeButton(activity.getResources().getString(R.string.quit), //button caption
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						activity.finish();
					}
			});
			
			builder.create();
			builder.setCancelable(true);

			dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * The dialog is not cancelable, so the only way out is OK. OK restarts MyOrangeActivity with
	 * the "restartActivity" extra.
	 */
	public static void displayAckDialog(final Context context, int title, String message) {
		if (MyOrangeApplication.isActivityVisible()) {

			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
				
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(title);
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                Intent intent = new Intent(context, MyOrangeActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("restartActivity", true);

	                context.startActivity(intent);
	            }
	        });
			builder.setMessage(message);
			builder.setCancelable(false);
			
			dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Simple dialog that displays an alert dialog with the parameters provided
	 * and a "access to network settings" button.
	 * 
	 * This means that we have an OK button and a button that goes to network settings.
	 * 
	 * @param context: The application's context.
	 * @param title: The dialog's title.
	 * @param message: The dialog's message.
	 */
	public static void displayAlertSettingsDialog(final Context context, int title,
			int message) {
		displayAlertSettingsDialog(context, title, context.getString(message));
	}
	
	/**
	 * Simple dialog that displays an alert dialog with the parameters provided
	 * and a "access to network settings" button.
	 * 
	 * This means that we have an OK button and a button that goes to network settings.
	 * 
	 * @param context: The application's context.
	 * @param title: The dialog's title.
	 * @param message: The dialog's message.
	 */
	public static void displayAlertSettingsDialog(final Context context, int title, String message) {
		if (MyOrangeApplication.isActivityVisible()) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(context.getString(R.string.ok), null);
			builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // Start display settings screen
	                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		context.startActivity(intent);
	                dialog.dismiss();
	            }
	        });
			builder.setCancelable(true);
			
			dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Displays alert dialog based on Eden response status. 
	 * 
	 * @param context The application's context.
	 * @param status The response status.
	 * @param ackMessage The success dialog alert message. 
	 * 
	 */
	public static void displayEdenResponseDialog(Context context, int status, String ackMessage) {
		displayEdenResponseDialog(context, status, ackMessage, null);
	}
	
	/**
	 * Displays alert dialog based on Eden response status. 
	 * 
	 * @param context The application's context.
	 * @param status The response status.
	 * @param ackMessage The success dialog alert message.
	 * @param errorMessage The error dialog alert message.
	 * 
	 */
	public static void displayEdenResponseDialog(Context context, int status, String ackMessage, String errorMessage) {
		MyLog.v(TAG, "displayEdenResponseDialog for status " + status + ", error message=" + errorMessage);
		// only display if an activity is visible
		if (MyOrangeApplication.isActivityVisible()) {
			// if success        
			if (status == 0) {
				displayAckDialog(context, R.string.request_acknowledged, ackMessage);
			// if error
			} else {
				// if error message is specified
				if (!TextUtils.isEmpty(errorMessage)) {
    				displayAlertDialog(context, R.string.error, errorMessage);
				} else {
					// if bad gateway
					if (status == EdenStatus.STATUS_ERROR_NETWORK_BACKEND_BAD_GATEWAY) {
						displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network_bad_gateway);
					// if not authenticated
					} else if (status == EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED) {
						displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network_not_authenticated);
					} else {
						// display network or unknown error
						if (NetworkUtils.isMobileConnected(context)) {
							displayAlertDialog(context, R.string.error_unknown_title, R.string.error_unknown);
						} else {
							displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network);
						}				
					}
				}
			}
		}
	}
	
	/**
	 * Displays dialog to describe external maps usage.
	 * 
	 */
	public static void displayMapsWarningDialog(final Context context, final OnMapViewListener callback) {
		if (MyOrangeApplication.isActivityVisible()) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}				
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setCancelable(false);
			builder.setTitle(context.getString(R.string.warning));
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View roamingLayout = inflater.inflate(R.layout.dialog_text_warn_content, null);
			
			final TextView textView = (TextView) roamingLayout.findViewById(R.id.message);
			textView.setText(context.getString(R.string.maps_warning));
			
			final CheckedTextView warnCheckbox = (CheckedTextView) roamingLayout.findViewById(R.id.warn_text);
			warnCheckbox.setText(context.getString(R.string.dont_warn));
			warnCheckbox.setEnabled(true);
			// What to do onClick of the "No longer display checkbox" 
			warnCheckbox.setChecked(false);
			warnCheckbox.setClickable(true);
			warnCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CheckedTextView does not toggle itself on click, so the state is flipped
					// here.
					warnCheckbox.setChecked(!warnCheckbox.isChecked());
				}
			});
			
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
					// "never warn again" is checked => don't display again
					if (warnCheckbox.isChecked()) {
						// The preference is saved before the callback runs, so the opt-out holds
						// even if showing the map fails.
						PrefManager.saveBoolInPreferences(context, "displayMapsWarn", false);
						StatisticsManager.getInstance(context).sendClickEvent("shops_map_dont_warn_clic");
					}
					dialog.dismiss();
					// The callback fires only on OK, after the dialog is dismissed. Cancel never
					// calls it.
					callback.viewOnMap();
					// map accepted
					StatisticsManager.getInstance(context).sendClickEvent("shops_map_accept_clic");
					StatisticsManager.getInstance(context).sendBoolInfoEvent("shops_map_accept_info", true);
                }
            });
			
			// Cancel => stop displaying map
			builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// "never warn again" is checked => don't display again
					if (warnCheckbox.isChecked()) {
						PrefManager.saveBoolInPreferences(context, "displayMapsWarn", false);
						StatisticsManager.getInstance(context).sendClickEvent("shops_map_dont_warn_clic");
					}
					dialog.dismiss();
					// map canceled
					StatisticsManager.getInstance(context).sendClickEvent("shops_map_cancel_clic");
					StatisticsManager.getInstance(context).sendBoolInfoEvent("shops_map_accept_info", false);
				}
			});
			
			builder.setContentView(roamingLayout);
			
			dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * This function tries to get the drawable resource mapped to 'edenId'.
	 * 
	 * @param mContext: The context of the app.
	 * @param edenId: The identifier of said resource.
	 * @return The ID of said resource or <b>-1</b> if it is not found.
	 */
	public static int getDrawableResourceIdByEdenId(Context mContext, String edenId) {
		int resourceId = -1;
		if (edenId != null) {
			String[] pictoId = mContext.getResources().getStringArray(R.array.pictogram_id);
			String[] pictoName = mContext.getResources().getStringArray(R.array.pictogram_name);

			// just to be sure
			if (pictoId.length == 0) {
				MyLog.d(TAG, "picto array empty");
				return resourceId;
			}
			int pictoIndex = -1;
			// The loop does not break, so when several ids match case-insensitively, the last one
			// wins. pictogram_name must be parallel to pictogram_id, with at least as many
			// entries, because the same index is read from it.
			for (int index = 0; index < pictoId.length; index++) {
				if (pictoId[index].equalsIgnoreCase(edenId)) {
					pictoIndex = index;
				}
			}
			if (pictoIndex == -1) {
				MyLog.d(TAG, "picto index not found");
			}
			else {
				String packageName = mContext.getPackageName();
				// getIdentifier returns 0, not -1, when no drawable has that name. Callers can
				// therefore get -1 (null or unmapped id) or 0 (mapped name with no drawable).
				resourceId = mContext.getResources().getIdentifier(pictoName[pictoIndex], "drawable", packageName);
			}
		}
		return resourceId;
	}
	
	/**
	 * This function tries to get a local resource with name 'resName'.
	 * 
	 * @param mContext: The context of the app.
	 * @param resName: The name of said resource.
	 * @return The ID of said resource or <b>-1</b> if it is not found.
	 */
	public static int getDrawableResourceIdByName(Context mContext, String resName) {
		int resourceId = -1;
		if (resName != null) {
			String packageName = mContext.getPackageName();
			// getIdentifier returns 0 when the name is unknown, so -1 comes back only for a null
			// name.
			resourceId = mContext.getResources().getIdentifier(resName, "drawable", packageName);
		}
		return resourceId;
	}
	
	/**
	 * This function tries to get a local resource with name 'resName'.
	 * 
	 * @param mContext: The context of the app.
	 * @param resName: The name of said resource.
	 * @return The ID of said resource or <b>-1</b> if it is not found.
	 */
	public static int getLayoutResourceIdByName(Context mContext, String resName) {
		int resourceId = -1;
		if (resName != null) {
			String packageName = mContext.getPackageName();
			resourceId = mContext.getResources().getIdentifier(resName, "layout", packageName);
		}
		return resourceId;
	}
	
	/**
	 * This function tries to get a local string resource with name 'stringId'.
	 * 
	 * @param mContext: The context of the app.
	 * @param stringId: The name of said resource.
	 * @return The string of said resource or <b>null</b> if no name is given.
	 */
	public static String getStringByResourceName(Context mContext, String stringId) {
		String resourceString = null;
		int resourceId;
		if (stringId != null) {
			String packageName = mContext.getPackageName();
			MyLog.v(TAG, "getting " + stringId + " res id");
			resourceId = mContext.getResources().getIdentifier(stringId, "string", packageName);
			// stringId must name an existing string resource. Otherwise getIdentifier yields 0 and
			// getString throws Resources.NotFoundException.
			resourceString = mContext.getString(resourceId);
		}
		return resourceString;
	}
	
	/**
	 * This function tries to get a local resource with name 'arrayId'.
	 * 
	 * @param mContext: The context of the app.
	 * @param arrayId: The name of said resource.
	 * @return The ID of said resource or <b>-1</b> if it is not found.
	 */
	public static int getArrayIdByResourceName(Context mContext, String arrayId) {
		int resourceId = -1;
		if (arrayId != null) {
			String packageName = mContext.getPackageName();
			resourceId = mContext.getResources().getIdentifier(arrayId, "array", packageName);
		}
		return resourceId;
	}
	
	/**
	 * This function parses a date given in backend format.
	 * 
	 * @param context: The context of the app.
	 * @param stringBackendDate: The date as a String in backend format.
	 * @return The parsed date, or <b>null</b> if it cannot be parsed.
	 */
	public static Date getBackendDateAsDate(Context context, String stringBackendDate) {
		
		// No locale is given, so the default locale applies to any text fields in
		// backend_date_format. stringBackendDate must not be null, because only ParseException is
		// caught.
		SimpleDateFormat backendDateFormatter = new SimpleDateFormat(context.getString(R.string.backend_date_format));
		
		Date date = null;
		try {
			date = backendDateFormatter.parse(stringBackendDate);
		} catch (ParseException e) {
			MyLog.e(TAG, "unable to parse backend date " + stringBackendDate, e);
		}
		return date;
	}
	
	/**
	 * This function gives the String representation of the date (from backend format to local format).
	 * 
	 * @param context: The context of the app.
	 * @param dateFormat: The format in which the date will be.
	 * @param stringBackendDate: The date as a String in backend format.
	 * @return The date as a String in the format expressed by the <b>dateFormat</b> parameter,
	 * or an empty String if it cannot be parsed.
	 */
	public static String getBackendDateAsFormattedString(Context context, int dateFormat, String stringBackendDate) {
		
		SimpleDateFormat backendDateFormatter = new SimpleDateFormat(context.getString(R.string.backend_date_format));
		SimpleDateFormat formatFromStringToDate = new SimpleDateFormat(context.getString(dateFormat), getUserLocale(context));
		
		Date date = null;
		String stringDate = "";
		try {
			// A failed parse leaves date null, and an empty string is returned.
			date = backendDateFormatter.parse(stringBackendDate);
		} catch (ParseException e) {
			MyLog.e(TAG, "unable to parse backend date " + stringBackendDate);
			e.printStackTrace();
		}
		if (date != null) {
			stringDate = formatFromStringToDate.format(date);
		}
		return stringDate;
	}
	
	/**
	 * This function gives the String representation of the modified date (from backend format to local format).
	 * 
	 * @param context: The context of the app.
	 * @param dateFormat: The format in which the date will be.
	 * @param stringLastModifiedDate: The modified date as a String at UTC, without zone offset.
	 * @return The date as a String in the format expressed by the <b>dateFormat</b> parameter,
	 * or an empty String if it cannot be parsed.
	 */
	public static String getLastModifiedDateAsFormattedString(Context context, int dateFormat, String stringLastModifiedDate) {
		// The value is given at UTC without an offset. "+0000" is appended so that
		// last_modified_date_format must end with a zone field that parses it, and the instant is
		// read as UTC.
		String stringUTCLastModifiedDate = stringLastModifiedDate + "+0000";
		// use English for Arabic locale
		Locale locale = getUserLocale(context);
		// Arabic users get English formatting for these dates.
		if (locale.getLanguage().startsWith("ar")){
			locale = new Locale("en");
		}
		// Parsing uses Locale.ENGLISH so that English month or day names in the input parse
		// whatever the user's language is.
		SimpleDateFormat lastModifiedDateFormatter = new SimpleDateFormat(context.getString(R.string.last_modified_date_format), Locale.ENGLISH);
		SimpleDateFormat formatFromStringToDate = new SimpleDateFormat(context.getString(dateFormat), locale);
		
		Date date = null;
		String stringDate = "";
		try {
			date = lastModifiedDateFormatter.parse(stringUTCLastModifiedDate);
		} catch (ParseException e) {
			MyLog.e(TAG, "unable to parse backend last modified date " + stringUTCLastModifiedDate);
			e.printStackTrace();
		}
		if (date != null) {
			stringDate = formatFromStringToDate.format(date);
		}
		return stringDate;
	}
	
	/**
	 * This function gives the time of the modified date given in backend format.
	 * 
	 * @param context: The context of the app.
	 * @param stringLastModifiedDate: The modified date as a String at UTC, without zone offset.
	 * @return The date in milliseconds, or <b>0</b> if it cannot be parsed.
	 */
	public static long getLastModifiedDateAsTime(Context context, String stringLastModifiedDate) {
		String stringUTCLastModifiedDate = stringLastModifiedDate + "+0000";
		SimpleDateFormat lastModifiedDateFormatter = new SimpleDateFormat(context.getString(R.string.last_modified_date_format), Locale.ENGLISH);
		
		Date date = null;
		try {
			date = lastModifiedDateFormatter.parse(stringUTCLastModifiedDate);
		} catch (ParseException e) {
			MyLog.e(TAG, "unable to parse backend last modified date " + stringUTCLastModifiedDate);
			e.printStackTrace();
		}
		// An unparsable date maps to 0, the epoch.
		return date != null ? date.getTime() : 0;
	}
	
	/**
	 * This function gives the String representation of a time.
	 * 
	 * @param context: The context of the app.
	 * @param dateFormat: The format in which the date will be.
	 * @param time: The time in milliseconds.
	 * @return The date as a String in the format expressed by the <b>dateFormat</b> parameter.
	 */
	public static String getTimeAsFormattedString(Context context, int dateFormat, long time) {
		// use user locale for dates, English for Arabic
		Locale locale = getUserLocale(context);
		// Same rule as for last-modified dates: Arabic falls back to English.
		if (getUserLocale(context).getLanguage().startsWith("ar")){
			locale = new Locale("en");
		}
		SimpleDateFormat formatFromStringToDate = new SimpleDateFormat(context.getString(dateFormat), locale);
		// The long is boxed and DateFormat.format(Object) treats a Number as epoch milliseconds.
		String stringDate = formatFromStringToDate.format(time);
		return stringDate;
	}
	
	/**
	 * Gives a formatted date in String from a date in Calendar.
	 * 
	 * @param context: The context of the application.
	 * @param calendar: The date in Calendar format.
	 * @return A formatted date in String.
	 */
	public static String calendarToString(Context context, Calendar calendar) {
		long time = calendar.getTimeInMillis();
		// This formats with last_modified_date_format, so the output follows that pattern,
		// including its zone field, in the default time zone.
		return Utils.getTimeAsFormattedString(context, R.string.last_modified_date_format, time);
	}
	
	/**
	 * This algorithm helps finding the great-circle distance between two pairs of coordinates.
	 * 
	 * @param lat1 Latitude of first location
	 * @param lon1 Longitude of first location
	 * @param lat2 Latitude of second location
	 * @param lon2 Longitude of second location
	 * @return Distance, in meters
	 */
	public static double gps2s(float lat1, float lon1, float lat2, float lon2) {
		// Haversine formula on a sphere of mean radius 6,371 km. One degree of latitude comes to
		// about 111,195 m. Float inputs carry about 7 significant digits, which at a longitude
		// near 100 degrees means a resolution of roughly 1 m.
		double earthRadius = 6371000;
		
		double dLat = Math.toRadians(lat2-lat1);
		double dLon = Math.toRadians(lon2-lon1);
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(radLat1) * Math.cos(radLat2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double walkDistance = earthRadius * c;
		
		return walkDistance;
	}
	
	/**
	 * Format distance from float to float string.
	 * Ex. 209 m, 2.1 km
	 * 
	 * @param geoDistance
	 * @return Number describing geo distance in format : meters or kilometers
	 */
	public static String formatDistance(double geoDistance) {
		String outputString = "%.0f";
		if (geoDistance > 1000 && geoDistance < 10000)
			outputString = "%.1f";
		
		int unitFactor = 1;
		String unit = " m";
		// For non-negative distances this is true from 1000 m upward. Examples: 209 gives "209 m",
		// 1000 gives "1 km" (the "%.0f" branch, because 1000 is not above 1000), 2100 gives "2.1
		// km" and 15000 gives "15 km". A negative value stays in metres.
		if (geoDistance % 1000 != geoDistance) {
			unitFactor = 1000;
			unit = " km";
		}
		
		outputString += unit;
		// Formatter uses the default locale, so the decimal separator can be a comma, as in "2,1
		// km".
		Formatter formatter = new Formatter();
		return formatter.format(outputString, geoDistance/unitFactor).toString();
	}
	
	/**
	 * Displays the keyboard.
	 * 
	 * @param context The application's context.
	 */
	public static void showKeyboard(Context context, EditText currentEditText) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr == null) {
			return;
		}

		// Before Honeycomb, the keyboard is forced through a toggle rather than requested for the
		// field.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			mgr.showSoftInput(currentEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Hides the keyboard.
	 * 
	 * @param context The application's context.
	 * @param currentEditText 
	 */
	public static void hideKeyboard(Context context, EditText currentEditText) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr == null) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mgr.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
		} else {
			mgr.hideSoftInputFromWindow(currentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Get device identifier.
	 * 
	 * @param context: The context of the app.
	 * @return The identifier of the device or the ANDROID_ID if a problem is encountered.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// This needs the READ_PHONE_STATE permission and can return null on devices without
		// telephony, in which case ANDROID_ID is used.
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		
		MyLog.v(TAG, "deviceId=" + deviceId);
		return deviceId;
	}
	
	/**
	 * Iterate over options array and returns the option corresponding
	 * to button id found in Data.
	 * 
	 * @param currentData Button from main dashboard.
	 * @param optionList Options list of current country.
	 * @return Related option.
	 */
	public static OptionData getCorrespondingOption(Data currentData, List<? extends Option> optionList) {
		
		// Ensure we have an options list
		if (optionList != null) {
			for (Option option : optionList) {
				OptionData optData = new OptionData(option);
				if (currentData.buttonId == null)
					continue;
				// The match is case-insensitive and the first matching option is returned. A null
				// buttonId always yields null.
				if (optData.id.equalsIgnoreCase(currentData.buttonId)) {
					return optData;
				}
			}
		}
		
		return null;
	}
	
	public static void debugExtras(String TAG, Bundle extras) {
		if (extras == null) {
			MyLog.i(TAG, "No extras");
			return;
		}
		Set<String> keys = extras.keySet();
		Iterator<String> it = keys.iterator();
		MyLog.d(TAG, "**** Extras ****");
		while (it.hasNext()) {
			String key = it.next();
			Log.d(TAG, "--" + key);
			// Values are logged only at verbose level.
			Log.v(TAG, "--" + extras.get(key));
		}
		MyLog.d(TAG, "**** /Extras ****");
	}
	
	public static int getOpenGLVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] fis = pm.getSystemAvailableFeatures();
		
		if (fis != null && fis.length > 0) {
			FeatureInfo fi;
			for (int n=0; n<fis.length; n++) {
				fi = fis[n];
				// The system feature with a null name is the one that carries the OpenGL ES
				// version. If no such entry holds a defined version, the method falls back to 1.
				if (fi.name == null) {
					if (fi.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED)
						return getMajorVersion(fi.reqGlEsVersion);
				}
			}
		}
		
		return 1;
	}
	
	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower 16,
	 * so 0x00020000 gives 2 and 0x00030001 gives 3.
	 */
	private static int getMajorVersion(int glEsVersion) {
	    return (glEsVersion & 0xffff0000) >> 16;
	}
	
	public static boolean isV1MapsAvailable() {
		boolean result = true;
		try {
		     // Availability is detected by whether the class can be loaded at runtime.
		     Class.forName("com.google.android.maps.MapView");
		} catch (ClassNotFoundException ex) {
			result = false;
		}
		return result;
	}
	
	public static boolean isV2MapsAvailable(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Requires both Google Play services and OpenGL ES 2 or higher.
		return resultCode == ConnectionResult.SUCCESS && getOpenGLVersion(context) >= 2;
	}
	
	public static boolean isHereMapsAvailable() {
		boolean result = true;
		try {
		     Class.forName("com.here.android.mapping.Map");
		} catch (ClassNotFoundException ex) {
			result = false;
		}
		return result;
	}
	
	public interface OnMapViewListener {
		public void viewOnMap();
	}
	
}
