package com.orange.authentication.utunneling.packet;

import java.nio.charset.Charset;

/**
 * A remote address as framed in tunnel packets: port (2), host length (2), host type (1), then the
 * host as ASCII text. The host bytes are always the ASCII of getHost(), since PacketWriter sizes
 * frames by getHost().length(). The type tells how the peer reads the host text.
 */
public final class Address {

	/** No host: the peer chooses (UDP client or server sockets). */
	public static final byte TYPE_NONE = 0;
	/** Dotted IPv4 literal, e.g. 127.0.0.1. */
	public static final byte TYPE_IPV4 = 1;
	/** IPv6 literal, e.g. ::1. */
	public static final byte TYPE_IPV6 = 2;
	/** Host name to resolve on the peer side. */
	public static final byte TYPE_NAME = 3;

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private int mPort;
	private byte mHostType;
	private String mHost;

	public Address() {
		this(0);
	}

	public Address(final int port) {
		this("", port);
	}

	public Address(final String host, final int port) {
		mPort = port;
		mHost = host;
		mHostType = getHostType(host);
	}

	public String getHost() {
		return mHost;
	}

	public byte[] getHostBytes() {
		return mHost.getBytes(ASCII);
	}

	public int getPort() {
		return mPort;
	}

	public byte getHostType() {
		return mHostType;
	}

	/**
	 * Sets the address read from a packet; the whole array is the host.
	 */
	public void set(final int port, final byte hostType, final byte[] host) {
		mPort = port;
		mHostType = hostType;
		mHost = new String(host, ASCII);
	}

	@Override
	public String toString() {
		return mHost + ':' + mPort;
	}

	private static byte getHostType(final String host) {
		final byte type;
		if (host.length() == 0) {
			type = TYPE_NONE;
		} else if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			type = TYPE_IPV4;
		} else if (host.indexOf(':') != -1) {
			type = TYPE_IPV6;
		} else {
			type = TYPE_NAME;
		}
		return type;
	}
}
