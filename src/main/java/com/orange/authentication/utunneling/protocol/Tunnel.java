/*
 * Runs a reader thread over a packet stream and dispatches the decoded packets, through listener
 * callbacks, to the sockets it multiplexes. A socket being opened waits in a temporary-id table
 * until its response arrives, then moves to a table keyed by the response's socket id; data and
 * close packets are routed through that second table. Authentication uses subclass hooks:
 * startAuthentication sends the list, the reply creates an authentication socket, and its response
 * decides the outcome. Field access is synchronized, while socket and listener callbacks run
 * outside the lock.
 */
package com.orange.authentication.utunneling.protocol;

import android.util.Log;
import android.util.SparseArray;

import com.orange.authentication.utunneling.packet.Address;
import com.orange.authentication.utunneling.packet.PacketListener;
import com.orange.authentication.utunneling.packet.PacketReader;
import com.orange.authentication.utunneling.packet.PacketWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A tunnel over a pair of packet streams.
 * <p>
 * The pair of packet reader and writer streams that compose the tunnel are
 * provided in the {@link #open} method by the caller. <br>
 * The socket protocols (TCP and UDP) to tunnels are handled by the
 * {@link TcpSocket} and {@link UdpSocket} classes. <br>
 * Listeners are supported for the state changes of the tunnel and its sockets. <br>
 * Tunnels support generic authentication process. <br>
 * See the {@link #getAuthenticationList()} and {@link #createAuthenticationSocket} methods.
 */
public class Tunnel implements PacketListener {

	private TunnelListener mListener;
	/**
	 * Sockets awaiting an open response, keyed by the id from registerSocket.
	 */
	private SparseArray<AbstractSocket> mTmpIdList = new SparseArray<AbstractSocket>();
	/**
	 * Opened sockets, keyed by the id received in the open or auth response.
	 */
	private SparseArray<AbstractSocket> mSockIdList = new SparseArray<AbstractSocket>();
	/**
	 * Next temporary id; starts at 0 and is reset when the tunnel closes.
	 */
	private int mCurrentTmpId;
	private Thread mThread;
	private PacketReader mReader;
	private PacketWriter mWriter;
	private AuthenticationSocket mAuthenticationSocket;
	private TunnelState mState = TunnelState.CLOSED;

	public final synchronized TunnelListener getListener() {
		return mListener;
	}

	public final synchronized void setListener(TunnelListener listener) {
		mListener = listener;
	}

	public final void open(InputStream in, int dataBufferSize, OutputStream out) throws IOException {
		final Thread thread;

		synchronized (this) {
			if (mThread != null) {
				throw new IOException("Tunnel not closed");
			} else {
				thread = new Thread(Constants.TAG) {

					@Override
					public void run() {
						listen();
					}
				};

				mReader = new PacketReader(in, dataBufferSize, this);
				mWriter = new PacketWriter(out);
				mThread = thread;
			}
		}

		// Set before start so that OPENING is reported before listen reports OPENED.
		setState(TunnelState.OPENING);
		thread.start();
	}

	public final synchronized TunnelState getTunnelState() {
		return mState;
	}

	public final void close() {
		final Thread thread;

		synchronized (this) {
			thread = mThread;
		}

		// Interrupting stops listen's loop at its next check and makes checkNotClosed reject
		// further writes.
		if (thread != null) {
			setState(TunnelState.CLOSING);
			thread.interrupt();
		}
	}

	public final void startAuthentication() throws IOException {
		getPacketWriter().writeNam(getAuthenticationList());
		setState(TunnelState.AUTHENTICATING);
	}

	public final void endAuthentication() {
		// Deregister
		final AuthenticationSocket socket = setAuthenticationSocket(null);

		// A null socket means authentication already ended or failed, so the outcome is never
		// reported twice.
		if (socket != null) {
			if (socket.isSuccessful()) {
				setState(TunnelState.AUTHENTICATED);
			} else {
				setState(TunnelState.AUTHENTICATION_FAILURE);
			}

			try {
				// Close socket
				socket.close();
			} catch (IOException e) {
				// Returns when the tunnel is closed
				Log.w(Constants.TAG, "Close authentication socket error: " + e);
			}
		}
	}

	@Override
	public final void processClose(int sockId) {
		final AbstractSocket socket;

		synchronized (this) {
			socket = mSockIdList.get(sockId);

			// Only an id still in the table is closed, so a duplicate close packet is ignored.
			if (socket != null) {
				mSockIdList.remove(sockId);
			}
		}

		if (socket != null) {
			socket.setClosed();
			socket.processClose();
		}
	}

	@Override
	public final void processRespAuth(int sockId, byte status) {
		final AuthenticationSocket socket = getAuthenticationSocket();

		if (socket == null) {
			return;
		}

		synchronized (this) {
			// beginOpen registered the socket under a temporary id, so it is found by value rather
			// than by the response's id.
			final int index = mTmpIdList.indexOfValue(socket);

			if (index >= 0) {
				mTmpIdList.removeAt(index);
			}
		}

		// addSocket returns false for a non-OK status and also for an OK status on a socket that
		// is no longer OPENING; both count as failure.
		if (!addSocket(socket, sockId, status)) {
			// Close the tunnel
			setAuthenticationFailure("Authentication failure: " + status);
		}
	}

	@Override
	public final void processRespNam(int authId, byte status, byte authProcess) {
		// authProcess picks the mechanism through the subclass hook; the socket is registered with
		// no listener, and its data is sent under authId. Any throw, including beginOpen on a
		// closed tunnel, becomes an authentication failure.
		if (status == Constants.STATUS_OK) {
			try {
				final AuthenticationSocket socket = createAuthenticationSocket(authProcess);

				if (socket != null) {
					setAuthenticationSocket(socket);
					socket.beginOpen(null);
					getPacketWriter().writeAuth(authId, socket.getAuthenticationData());
				} else {
					setAuthenticationFailure("Authentication process creation failure: " + authProcess);
				}
			} catch (Throwable e) {
				setAuthenticationFailure("Authentication process creation failure: " + e);
			}
		} else {
			// Close the tunnel
			setAuthenticationFailure("NAM refused: " + status);
		}
	}

	@Override
	public final void processRespOpen(int sockId, byte status, int tmpId) {
		final AbstractSocket socket;

		synchronized (this) {
			// The temporary id is freed whatever the status; AbstractSocket.close also arrives
			// here, with sockId 0 and INTERRUPTED.
			socket = mTmpIdList.get(tmpId);
			mTmpIdList.remove(tmpId);
		}

		if (socket != null) {
			// RespOpen(OK) accepted ?
			if (!addSocket(socket, sockId, status)) {
				Log.w(Constants.TAG, "OPEN refused: " + status);
			}
		}
	}

	@Override
	public final void processRespClose(int sockId, byte status) {
		synchronized (this) {
			mSockIdList.remove(sockId);
		}

		if (status != Constants.STATUS_OK) {
			Log.w(Constants.TAG, "RespClose error: " + status);
		}
	}

	@Override
	public final void processRespRecv(int sockId, byte status) {
	}

	@Override
	public final void processSend(int sockId, Address remoteAddress, ByteBuffer data) {
		final AbstractSocket socket;

		synchronized (this) {
			socket = mSockIdList.get(sockId);
		}
		// Example: sockId 26 with no registered socket logs the flags "1a false"; a null
		// remoteAddress marks a TCP packet.
		if ((socket == null) || !socket.processData(remoteAddress, data)) {
			final String flags = Integer.toHexString(sockId) + ' ' + (socket != null);

			if (remoteAddress == null) {
				Log.w(Constants.TAG, "TCP packet lost: " + flags);
			} else {
				Log.w(Constants.TAG, "UDP packet lost: " + flags);
			}
		}
	}

	@Override
	public final void processUnsupportedCommand(byte cmd, int sockId, ByteBuffer data) {
		Log.w(Constants.TAG, "Command not supported: " + cmd);
	}

	@Override
	public final void processUnsupportedResponse(byte cmd, int sockId, byte status, ByteBuffer data) {
		Log.w(Constants.TAG, "Response not supported: " + cmd);
	}

	/**
	 * Subclasses override these two hooks; by default the list is empty and no mechanism is
	 * created, so an OK reply ends in authentication failure.
	 */
	protected byte[] getAuthenticationList() {
		return new byte[0];
	}

	protected AuthenticationSocket createAuthenticationSocket(byte authProcess) {
		return null;
	}

	/**
	 * Runs on the reader thread: each read dispatches packets to the callbacks above until the
	 * thread is interrupted, the stream ends or reading throws.
	 */
	final void listen() {
		try {
			setState(TunnelState.OPENED);

			for (; !mThread.isInterrupted(); mReader.read())
				;

			Log.i(Constants.TAG, "Tunnel closed by the device");
		} catch (EOFException e) {
			// Returns when the tunnel is closed
			Log.i(Constants.TAG, "Tunnel closed by the gateway");
		} catch (Throwable e) {
			Log.w(Constants.TAG, "Read from tunnel error: " + e);
		} finally {
			setState(TunnelState.CLOSING);

			final SparseArray<AbstractSocket> tmpIdList;
			final SparseArray<AbstractSocket> sockIdList;
			final PacketWriter writer;

			// Both tables are swapped for empty ones under the lock, so sockets are notified
			// without holding it and late responses find nothing.
			synchronized (this) {
				mThread.interrupt();
				writer = mWriter;
				tmpIdList = mTmpIdList;
				mTmpIdList = new SparseArray<AbstractSocket>();
				sockIdList = mSockIdList;
				mSockIdList = new SparseArray<AbstractSocket>();
			}

			// Pending sockets get INTERRUPTED; each notification is caught separately, so one
			// failing listener does not skip the rest.
			for (int i = 0; i < tmpIdList.size(); ++i) {
				try {
					final AbstractSocket socket = tmpIdList.valueAt(i);

					socket.setClosed();
					socket.processOpenFailure(OpenStatus.INTERRUPTED);
				} catch (Throwable e) {
				}
			}

			for (int i = 0; i < sockIdList.size(); ++i) {
				try {
					final int sockId = sockIdList.keyAt(i);
					final AbstractSocket socket = sockIdList.valueAt(i);

					socket.setClosed();
					try {
						// The writer was captured before the field is cleared; a write error is
						// logged, and the listener is still told.
						writer.writeClose(sockId);
					} catch (IOException e) {
						Log.w(Constants.TAG, "Closing opened socket error: " + e);
					}
					socket.processClose();
				} catch (Throwable e) {
				}
			}

			setAuthenticationSocket(null);

			// Clearing the thread makes checkNotClosed fail and lets open run again; temporary ids
			// restart at 0.
			synchronized (this) {
				mReader = null;
				mWriter = null;
				mThread = null;
				mCurrentTmpId = 0;
			}
		}

		setState(TunnelState.CLOSED);
	}

	final synchronized PacketWriter getPacketWriter() throws IOException {
		checkNotClosed();
		return mWriter;
	}

	final synchronized int registerSocket(AbstractSocket socket) throws IOException {
		checkNotClosed();

		final int tmpId = mCurrentTmpId++;

		mTmpIdList.append(tmpId, socket);
		return tmpId;
	}

	/**
	 * Returns true only for an OK status on an OPENING socket, which moves to the opened table. An
	 * OK status for a socket that is already CLOSED sends a close packet to reject it. A failed
	 * status closes an OPENING socket and reports that status.
	 */
	private boolean addSocket(AbstractSocket socket, int sockId, byte status) {
		boolean ok = false;

		if (status == Constants.STATUS_OK) {
			switch (socket.getState()) {
			case OPENING:
				synchronized (this) {
					mSockIdList.append(sockId, socket);
				}

				socket.setOpened(sockId);
				socket.processOpenSuccess();
				ok = true;
				break;

			case CLOSED:
				try {
					// Reject the connection
					getPacketWriter().writeClose(sockId);
				} catch (IOException e) {
					// Returns when the tunnel is closed
					Log.w(Constants.TAG, "Close socket error: " + e);
				}
				break;
			}
		} else if (socket.getState() == SocketState.OPENING) {
			socket.setClosed();
			socket.processOpenFailure(status);
		}

		return ok;
	}

	private void setState(TunnelState state) {
		final TunnelListener listener;

		synchronized (this) {
			// The listener is called only on a real change, and outside the lock.
			if (mState != state) {
				mState = state;
				listener = getListener();
			} else {
				listener = null;
			}
		}

		if (listener != null) {
			listener.tunnelStateChanged(state);
		}
	}

	private void setAuthenticationFailure(String message) {
		Log.w(Constants.TAG, message);
		setState(TunnelState.AUTHENTICATION_FAILURE);
		setAuthenticationSocket(null);
	}

	private synchronized AuthenticationSocket setAuthenticationSocket(AuthenticationSocket socket) {
		final AuthenticationSocket old = mAuthenticationSocket;

		mAuthenticationSocket = socket;
		return old;
	}

	private synchronized AuthenticationSocket getAuthenticationSocket() {
		return mAuthenticationSocket;
	}

	private synchronized void checkNotClosed() throws IOException {
		// An interrupted thread counts as closed, so writes fail as soon as close() runs, before
		// listen has cleaned up.
		if ((mThread == null) || mThread.isInterrupted()) {
			throw new IOException("Tunnel closed");
		}
	}
}
