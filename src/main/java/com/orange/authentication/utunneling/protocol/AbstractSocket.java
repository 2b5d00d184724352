/*
 * Holds the lifecycle shared by tunnel sockets: a CLOSED, OPENING or OPENED state, an id, the
 * tunnel's packet writer and an optional listener. A subclass calls beginOpen and then sends its
 * open request. The tunnel later calls setOpened or setClosed and passes events to the listener
 * through the process methods. While the socket is OPENING, mSockId holds the temporary id from
 * registerSocket; once it is OPENED, it holds the id from the open response.
 */
package com.orange.authentication.utunneling.protocol;

import com.orange.authentication.utunneling.packet.Address;
import com.orange.authentication.utunneling.packet.PacketWriter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A socket (TCP or UDP) in the tunnel.
 */
public abstract class AbstractSocket {

	private final Tunnel mTunnel;
	private SocketListener mListener;
	private PacketWriter mWriter;
	private SocketState mState = SocketState.CLOSED;
	private int mSockId;

	public AbstractSocket(Tunnel tunnel) {
		mTunnel = tunnel;
	}

	public final Tunnel getTunnel() {
		return mTunnel;
	}

	public final synchronized SocketState getState() {
		return mState;
	}

	public synchronized void close() throws IOException {
		switch (mState) {
		case CLOSED:
			break;

		// Going through the tunnel's response handler frees the temporary id; addSocket's failure
		// branch then closes this socket and reports INTERRUPTED to the listener.
		case OPENING:
			// signal a openning interruption
			mTunnel.processRespOpen(0, OpenStatus.INTERRUPTED, mSockId);
			break;

		case OPENED:
			// Unregisters the id, marks this socket CLOSED and notifies the listener, then sends
			// the close packet.
			mTunnel.processClose(mSockId);
			mWriter.writeClose(mSockId);
			break;
		}
	}

	public synchronized int write(Address remoteAddress, ByteBuffer data) throws IOException {
		if (mState != SocketState.OPENED) {
			throw new IOException("Socket not opened");
		} else {
			return mWriter.writeSend(mSockId, remoteAddress, data);
		}
	}

	/**
	 * The writer is fetched first, so a closed tunnel throws before any state changes.
	 */
	protected final void beginOpen(SocketListener listener) throws IOException {
		if (mState == SocketState.CLOSED) {
			mWriter = mTunnel.getPacketWriter();
			mListener = listener;
			mState = SocketState.OPENING;
			mSockId = mTunnel.registerSocket(this);
		} else {
			throw new IOException("Socket not closed");
		}
	}

	protected void processOpenSuccess() {
		if (mListener != null) {
			mListener.processOpenSuccess(this);
		}
	}

	protected void processOpenFailure(byte status) {
		if (mListener != null) {
			mListener.processOpenFailure(this, status);
		}
	}

	protected void processClose() {
		if (mListener != null) {
			mListener.processClose(this);
		}
	}

	protected boolean processData(Address remoteAddress, ByteBuffer data) {
		return (mListener != null) && mListener.processData(this, remoteAddress, data);
	}

	synchronized void setOpened(int sockId) {
		mSockId = sockId;
		mState = SocketState.OPENED;
	}

	synchronized void setClosed() {
		mState = SocketState.CLOSED;
	}

	synchronized int getSockId() {
		return mSockId;
	}
}
