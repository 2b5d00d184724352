package com.orange.authentication.manager;

/**
 * Told of each state change of the active manager, on the main looper.
 */
public interface OLAuthenticationListener {

	void stateChanged(OLAuthenticationState previousState, OLAuthenticationState newState, OLStateChangedException error);
}
