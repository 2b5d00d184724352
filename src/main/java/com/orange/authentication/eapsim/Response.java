/*
 * Builds an outgoing EAP response packet. Each add method encodes one attribute immediately into
 * its own zero-filled, word-aligned byte array and queues it in call order. getBytes then writes
 * the 8-byte header, the queued attributes and, when requested, an AT_MAC whose value is computed
 * over the whole packet with the MAC field still zero plus any data set by setMacData. setMacData
 * therefore has to be called before getBytes to take effect.
 */
package com.orange.authentication.eapsim;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import javax.crypto.Mac;

class Response {
	private final AbstractEapEngine mEngine;
	private final byte mIdentifier;
	private final byte mType;
	private final byte mSubtype;
	private final boolean mHasMac;
	private final LinkedList<byte[]> mAttributes = new LinkedList<byte[]>();
	private byte[] mMacData;

	public Response(final AbstractEapEngine engine, final byte identifier, final byte type, final byte subtype) {
		this(engine, identifier, type, subtype, false);
	}

	public Response(final AbstractEapEngine engine, final byte identifier, final byte type, final byte subtype,
			final boolean hasMac) {
		mEngine = engine;
		mIdentifier = identifier;
		mType = type;
		mSubtype = subtype;
		mHasMac = hasMac;
	}

	public void addRaw(final byte type, final byte[] value) throws PeerException {
		// The value follows the 2-byte header directly; any spare bytes left by rounding stay zero
		// as padding.
		final ByteBuffer attribute = createAttribute(type, getAttributeLength(value.length));
		attribute.put(value);
	}

	public void add(final byte type, final byte[] value) throws PeerException {
		final ByteBuffer attribute = createAttribute(type, getAttributeLength(value.length));
		attribute.putShort((short) 0); // reserved
		attribute.put(value);
	}

	public void addShort(final byte type, final short value) {
		// A single 4-byte word: 2 header bytes plus the 2-byte value.
		final ByteBuffer attribute = createAttribute(type, 1);
		attribute.putShort(value);
	}

	public void addLimited(final byte type, final byte[] value) throws PeerException {
		final ByteBuffer attribute = createAttribute(type, getAttributeLength(value.length));
		attribute.putShort((short) value.length);
		attribute.put(value);
	}

	public void setMacData(final byte[] macData) {
		mMacData = macData;
	}

	public ByteBuffer getBytes() throws PeerException {
		// Header: code, identifier, 2-byte total length, type, subtype and 2 reserved bytes.
		int length = 8;
		for (final byte[] attribute : mAttributes) {
			length += attribute.length;
		}
		if (mHasMac) {
			// AT_MAC takes 5 words, 20 bytes: a 4-byte header and its value.
			length += 20;
		}
		if (length > Constants.MAX_USHORT) {
			throw new PeerException();
		}
		final ByteBuffer buffer = ByteBuffer.allocate(length);
		buffer.put(Constants.EAP_RESPONSE);
		buffer.put(mIdentifier);
		buffer.putShort((short) length);
		buffer.put(mType);
		buffer.put(mSubtype);
		buffer.putShort((short) 0); // reserved
		for (final byte[] attribute : mAttributes) {
			buffer.put(attribute);
		}
		if (mHasMac) {
			final Mac m = mEngine.getMac();
			buffer.put(Constants.AT_MAC);
			buffer.put((byte) 5);
			buffer.putShort((short) 0); // reserved
			try {
				// The MAC value bytes are still zero here because allocate zero-fills, so the MAC
				// covers the full packet with an empty MAC field.
				m.update(buffer.array());
				if (mMacData != null) {
					m.update(mMacData);
				}
				buffer.put(m.doFinal(), 0, Constants.MAC_SIZE);
			}
			catch (IllegalStateException e) {
				throw new PeerException();
			}
		}
		buffer.rewind();
		return buffer;
	}

	private ByteBuffer createAttribute(final byte type, final int length) {
		// The length is in 4-byte words, so the array size is a multiple of 4 and unwritten bytes
		// act as padding.
		final ByteBuffer attribute = ByteBuffer.allocate(length << 2);
		attribute.put(type);
		attribute.put((byte) length);
		mAttributes.add(attribute.array());
		return attribute;
	}

	private static int getAttributeLength(final int length) throws PeerException {
		// Adds 2 header bytes and 2 reserved or length bytes, then rounds up to whole words: a
		// 5-byte value gives (5 + 7) >> 2 = 3 words, that is 4 + 5 + 3 padding = 12 bytes.
		final int result = (length + 7) >> 2;
		if (result > Constants.MAX_UBYTE) {
			throw new PeerException();
		}
		return result;
	}
}
