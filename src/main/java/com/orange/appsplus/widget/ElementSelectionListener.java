package com.orange.appsplus.widget;

import android.os.Bundle;

import com.orange.appsplus.catalog.Appli;

/**
 * This interface allows the internal components to communicate with
 * the main activity and to launch actions.
 */
interface ElementSelectionListener {

	//--------------------------------------------------------------------------
	// INTERFACES DECLARATIONS
	//--------------------------------------------------------------------------

	void onSelectElement(String pId);

	/**
	 * CoverflowView passes element IDs to onSelectElement, and null extras to onUserAction.
	 * Implementations must accept null extras.
	 */
	void onSelectCatalog(String pId);

	void onExternalLaunch(int pType, String pTarget, Bundle pExtras);

	boolean onSmsSendingRequested(String pHeader, String pBody);

	boolean onOrangeUpdateRequested(Appli pAppli);

	//--------------------------------------------------------------------------
	// EVENT
	//--------------------------------------------------------------------------

	/**
	 * Define the way to track the actions under AppsPlus.
	 * 
	 * @param pAction code of the action
	 * @param pCurrent ID of the current actioned page
	 * @param pNext ID of the next target to use
	 */
	void onUserAction(int pAction, String pCurrent, String pNext, Bundle pExtras);
}
