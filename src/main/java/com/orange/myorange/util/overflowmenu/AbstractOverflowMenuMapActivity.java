/*
 * Does the same forwarding as the other overflow-menu bases for a map activity: creation, key-up,
 * menu, back and result callbacks go to the OverflowMenuManager singleton with this activity's
 * TAG, and subclasses supply the menu code.
 */
package com.orange.myorange.util.overflowmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class AbstractOverflowMenuMapActivity extends SherlockMapActivity {

	private OverflowMenuManager manager = OverflowMenuManager.getInstance();
	protected String TAG = "AbstractOverflowMenuMapActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.onCreate(this, savedInstanceState);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A key the manager handles is consumed here.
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
		// Always reports the item as handled, whatever the manager did, without calling the
		// superclass.
		return true;
	}
	
	@Override
    public void onBackPressed()
    {
        // back button has been pressed
		super.onBackPressed();
		manager.onBackPressed(this, TAG);
    }
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The superclass's onActivityResult isn't called; only the manager sees the result, and
        // request code 2 refreshes the menu.
        manager.onActivityResult(this, TAG, requestCode, resultCode, data);
        if (requestCode == 2) { invalidateOptionsMenu(); }
    }
	
	public abstract String getOverflowMenuCode();
}
