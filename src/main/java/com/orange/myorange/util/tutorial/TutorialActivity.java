/*
 * Hosts the first-run tutorial: a welcome screen whose get-started button adds a TutorialFragment
 * over the content view. onCreate stores false under "displayTutorial" right away, so opening this
 * activity counts as having seen the tutorial even if the user leaves early. The action bar is
 * hidden on the welcome screen and shown only while the fragment is attached. When the fragment
 * steps back past its first page, it calls reinitView, which removes the fragment and hides the
 * bar again. Pause and resume are reported to MyOrangeApplication.
 */
package com.orange.myorange.util.tutorial;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;

public class TutorialActivity extends SherlockFragmentActivity {
	public static final String TAG = "TutorialActivity";

	private ActionBar actionBar;
	private Fragment mFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// restart application if needed
		if (savedInstanceState != null) {
			// A non-null saved state means the activity is being recreated, and in that case
			// MyOrangeApplication.restartApplication is called before the rest of setup.
			MyOrangeApplication.restartApplication(this);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// requestFeature must run before any content is set, and setContentView comes later in
			// this method.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			getSupportActionBar().hide();
		}

		// Set the correct RTL or LTR
		Utils.switchToUserLocale(this);
		
		// Set value to not perform the tutorial again
		PrefManager.saveBoolInPreferences(this,
				"displayTutorial", false);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.app_logo);
		actionBar.setTitle(R.string.app_name);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.hide();

		setContentView(R.layout.tutorial_welcome);
		findViewById(R.id.id_get_started).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This first listener starts the tutorial only on a fresh creation; after a
				// recreation, a click here does nothing.
				if(savedInstanceState == null) {
					startTutorial();
				}
			}
		});
	}

	public void reinitView() {
		getSherlock().getActionBar().hide();
		// Removing the fragment uncovers the welcome layout, because the fragment was added on top
		// of android.R.id.content.
		getSupportFragmentManager().beginTransaction().remove(mFrag).commit();
		// Installs a new listener without the savedInstanceState guard, so the tutorial can be
		// started again from the welcome screen.
		findViewById(R.id.id_get_started).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startTutorial();
					}
				});
	}

	private void startTutorial() {
		mFrag = new TutorialFragment();
		// Intent extras become the fragment's arguments; TutorialFragment takes
		// FROM_OPTION_MENU_EXTRA out of them and passes the rest on to MyOrangeActivity.
		mFrag.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mFrag).commit();
		getSherlock().getActionBar().show();
	}

	/**
	 * Called when activity goes to background
	 */
	@Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG, "onPause");
		MyOrangeApplication.activityPaused(this);
	}

	/**
	 * Called when activity comes to foreground
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyLog.v(TAG, "onResume");
		// Do not perform change locale, if needed it is processed at the
		// application startup
		MyOrangeApplication.activityResumed(this);
	}
}
