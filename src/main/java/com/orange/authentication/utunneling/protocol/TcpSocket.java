/*
 * A tunnel socket to one remote server: open registers the socket, records the server address and
 * sends a TCP client open request under the temporary id.
 */
package com.orange.authentication.utunneling.protocol;

import com.orange.authentication.utunneling.packet.Address;

import java.io.IOException;

/**
 * A TCP socket in the tunnel.
 */
public class TcpSocket extends AbstractSocket {

	private Address mRemoteServer;

	public TcpSocket(Tunnel tunnel) {
		super(tunnel);
	}

	public synchronized void open(SocketListener listener, Address remoteServer) throws IOException {
		beginOpen(listener);
		mRemoteServer = remoteServer;
		getTunnel().getPacketWriter().writeOpenTcpClient(getSockId(), remoteServer);
	}

	public final synchronized Address getRemoteServer() {
		return mRemoteServer;
	}
}
