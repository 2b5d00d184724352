/*
 * Encodes outgoing packets in the 10-byte header format that PacketReader parses, writing each
 * packet whole before flushing. Every public method is synchronized, so packets sent through this
 * writer from different threads do not interleave. The private helpers are called only from inside
 * those methods.
 */
package com.orange.authentication.utunneling.packet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class PacketWriter {

	public PacketWriter(final OutputStream out) {
		mOut = new DataOutputStream(out);
	}

	/**
	 * The three open methods differ only in the type and mode bytes and in the address they send.
	 */
	public synchronized void writeOpenUdpClient(final int tmpId) throws IOException {
		writeOpen((byte) 1, (byte) 1, tmpId, new Address());
	}

	public synchronized void writeOpenUdpServer(final int tmpId, final int port) throws IOException {
		writeOpen((byte) 1, (byte) 2, tmpId, new Address(port));
	}

	public synchronized void writeOpenTcpClient(final int tmpId, final Address remoteAddress) throws IOException {
		writeOpen((byte) 2, (byte) 1, tmpId, remoteAddress);
	}

	public synchronized void writeClose(final int sockId) throws IOException {
		// version 4 with ACK flag, then command
		mOut.writeByte(6);
		mOut.writeByte(2);
		mOut.writeInt(0);
		mOut.writeInt(sockId);
		mOut.flush();
	}

	// return number of bytes written
	public synchronized int writeSend(final int sockId, final Address remoteAddress, final ByteBuffer data) throws IOException {
		// data must be array-backed, because its backing array is written directly. The bytes from
		// position to limit are sent, and position then moves to the limit as if consumed; with
		// 100 bytes and no address, the body length field is 102.
		final int optional = remoteAddress == null ? 0 : 5 + remoteAddress.getHost().length();
		final int position = data.position();
		final int length = data.remaining();
		writeSendHeader(sockId, length, optional);
		writeAddress(remoteAddress);
		mOut.write(data.array(), data.arrayOffset() + position, length);
		mOut.flush();
		((Buffer) data).position(position + length);
		return length;
	}

	/**
	 * The auth body is a 4-byte auth id, a 2-byte data length and the data, hence 6 plus the data
	 * length; the socket id field is 0.
	 */
	public synchronized void writeAuth(final int authId, final byte[] data) throws IOException {
		mOut.writeByte(6);
		mOut.writeByte(5);
		mOut.writeInt(6 + data.length);
		mOut.writeInt(0);
		mOut.writeInt(authId);
		mOut.writeShort(data.length);
		mOut.write(data);
		mOut.flush();
	}

	public synchronized void writeRecv(final int sockId) throws IOException {
		// version 4 without ACK flag, then command
		mOut.writeByte(4);
		mOut.writeByte(6);
		mOut.writeInt(0);
		mOut.writeInt(sockId);
		mOut.flush();
	}

	public synchronized void writeNam(final byte[] list) throws IOException {
		// The count goes out as a single byte, so lists longer than 255 cannot be encoded.
		if(list.length > 255) {
			throw new IOException("List size too big");
		}
		mOut.writeByte(6);
		mOut.writeByte(7);
		mOut.writeInt(1 + list.length);
		mOut.writeInt(0);
		mOut.writeByte(list.length);
		mOut.write(list);
		mOut.flush();
	}

	private void writeOpen(final byte type, final byte mode, final int tmpId, final Address remoteAddress) throws IOException {
		// The body is tmpId (4), type and mode (1 each) and an address of 5 plus the host bytes,
		// hence 11 plus the host length; remoteAddress must not be null here.
		final int length = 11 + remoteAddress.getHost().length();
		mOut.writeByte(6);
		mOut.writeByte(1);
		mOut.writeInt(length);
		mOut.writeInt(0);
		mOut.writeInt(tmpId);
		mOut.writeByte(type);
		mOut.writeByte(mode);
		writeAddress(remoteAddress);
		mOut.flush();
	}

	private void writeAddress(final Address address) throws IOException {
		// A null address writes nothing, which matches an optional length of 0 in writeSend.
		if(address != null) {
			final byte[] host = address.getHostBytes();
			if(host.length > 65535) {
				throw new IOException("Address size too big");
			}
			mOut.writeShort(address.getPort());
			mOut.writeShort(host.length);
			mOut.writeByte(address.getHostType());
			mOut.write(host);
		}
	}

	private void writeSendHeader(final int sockId, final int length, final int optional) throws IOException {
		mOut.writeByte(4);
		mOut.writeByte(3);
		mOut.writeInt(2 + optional + length);
		mOut.writeInt(sockId);
		mOut.writeShort(optional);
	}

	private final DataOutputStream mOut;

}
