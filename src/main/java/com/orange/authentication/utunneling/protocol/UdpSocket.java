package com.orange.authentication.utunneling.protocol;

import android.util.Log;

import java.io.IOException;

/**
 * A UDP socket in the tunnel.
 */
public class UdpSocket extends AbstractSocket {

	public UdpSocket(Tunnel tunnel) {
		super(tunnel);
	}

	public final void open(SocketListener listener) throws IOException {
		beginOpen(listener);
		getTunnel().getPacketWriter().writeOpenUdpClient(getSockId());
	}

	/**
	 * Server variant: the peer listens for clients on remoteClientPort.
	 */
	public final void open(SocketListener listener, int remoteClientPort) throws IOException {
		beginOpen(listener);
		getTunnel().getPacketWriter().writeOpenUdpServer(getSockId(), remoteClientPort);
	}

	/**
	 * Once opened, a RECV request under the new id asks the peer to deliver datagrams.
	 */
	@Override
	void setOpened(int sockId) {
		super.setOpened(sockId);

		// A failure is only logged; the socket stays OPENED until tunnel shutdown closes it.
		try {
			// Wait for UDP packets
			getTunnel().getPacketWriter().writeRecv(getSockId());
		} catch (IOException e) {
			// Returns when the tunnel is closed
			// and the socket will be shutdowned
			Log.w(Constants.TAG, "UDP RECV packet sending fails: " + e);
		}
	}
}
