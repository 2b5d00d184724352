package com.orange.authentication.utunneling.protocol;

/**
 * Status constants passed to {@link SocketListener#processOpenFailure}
 */
public interface OpenStatus {

	/**
	 * Sent when an open is cancelled by close() or when the tunnel shuts down first.
	 */
	byte INTERRUPTED = -1;
}
