/*
 * Wraps an output stream and logs, under the given tag, each written chunk as hex. The write
 * happens before the log, so a write that throws is not logged, and flush passes through unlogged.
 */
package com.orange.authentication.tools;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class LogOutputStream extends OutputStream {
	
	public LogOutputStream(final String tag, final OutputStream out) {
		mTag = tag;
		mOut = out;
	}

	@Override
	public void close() throws IOException {
		mOut.close();
		Log.d(mTag, "out: close");
	}

	@Override
	public void flush() throws IOException {
		mOut.flush();
	}

	@Override
	public void write(final int oneByte) throws IOException {
		mOut.write(oneByte);
		Log.d(mTag, "out: " + ByteTools.toHex((byte) oneByte, " "));
	}

	@Override
	public void write(final byte[] buffer, final int offset, final int count) throws IOException {
		mOut.write(buffer, offset, count);
		Log.d(mTag, "out: " + ByteTools.toHex(buffer, offset, count, " "));
	}

	private final String mTag;
	private OutputStream mOut;

}
