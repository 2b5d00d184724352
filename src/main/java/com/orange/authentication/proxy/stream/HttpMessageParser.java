/*
 * Parses an HTTP-style byte stream piece by piece into a head (start line plus headers) and
 * content, and hands each to exactly one listener. The line parser is built for the given protocol
 * version, so RTSP messages are handled the same way. processData appends incoming bytes to an
 * internal buffer and splits lines while a head is expected. On the blank line it builds a request
 * or response, and the listener's return value says whether to keep expecting heads; otherwise the
 * remaining bytes go to the content callback. Unconsumed bytes are kept for the next call, and the
 * static toByteBuffer helpers serialise a message head back to bytes.
 */
package com.orange.authentication.proxy.stream;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public class HttpMessageParser {
	private final HttpRequestListener mRequestListener;
	private final HttpResponseListener mResponseListener;
	private final LineParser mLineParser;
	/**
	 * Lines of the current head: index 0 is the start line and the rest are headers, with folded
	 * continuation lines merged into the previous entry.
	 */
	private final ArrayList<CharArrayBuffer> mHeadLines = new ArrayList<CharArrayBuffer>();
	/**
	 * True while bytes are read as head lines; listener return values and forceContentDataReceived
	 * change it.
	 */
	private boolean mIsWaitingForHead = true;
	/**
	 * Holds bytes not yet consumed; between calls it is left compacted, in write mode.
	 */
	private ByteBuffer mBuffer;
	
	static ByteBuffer toByteBuffer(BasicHttpRequest request) {
		return format(BasicLineFormatter.formatRequestLine(request.getRequestLine(), null), request.getAllHeaders());
	}

	static ByteBuffer toByteBuffer(BasicHttpResponse response) {
		return format(BasicLineFormatter.formatStatusLine(response.getStatusLine(), null), response.getAllHeaders());
	}
	
	public HttpMessageParser(ProtocolVersion protocolVersion, HttpRequestListener requestListener, HttpResponseListener responseListener) {	
		// Exactly one listener must be given, and it decides whether requests or responses are
		// parsed.
		if (!(
				(requestListener == null && responseListener != null) 
				|| (requestListener != null && responseListener == null)
			)) {
			throw new IllegalArgumentException("One listener must be not null and the other must be null.");
		}
		
		mLineParser = new BasicLineParser(protocolVersion);
		mRequestListener = requestListener;
		mResponseListener = responseListener;
	}
	
	/**
	 * From now on, data skips head parsing and goes straight to the content callback.
	 */
	void forceContentDataReceived() {
		mIsWaitingForHead = false;
	}
	
	public void processData(ByteBuffer buffer) throws IOException, AuthenticationException {
		// Create buffer or allocate a bigger one.
		if (mBuffer == null) {
			// The first call sizes the buffer exactly to the incoming data.
			mBuffer = ByteBuffer.allocate(buffer.remaining());
		} else if (mBuffer.remaining() < buffer.remaining()) {
			((Buffer) mBuffer).flip();
			// flip exposes the unread bytes, which are copied into a buffer sized for them plus
			// the new data.
			ByteBuffer newBuffer = ByteBuffer.allocate(mBuffer.remaining() + buffer.remaining());
			newBuffer.put(mBuffer);
			mBuffer = newBuffer;
		}
		
		// Copy new data.
		mBuffer.put(buffer);
		((Buffer) mBuffer).flip();
		
		// Loops because a content callback may return true, sending the parser back to head
		// parsing for bytes that follow in the same buffer.
		do {
			// Look for line ends.
	    	for (int i = mBuffer.position() ; mIsWaitingForHead && i < mBuffer.limit() ; i++) {
	    		if (mBuffer.get(i) == '\n') {
	    			// The length excludes the LF and a CR just before it; e.g. with position 10,
	    			// LF at 15 and a CR at 14, the line is bytes 10 to 13, size 4.
	    			int size = i - mBuffer.position();
	    			if (i > mBuffer.position() && mBuffer.get(i - 1) == '\r') {
	    				size--;
	    			}
	    			
	    			if (size == 0 && mHeadLines.isEmpty()) {
	    				// Ignore empty lines before the start line.
	    			} else if (size == 0) {
	    				// The blank line ends the head. Headers are parsed before the start line,
	    				// and the list is cleared before the listener runs.
	    				CharArrayBuffer line = mHeadLines.get(0);
	    				ParserCursor cursor = new ParserCursor(0, line.length());
	    				Header[] headers = new Header[mHeadLines.size() - 1];
	    				for (int headerIndex = 1 ; headerIndex < mHeadLines.size() ; headerIndex++) {
	    					headers[headerIndex - 1] = mLineParser.parseHeader(mHeadLines.get(headerIndex));
	    				}
	    				mHeadLines.clear();
	    				
	    				if (mRequestListener != null) {
	    					BasicHttpRequest request = new BasicHttpRequest(mLineParser.parseRequestLine(line, cursor));
	        				request.setHeaders(headers);
	        				mIsWaitingForHead = mRequestListener.onRequestHeadReceived(request);
	    				} else {
	    					BasicHttpResponse response = new BasicHttpResponse(mLineParser.parseStatusLine(line, cursor));
	    					response.setHeaders(headers);
	    					mIsWaitingForHead = mResponseListener.onResponseHeadReceived(response);
	    				}
	    			} else {
	    				// Absolute index into the backing array, because CharArrayBuffer.append
	    				// reads the array directly; get() only peeks at the first byte, since
	    				// position is reset after the line.
	    				int position = mBuffer.arrayOffset() + mBuffer.position();
	    				byte b = mBuffer.get();
	    				
	    				// After at least one header, a line starting with space or tab is a
	    				// continuation: it is joined to the previous header with one space,
	    				// dropping its first whitespace byte.
	    				if (mHeadLines.size() > 1 && (b == ' ' || b == '\t')) {
	    					CharArrayBuffer lastHeadLine = mHeadLines.get(mHeadLines.size() - 1);
	    					lastHeadLine.append(' ');
	    					lastHeadLine.append(mBuffer.array(), position + 1, size - 1);
	    				} else {
	    		    		CharArrayBuffer newHeadLine = new CharArrayBuffer(size);
	    		    		newHeadLine.append(mBuffer.array(), position, size);
	    					mHeadLines.add(newHeadLine);
	    				}
	    			}
	    			
	    			((Buffer) mBuffer).position(i + 1);
	    		}
			}

	    	// Notifies content received.
	    	if (!mIsWaitingForHead && mBuffer.hasRemaining()) {
	    		// Callbacks get the internal buffer itself; bytes they leave unread are kept for
	    		// the next call.
	    		if (mRequestListener != null) {
	    			mIsWaitingForHead = mRequestListener.onRequestContentDataReceived(mBuffer);
	    		} else {
	    			mIsWaitingForHead = mResponseListener.onResponseContentDataReceived(mBuffer);
	    		}
	    	} else {
	    		break;
	    	}
		} while (mIsWaitingForHead);
    	
    	// Moves unread bytes to the front and returns the buffer to write mode for the next
    	// append.
    	mBuffer.compact();
	}
	
	/**
	 * Writes the start line, each header in its string form and a closing blank line, all ending
	 * in CRLF, encoded with the platform default charset.
	 */
	private static ByteBuffer format(String line, Header[] headers) {
		String message = line + Constants.CRLF;
		
		if (headers != null) {
			for (int i = 0 ; i < headers.length ; i++) {
				message += headers[i] + Constants.CRLF;
			}
		}
		
		message += Constants.CRLF;
		return ByteBuffer.wrap(message.getBytes());
	}
}
