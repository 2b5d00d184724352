package com.orange.authentication.actionbarcompat;

import android.app.Activity;

/**
 * Base of the library's screens: an activity whose action bar is reached through an
 * {@link ActionBarHelper}.
 */
public class ActionBarActivity extends Activity {

	private ActionBarHelper mActionBarHelper;

	protected ActionBarHelper getActionBarHelper() {
		if (mActionBarHelper == null) {
			mActionBarHelper = new ActionBarHelper(this);
		}
		return mActionBarHelper;
	}
}
