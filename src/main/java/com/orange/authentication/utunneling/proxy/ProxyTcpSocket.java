/*
 * Links one locally accepted TCP connection to a TcpSocket opened through the tunnel. Bytes from
 * the local client reach the tunnel socket through the adapter returned by
 * getServerOutgoingWritable(). Bytes from the tunnel arrive in processData() and are written back
 * to the local peer. Open success, failure and close from the tunnel socket are passed on to the
 * base class. UDP relays requested by the stream are created on the same tunnel.
 */
package com.orange.authentication.utunneling.proxy;

import android.util.Log;

import com.orange.authentication.proxy.AbstractProxyTcpSocket;
import com.orange.authentication.proxy.Proxy;
import com.orange.authentication.utunneling.packet.Address;
import com.orange.authentication.utunneling.protocol.AbstractSocket;
import com.orange.authentication.utunneling.protocol.SocketListener;
import com.orange.authentication.utunneling.protocol.SocketState;
import com.orange.authentication.utunneling.protocol.TcpSocket;
import com.orange.authentication.utunneling.protocol.Tunnel;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public class ProxyTcpSocket extends AbstractProxyTcpSocket implements SocketListener {

	/**
	 * Adapter that shows the tunnel socket as a channel; it counts as open only while the socket
	 * state is OPENED.
	 */
	private final WritableByteChannel mServerOutgoingWritable;
	private final TcpSocket mSocket;

	public ProxyTcpSocket(Proxy proxy, Tunnel tunnel, SocketChannel socketChannel) {
		super(proxy, socketChannel);

		mSocket = new TcpSocket(tunnel);
		mServerOutgoingWritable = new WritableByteChannel() {

			@Override
			public boolean isOpen() {
				return mSocket.getState() == SocketState.OPENED;
			}

			@Override
			public void close() throws IOException {
				mSocket.close();
			}

			@Override
			public int write(ByteBuffer src) throws IOException {
				// No address is passed; the destination is the one given to open() in
				// connectToServer.
				return mSocket.write(null, src);
			}
		};
	}

	@Override
	public void connectToServer(String serverHost, int serverPort) throws IOException {
		super.connectToServer(serverHost, serverPort);
		// Registers this object as listener, so the open result and all later data and close
		// events come back through the SocketListener methods below.
		mSocket.open(this, new Address(serverHost, serverPort));
	}

	@Override
	public Closeable createUdpProxy(Proxy proxy, DatagramChannel datagramChannel, int remoteClientPort,
									String serverHost, int serverPort) throws IOException {
		// The UDP relay uses the same tunnel as this TCP socket, and its remote side is fixed to
		// the given server.
		ProxyUdpSocket udpSocket = new ProxyUdpSocket(mSocket.getTunnel(), proxy, datagramChannel,
				new Address(serverHost, serverPort));
		udpSocket.open(null, remoteClientPort);
		return udpSocket;
	}

	@Override
	protected WritableByteChannel getServerOutgoingWritable() {
		return mServerOutgoingWritable;
	}

	//	<////////////////////////////////////////////////////////////////>
	//	< SocketListener methods  								        >
	//	<////////////////////////////////////////////////////////////////>

	@Override
	public void processClose(AbstractSocket socket) {
		// A close from the tunnel side closes the whole proxied connection, including the local
		// socket.
		close();
	}

	@Override
	public boolean processData(AbstractSocket socket, Address address, ByteBuffer data) {
		try {
			getServerIncommingWritable().write(data);
		} catch (IOException e) {
			Log.w(Constants.TAG, "Unable to write on local TCP peer: " + e);
		}
		// Returns true only when the whole buffer was written. If 100 bytes arrive and 60 are
		// written, 40 remain and the result is false; after an IOException it is false as well.
		return !data.hasRemaining();
	}

	@Override
	public void processOpenFailure(AbstractSocket socket, byte errorCode) {
		super.onConnectFailure(errorCode);
	}

	@Override
	public void processOpenSuccess(AbstractSocket socket) {
		super.onConnectSuccess();
	}
}
