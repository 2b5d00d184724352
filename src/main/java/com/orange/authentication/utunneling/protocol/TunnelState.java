/*
 * Tunnel lifecycle states, including the outcomes of the authentication phase.
 */
package com.orange.authentication.utunneling.protocol;

public enum TunnelState {

	CLOSED, OPENED, CLOSING, OPENING, AUTHENTICATING, AUTHENTICATED, AUTHENTICATION_FAILURE
}
