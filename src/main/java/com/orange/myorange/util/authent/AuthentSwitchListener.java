/*
 * Callback through which the authentication flow reports its final outcome, true or false.
 */
package com.orange.myorange.util.authent;

public interface AuthentSwitchListener {
	
	public void onAuthenticationDone(boolean success);

}
