/*
 * All state lives in a private preferences file. appLaunched runs on each launch: it bumps the
 * counter, stamps the first launch time and, once both thresholds from integer resources are
 * reached, opens the dialog from showRateDialog. Each button writes back to the same preferences.
 */
package com.orange.myorange.util.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;

/**
 * Rating prompt. Each launch is counted; once the app has been launched often enough and used for
 * enough days, the user is asked to rate it: Rate opens the store page, Later starts the count
 * again, No thanks never asks again.
 */
public class Appirater {

	private static final String TAG = "Appirater";

	/**
	 * The preference file name and its keys; every read and write goes through these names.
	 */
	public static final String PREFS_NAME = "myOrangeRaterPref";
	public static final String PREF_LAUNCH_COUNT = "launchCount";
	public static final String PREF_FIRST_LAUNCH = "firstLaunchDate";
	public static final String PREF_DONT_SHOW = "raterNeverAgain";

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once this flag is set, launches are neither counted nor prompted.
		if (prefs.getBoolean(PREF_DONT_SHOW, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		// A missing count reads as 0, so the first launch stores 1.
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PREF_LAUNCH_COUNT, launchCount);

		long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0);
		// 0 means no launch has been recorded yet, so the current time becomes the start of the
		// day count.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_FIRST_LAUNCH, firstLaunch);
		}
		// commit writes synchronously, so the new count is saved before any dialog opens.
		editor.commit();

		int launchesUntilPrompt = context.getResources().getInteger(R.integer.appirater_launches_until_prompt);
		int daysUntilPrompt = context.getResources().getInteger(R.integer.appirater_days_until_prompt);
		MyLog.v(TAG, "launch " + launchCount + " since " + firstLaunch);
		// Example: with thresholds of 5 launches and 3 days, the prompt shows from the fifth
		// launch that comes 3 × 86,400,000 ms after the first. The 24L makes the product a long.
		// Closing the dialog without a button writes nothing, so the prompt returns on the next
		// launch.
		if (launchCount >= launchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		final String appName = context.getString(R.string.app_name);

		// The No thanks button lives in this content view, since the builder wires only a positive
		// and a negative button.
		View content = LayoutInflater.from(context).inflate(R.layout.appirater, null);
		((TextView) content.findViewById(R.id.appirater_message))
				.setText(context.getString(R.string.appirater_message, appName));
		Button noButton = (Button) content.findViewById(R.id.appirater_no);

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(context.getString(R.string.appirater_title, appName));
		builder.setContentView(content);
		builder.setPositiveButton(context.getString(R.string.appirater_rate, appName), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before the store opens, so the prompt stops even when no app
				// handles the link.
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
				try {
					// Uses the market scheme with this app's package name; with no handler,
					// startActivity throws ActivityNotFoundException, which is caught below.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName()));
					// NEW_TASK lets startActivity run from a context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MyLog.v(TAG, "no store to rate the app");
				}
			}
		});
		builder.setNegativeButton(context.getString(R.string.appirater_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Later restarts both the count and the start time, so both thresholds must be
				// passed again.
				prefs.edit().putLong(PREF_LAUNCH_COUNT, 0)
						.putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis()).commit();
			}
		});
		// Built before the No thanks listener so that listener can dismiss it. That button is not
		// wired by the builder, so it dismisses itself.
		final CustomDialog dialog = builder.create();
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
