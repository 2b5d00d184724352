/*
 * Base for the socket created during authentication; the tunnel reads isSuccessful to choose
 * AUTHENTICATED or AUTHENTICATION_FAILURE.
 */
package com.orange.authentication.utunneling.protocol;

public abstract class AuthenticationSocket extends AbstractSocket {

	protected AuthenticationSocket(Tunnel tunnel) {
		super(tunnel);
	}

	protected boolean isSuccessful() {
		return getAuthenticationState() == TunnelState.AUTHENTICATED;
	}

	protected abstract TunnelState getAuthenticationState();

	protected abstract byte[] getAuthenticationData();
}
