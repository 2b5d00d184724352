/*
 * Base activity that passes its creation, key-up, options-menu, back-press and activity-result
 * callbacks to the shared OverflowMenuManager singleton, along with itself and its TAG. Subclasses
 * implement getOverflowMenuCode, which is handed to the manager each time the menu is prepared.
 */
package com.orange.myorange.util.overflowmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;

public abstract class AbstractOverflowMenuActivity extends SherlockFragmentActivity {

	private OverflowMenuManager manager = OverflowMenuManager.getInstance();
	/**
	 * Protected so subclasses can set their own tag, which goes to the manager on every call.
	 */
	protected String TAG = "AbstractOverflowMenuActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.onCreate(this, savedInstanceState);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the manager reports the key as handled, the framework's own key-up handling is
		// skipped.
		return manager.onKeyUp(TAG, keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		manager.onCreateOptionsMenu(TAG, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		manager.onPrepareOptionsMenu(this, TAG, menu, getOverflowMenuCode());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		manager.onOptionsItemSelected(this, TAG, item);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed()
    {
        // back button has been pressed
		MyLog.v(TAG, "abstract onBackPressed");
		// The framework's back handling runs before the manager's.
		super.onBackPressed();
		manager.onBackPressed(this, TAG);
    }
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		MyLog.v(TAG, "abstract onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        manager.onActivityResult(this, TAG, requestCode, resultCode, data);
        // Request code 2 invalidates the options menu, so onPrepareOptionsMenu runs again and the
        // manager gets the menu anew.
        if (requestCode == 2) { invalidateOptionsMenu(); }
    }
	
	/**
	 * Called on every onPrepareOptionsMenu; the code it returns is passed to the manager.
	 */
	public abstract String getOverflowMenuCode();

}
