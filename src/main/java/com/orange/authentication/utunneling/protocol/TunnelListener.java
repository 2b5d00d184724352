/*
 * Receives each tunnel state change, called outside the tunnel's lock.
 */
package com.orange.authentication.utunneling.protocol;

public interface TunnelListener {

	void tunnelStateChanged(TunnelState state);
}
