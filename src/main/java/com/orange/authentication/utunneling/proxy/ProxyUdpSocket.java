/*
 * Relays datagrams between a local DatagramChannel and a UDP socket on the tunnel, with one fixed
 * remote server. Once the tunnel socket opens, the channel is registered with Proxy, and this
 * object acts as the writable sink for its datagrams. Each write() sends to the fixed server.
 * Datagrams from the tunnel are written into the local channel. Closing shuts the local channel
 * first, then the tunnel socket.
 */
package com.orange.authentication.utunneling.proxy;

import android.util.Log;

import com.orange.authentication.proxy.Proxy;
import com.orange.authentication.utunneling.packet.Address;
import com.orange.authentication.utunneling.protocol.Tunnel;
import com.orange.authentication.utunneling.protocol.UdpSocket;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.WritableByteChannel;

public class ProxyUdpSocket extends UdpSocket implements WritableByteChannel {

	private final DatagramChannel mChannel;
	private final Address mRemoteServer;
	private final Proxy mProxy;

	public ProxyUdpSocket(Tunnel tunnel, Proxy proxy, DatagramChannel datagramChannel, Address remoteServer) {
		super(tunnel);

		mProxy = proxy;
		mChannel = datagramChannel;
		mRemoteServer = remoteServer;
	}

	public final Proxy getProxy() {
		return mProxy;
	}

	synchronized public final SocketAddress getLocalServer() throws IOException {
		return mChannel.socket().getLocalSocketAddress();
	}

	@Override
	public void processOpenSuccess() {
		try {
			// The channel is registered only after the tunnel open succeeds, so local datagrams
			// are not read before they can be forwarded. If registration fails, everything is
			// closed.
			mProxy.addReadable(mChannel, this);
		} catch (IOException e) {
			try {
				close();
			} catch (IOException e1) {
				Log.w(Constants.TAG, "Unable to close UDP socket after open error: " + e1);
			}
		}
	}

	@Override
	public void processOpenFailure(byte errorCode) {
		Log.w(Constants.TAG, "Unable to open UDP socket: " + errorCode);
		// On open failure only the local channel is closed; the tunnel socket never opened.
		processClose();
	}

	@Override
	public void processClose() {
		try {
			mChannel.close();
		} catch (IOException e) {
			Log.w(Constants.TAG, "Unable to close UDP socket: " + e);
		}
	}

	@Override
	public boolean processData(Address address, ByteBuffer data) {
		boolean processComplete = false;

		try {
			mChannel.write(data);
			// True only if the whole datagram was written; it stays false when the write throws.
			processComplete = !data.hasRemaining();
		} catch (IOException e) {
			Log.w(Constants.TAG, "Unable to write on local UDP peer: " + e);
		}

		return processComplete;
	}

	@Override
	public boolean isOpen() {
		// Openness follows the local channel, not the tunnel socket state.
		return mChannel.isOpen();
	}

	@Override
	public void close() throws IOException {
		processClose();
		super.close();
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		// Every local datagram goes to the server given at construction, whatever its origin.
		return write(mRemoteServer, src);
	}
}
