package com.orange.authentication.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * The action bar calls of the library's screens, over the platform action bar of the activity
 * (its theme must show one).
 */
public class ActionBarHelper {

	/**
	 * Layout of a custom view in the action bar.
	 */
	public static class LayoutParams extends ActionBar.LayoutParams {

		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}
	}

	private final Activity mActivity;

	ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	private ActionBar getActionBar() {
		return mActivity.getActionBar();
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		getActionBar().setCustomView(view, layoutParams);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		getActionBar().setDisplayShowTitleEnabled(showTitle);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		getActionBar().setDisplayShowCustomEnabled(showCustom);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		getActionBar().setDisplayShowHomeEnabled(showHome);
	}
}
