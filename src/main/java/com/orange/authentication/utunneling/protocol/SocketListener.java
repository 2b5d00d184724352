/*
 * Callbacks a socket forwards from the tunnel; a false return from processData makes the tunnel
 * log the packet as lost.
 */
package com.orange.authentication.utunneling.protocol;

import com.orange.authentication.utunneling.packet.Address;

import java.nio.ByteBuffer;

public interface SocketListener {

	void processOpenSuccess(AbstractSocket socket);

	void processOpenFailure(AbstractSocket socket, byte status);

	void processClose(AbstractSocket socket);

	boolean processData(AbstractSocket socket, Address remoteAddress, ByteBuffer data);
}
