package com.orange.eden.util;

/**
 * 
 * Objects that implement this interface will be notified upon successful and unsuccessful 
 * attempts at switching networks
 *
 */
public interface INetworkSwitchEventListener {

	/**
	 * Called when a connexion is succesfully established
	 */
	void onNetworkSwitched();
	
	/**
	 * Called when an error occurred
	 */
	void onNetworkSwitchError();

	
}
