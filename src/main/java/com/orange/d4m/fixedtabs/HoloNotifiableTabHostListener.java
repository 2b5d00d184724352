package com.orange.d4m.fixedtabs;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * This class is a tool to create a Tabhost very easily and effectively
 * 
 *
 */
public abstract class HoloNotifiableTabHostListener extends SherlockFragmentActivity implements TabManagerListener {

	/**
	 * Called when the tab is changed with the tag given in argument
	 */
    public abstract void onTabChanged(String tabId);
    

}
