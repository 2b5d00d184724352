/*
 * Shows the Google Play services open-source license text, taken from GooglePlayServicesUtil, in
 * one TextView under an action bar with a back icon. AboutActivity opens it from its terms link,
 * and unlike that screen it makes no backend calls and keeps no refresh state.
 */
package com.orange.myorange;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orange.eden.util.MyLog;

public class AboutGoogleActivity extends SherlockFragmentActivity {

	private static final String TAG = "AboutGoogleActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			MyOrangeApplication.restartApplication(this);
		}
		// requestFeature must come before setContentView, so the action bar feature is requested
		// and hidden here, then shown once the layout is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			getSupportActionBar().hide();
		}
		setTitle(R.string.google_play_terms_of_use);
		setContentView(R.layout.about_google_activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		TextView textView = (TextView) findViewById(R.id.text1);
		CharSequence licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
		textView.setText(licenseInfo);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyOrangeApplication.activityResumed(this, false);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			// Home closes the screen with finish and, unlike AboutActivity, does not call
			// overridePendingTransition.
			finish();
		}
		return true;
	}

}
