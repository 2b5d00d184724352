/*
 * Wraps an input stream and logs, under the given tag, each byte returned by the read methods as
 * hex, and the end of stream as "in: closed". available and skip pass through unlogged, so skipped
 * bytes never appear in the log.
 */
package com.orange.authentication.tools;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class LogInputStream extends InputStream {
	
	public LogInputStream(final String tag, final InputStream in) {
		mTag = tag;
		mIn = in;
	}

	@Override
	public int available() throws IOException {
		return mIn.available();
	}

	@Override
	public void close() throws IOException {
		mIn.close();
		Log.d(mTag, "in: close");
	}

	@Override
	public int read() throws IOException {
		final int b = mIn.read();
		if(b == -1) {
			Log.d(mTag, "in: closed");
		} else {
			Log.d(mTag, "in: " + ByteTools.toHex((byte) b, " "));
		}
		return b;
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int length) throws IOException {
		final int n = mIn.read(buffer, offset, length);
		if(n == -1) {
			Log.d(mTag, "in: closed");
		} else {
			// Only the n bytes actually read are printed, not the whole requested length.
			Log.d(mTag, "in: " + ByteTools.toHex(buffer, offset, n, " "));
		}
		return n;
	}

	@Override
	public long skip(final long n) throws IOException {
		return mIn.skip(n);
	}

	private final String mTag;
	private final InputStream mIn;

}
