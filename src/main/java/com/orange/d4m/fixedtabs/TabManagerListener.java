package com.orange.d4m.fixedtabs;

/**
 * Interface  to call the event called when the tab is changed  
 * @param tabId tag of the tab changed
 *
 */
public interface TabManagerListener {
	/**
	 * Called only after the new tab's fragment transaction has run.
	 */
	public void onTabChanged(String tabId);

}
