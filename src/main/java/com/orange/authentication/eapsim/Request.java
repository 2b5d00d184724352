/*
 * Parses an EAP-SIM request body into its subtype and a map of attributes keyed by type, each
 * stored as a ByteBuffer wrapping the packet's own array rather than a copy. The typed getters
 * hand out duplicates of these views positioned in one of three ways: at the raw value, after a
 * 2-byte reserved field, or cut to an embedded 16-bit length. verifyMac reads AT_MAC, zeroes that
 * field in the shared array and recomputes the MAC over the packet plus optional extra data.
 */
package com.orange.authentication.eapsim;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;

class Request {
	private final HashMap<Byte, ByteBuffer> mAttributes = new HashMap<Byte, ByteBuffer>();
	private final int mLimit;
	private final AbstractEapEngine mEngine;
	private final byte mSubtype;

	Request(final AbstractEapEngine engine, final ByteBuffer data) throws PeerException {
		try {
			mLimit = data.limit();
			mEngine = engine;
			mSubtype = data.get();
			data.getShort(); // reserved
			while (data.hasRemaining()) {
				// Parse attribute header
				final byte atType = data.get();
				// The length byte counts 4-byte words and includes the 2-byte type/length header,
				// so a byte of 5 leaves 20 - 2 = 18 value bytes; a byte of 0 yields -2 and is
				// rejected.
				final int atLength = ((data.get() & Constants.MAX_UBYTE) << 2) - 2;
				if (atLength < 0 || atLength > data.remaining()) {
					throw new PeerException();
				}
				// Add attribute
				final int atOffset = data.position();
				// A repeated attribute type replaces the earlier entry, so only the last
				// occurrence is kept.
				mAttributes.put(Byte.valueOf(atType),
						ByteBuffer.wrap(data.array(), data.arrayOffset() + atOffset, atLength));
				data.position(atOffset + atLength);
			}
		}
		catch (BufferUnderflowException e) {
			throw new PeerException();
		}
	}

	public void verifyMac(final byte[] macData) throws PeerException {
		final ByteBuffer atMac = get(Constants.AT_MAC);
		final int atMacOffset = atMac.arrayOffset() + atMac.position();
		final byte[] mac = new byte[Constants.MAC_SIZE];
		try {
			atMac.get(mac);
		}
		catch (BufferUnderflowException e) {
			throw new PeerException();
		}
		// The MAC is computed with its own field set to zero, so the received value is copied out
		// first and then overwritten in the shared packet array; later reads of AT_MAC therefore
		// see zeros.
		Arrays.fill(atMac.array(), atMacOffset, atMacOffset + Constants.MAC_SIZE, (byte) 0);
		try {
			final Mac m = mEngine.getMac();
			// Covers the backing array from index 0 up to the limit recorded when parsing.
			m.update(atMac.array(), 0, mLimit);
			if (macData != null) {
				m.update(macData);
			}
			final byte[] calculatedMac = m.doFinal();
			int i;
			// Stops at the first differing byte; only the first MAC_SIZE bytes of the computed MAC
			// are compared.
			for (i = 0; i < Constants.MAC_SIZE && mac[i] == calculatedMac[i]; ++i) {
			}
			if (i != Constants.MAC_SIZE) {
				throw new PeerMacVerifyException();
			}
		}
		catch (IllegalStateException e) {
			throw new PeerException();
		}
	}

	public byte getSubtype() {
		return mSubtype;
	}

	public boolean hasAttribute(final byte type) {
		return mAttributes.containsKey(Byte.valueOf(type));
	}

	public ByteBuffer getRaw(final byte type) throws PeerException {
		final ByteBuffer attribute = mAttributes.get(Byte.valueOf(type));
		if (attribute == null) {
			throw new PeerException();
		}
		// Each caller gets an independent position and limit, so reading never disturbs the stored
		// view.
		return attribute.duplicate();
	}

	public ByteBuffer get(final byte type) throws PeerException {
		try {
			final ByteBuffer value = getRaw(type);
			value.getShort(); // reserved
			return value;
		}
		catch (BufferUnderflowException e) {
			throw new PeerException();
		}
	}

	public short getShort(final byte type) throws PeerException {
		try {
			final ByteBuffer value = getRaw(type);
			return value.getShort();
		}
		catch (BufferUnderflowException e) {
			throw new PeerException();
		}
	}

	public ByteBuffer getLimited(final byte type) throws PeerException {
		final ByteBuffer value = getRaw(type);
		try {
			// Masking makes the length unsigned, so 0x8000 reads as 32768 rather than a negative
			// value.
			final int length = value.getShort() & Constants.MAX_USHORT;
			if (value.position() + length > value.limit()) {
				throw new PeerException();
			}
			value.limit(value.position() + length);
		}
		catch (BufferUnderflowException e) {
			throw new PeerException();
		}
		return value;
	}
}
