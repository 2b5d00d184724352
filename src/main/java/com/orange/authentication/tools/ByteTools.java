/*
 * Converts between byte arrays and uppercase hexadecimal text. The logging streams use the
 * offset-and-separator form to print each chunk of traffic as space-separated hex pairs.
 */
package com.orange.authentication.tools;

import java.math.BigInteger;

public final class ByteTools {

	public static String toHex(final byte[] buffer) {
		return toHex(buffer, 0, buffer.length, "");
	}

	public static String toHex(final byte[] buffer, final int offset, final int length, final String separator) {
		final StringBuffer hexa = new StringBuffer((separator.length() + 2) * length);
		for(int i = 0; i < length ; i++) {
			hexa.append(toHex(buffer[offset+i], separator));
		}
		return hexa.toString();
	}

	public static String toHex(final byte b, final String separator) {
		final StringBuffer hexa = new StringBuffer(separator.length() + 2);
		// The mask is needed because >> keeps the sign: for b = -1 (0xFF), b >> 4 is -1, and &
		// 0x0F turns that into 15, giving 'F'.
		hexa.append(HEX_DIGITS[(b >> HEX_SHIFT) & HEX_MASK]);
		hexa.append(HEX_DIGITS[b & HEX_MASK]);
		if(separator != null) {
			hexa.append(separator);
		}
		return hexa.toString();
	}

	public static byte[] toBytes(final String hexa) {
		final String t = hexa.replaceAll("[^0-9A-Fa-f]", "");
		final byte[] buffer = new byte[(t.length() + 1) / 2];
		// BigInteger drops leading zero bytes and may add a sign byte, so the result is
		// right-aligned into a buffer sized from the digit count: "0001" gives {0x01}, which
		// becomes {0x00, 0x01}, and "FF" gives {0x00, 0xFF}, which becomes {0xFF}.
		final byte[] r = new BigInteger(t, 16).toByteArray();
		final int length = Math.min(buffer.length, r.length);
		System.arraycopy(r, r.length - length, buffer, buffer.length - length, length);
		return buffer;
	}

	private ByteTools() {}

	private static final int HEX_MASK = 0x0F;
	private static final int HEX_SHIFT = 4;
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

}
