/*
 * Decodes one framed packet per read call from a blocking stream and hands its fields to a
 * PacketListener. Every packet starts with a 10-byte big-endian header: a flags byte holding the
 * version, ACK and CRC bits, then a command byte, a body length and a socket id. Payloads go into
 * one buffer allocated at construction and addresses into one reused Address. A listener must
 * therefore copy them before the next read.
 */
package com.orange.authentication.utunneling.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class PacketReader {

	/**
	 * dataBufferSize caps the payload of send packets and of unknown commands and responses; a
	 * larger payload fails instead of growing the buffer.
	 */
	public PacketReader(final InputStream in, final int dataBufferSize, final PacketListener listener) {
		mIn = new DataInputStream(in);
		mBufferArray = new byte[dataBufferSize];
		mBuffer = ByteBuffer.wrap(mBufferArray);
		mListener = listener;
	}

	/**
	 * Blocks until a whole packet arrives. An end of stream mid-packet raises EOFException from
	 * DataInputStream, and a malformed packet throws IOException after part of it has been
	 * consumed.
	 */
	public void read() throws IOException {
		// parse header
		final byte firstByte = mIn.readByte();
		// The version sits in the upper six bits and is compared unshifted. 0x04 and 0x06 (ACK
		// set) pass, while 0x05 passes the version test and then fails on the CRC bit.
		final int version = firstByte & VERSION_MASK;
		final boolean ack = (firstByte & ACK_MASK) != 0;
		final boolean vcrc = (firstByte & VCRC_MASK) != 0;
		if(version != VERSION) {
			throw new IOException("Version not supported: " + version);
		}
		if(vcrc) {
			throw new IOException("CRC not supported");
		}
		final byte cmd = mIn.readByte();
		final int length = mIn.readInt();
		final int sockId = mIn.readInt();

		switch(cmd) {
		case 2: // close
			if(ack) {
				throw new IOException("ACK not supported");
			}
			if(length != 0) {
				throw new IOException("Inconsistent packet");
			}
			mListener.processClose(sockId);
			break;
		case 3: // send
			if(ack) {
				throw new IOException("ACK not supported");
			}
			final int optionalLength = mIn.readUnsignedShort();
			// The body holds the 2-byte optional length, then the address, then the data, so a
			// body length of 30 with a 10-byte address leaves 18 data bytes.
			final int dataLength = length - optionalLength - 2;
			if(dataLength < 0) {
				throw new IOException("Inconsistent packet");
			}
			if(dataLength > mBufferArray.length) {
				throw new IOException("Data size too big");
			}

			final Address remoteAddress;
			if(optionalLength == 0) {
				remoteAddress = null;
			} else {
				readAddress(optionalLength);
				remoteAddress = mRemoteAddress;
			}
			mIn.readFully(mBufferArray, 0, dataLength);
			((Buffer) mBuffer).rewind();
			((Buffer) mBuffer).limit(dataLength);
			// The buffer now spans position 0 to dataLength, the bytes just read; the next read
			// overwrites them.
			mListener.processSend(sockId, remoteAddress, mBuffer);
			break;
		case 4: // response
			if(ack) {
				throw new IOException("ACK not supported");
			}
			final byte respCmd = mIn.readByte();
			final byte respStatus = mIn.readByte();
			// A response body holds the command byte, the status byte and a 2-byte length ahead of
			// its own data. Its data length is therefore the body length minus 4, and the explicit
			// field must agree.
			final int respLength = length - 4;
			if(mIn.readShort() != respLength) {
				throw new IOException("Inconsistent packet");
			}
			switch(respCmd) {
			case 1: // open
				if(respLength != 4) {
					throw new IOException("Inconsistent packet");
				}
				final int respTmpId = mIn.readInt();
				mListener.processRespOpen(sockId, respStatus, respTmpId);
				break;
			case 2: // close
				if(respLength != 0) {
					throw new IOException("Inconsistent packet");
				}
				mListener.processRespClose(sockId, respStatus);
				break;
			case 5: // auth
				if(respLength != 0) {
					throw new IOException("Inconsistent packet");
				}
				mListener.processRespAuth(sockId, respStatus);
				break;
			case 6: // recv
				if(respLength != 0) {
					throw new IOException("Inconsistent packet");
				}
				mListener.processRespRecv(sockId, respStatus);
				break;
			case 7: // nam
				if(respLength != 5) {
					throw new IOException("Inconsistent packet");
				}
				// The nam body is a 4-byte auth id and one process byte, hence 5.
				final int authId = mIn.readInt();
				final byte authProcess = mIn.readByte();
				mListener.processRespNam(authId, respStatus, authProcess);
				break;
			default:
				if(length != respLength + 4) {
					throw new IOException("Inconsistent packet");
				}
				if(respLength > mBufferArray.length) {
					throw new IOException("Data size too big");
				}
				mIn.readFully(mBufferArray, 0, respLength);
				((Buffer) mBuffer).rewind();
				((Buffer) mBuffer).limit(respLength);
				mListener.processUnsupportedResponse(respCmd, sockId, respStatus, mBuffer);
			}
			break;
		default:
			if(length > mBufferArray.length) {
				throw new IOException("Data size too big");
			}
			mIn.readFully(mBufferArray, 0, length);
			((Buffer) mBuffer).rewind();
			((Buffer) mBuffer).limit(length);
			mListener.processUnsupportedCommand(cmd, sockId, mBuffer);
		}
	}

	/**
	 * An address is a 2-byte port, a 2-byte host length, a type byte and the host bytes, so its
	 * total length is 5 more than the host length.
	 */
	private void readAddress(final int addressLength) throws IOException {
		final int port = mIn.readUnsignedShort();
		final int hostLength = mIn.readUnsignedShort();
		if(addressLength != hostLength + 5) {
			throw new IOException("Inconsistent packet");
		}
		final byte type = mIn.readByte();
		// The array is reused while the host length stays the same, so set gets exactly the host.
		if(mHostBytes.length != hostLength) {
			mHostBytes = new byte[hostLength];
		}
		mIn.readFully(mHostBytes, 0, hostLength);
		mRemoteAddress.set(port, type, mHostBytes);
	}

	private byte[] mHostBytes = new byte[0];
	private final Address mRemoteAddress = new Address();
	private final DataInputStream mIn;
	private final byte[] mBufferArray;
	private final ByteBuffer mBuffer;
	private final PacketListener mListener;

	private static final int VERSION = 4;
	private static final int VERSION_MASK = 0xFC;
	private static final int ACK_MASK = 0x02;
	private static final int VCRC_MASK = 0x01;

}
