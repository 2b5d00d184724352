/*
 * Proxies one client connection: client bytes feed a request parser and server bytes feed a
 * response parser, and this object listens to both. The first request head may first pass a proxy
 * authentication challenge, then opens a connection through StreamListener to the host it names.
 * CONNECT opens a raw tunnel answered with 200. For other methods the head is held and replayed
 * when onOpenSuccess reports the connection. After a head, both directions forward bytes as
 * content, and client-side failures become an error status written to the client before closing.
 */
package com.orange.authentication.proxy.stream;

import org.apache.http.ParseException;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

public class HttpStream implements HttpRequestListener, HttpResponseListener {
	public static final int HTTP_PORT = 80;
	
	private final HttpMessageParser mRequestParser;
	private final HttpMessageParser mResponseParser;
	private final StreamListener mListener;
	private final HttpStreamAuthentifier mAuthentifier;
	/**
	 * Challenge sent to the client; null means none is pending, so the next request starts a new
	 * one.
	 */
	private BasicHttpResponse mLastAuthenticationResponse;
	private final ProtocolVersion mProtocolVersion;
	/**
	 * Request head waiting to be sent once the server connection opens, cleared after sending.
	 */
	private BasicHttpRequest mLastRequest;
	private String mRemoteHost;
	private int mRemotePort;
	/**
	 * Set for CONNECT requests, so onOpenSuccess replies 200 instead of replaying a request.
	 */
	private boolean mConnect;
	
	public HttpStream(ProtocolVersion protocolVersion, StreamListener listener, HttpStreamAuthentifier authentifier) {
		if (protocolVersion == null) {
			mProtocolVersion = HttpVersion.HTTP_1_1; 
		} else {
			mProtocolVersion = protocolVersion;
		}
		
		mListener = listener;
		mRequestParser = new HttpMessageParser(protocolVersion, this, null);
		mResponseParser = new HttpMessageParser(protocolVersion, null, this);
		mAuthentifier = authentifier;
	}
	
	public String getRemoteHost() {
		return mRemoteHost;
	}
	
	public int getRemotePort() {
		return mRemotePort;
	}
	
	public void onDataFromClientReceived(ByteBuffer buffer) {
		ByteBuffer response = null;
		
		// Maps failures to replies: malformed input gives 400, I/O 503, failed authentication 403
		// and anything else 500. Every error reply is followed by closing.
		try {
			mRequestParser.processData(buffer);
		} catch (ParseException e) {
			response = formatResponse(400);
		} catch (IOException e) {
			response = formatResponse(503);
		} catch (AuthenticationException e) {
			response = formatResponse(403);
		} catch (Exception e) {
			e.printStackTrace();
			response = formatResponse(500);
		}
		
		if (response != null) {
			mListener.writeDataToClient(response);
			mListener.close();
		}
	}
	
	public void onDataFromServerReceived(ByteBuffer buffer) {
		// Server-side errors close the stream without a reply.
		try {
			mResponseParser.processData(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.close();
		}
	}
	
	public void onOpenSuccess() {
		if (mConnect) {
			mListener.writeDataToClient(formatResponse(200));
		} else if (mLastRequest != null) {
			mListener.writeDataToServer(HttpMessageParser.toByteBuffer(mLastRequest));
			mLastRequest = null;
		}
	}
	
	public void onOpenFailure() {
		mListener.writeDataToClient(formatResponse(502));
		mListener.close();
	}
	
	@Override
	public boolean onRequestHeadReceived(BasicHttpRequest request) throws IOException, AuthenticationException {
		boolean waitingForHead = true;
		boolean open = true;
		
		if (mAuthentifier != null) {
			// process returns a new challenge when none is pending and null once the credentials
			// match. A mismatch throws, which onDataFromClientReceived turns into 403.
			mLastAuthenticationResponse = mAuthentifier.process(mLastAuthenticationResponse, request);
			if (mLastAuthenticationResponse != null) {
				open = false;
				// While a challenge is out the method returns true, so the parser reads the
				// client's retried head.
				mListener.writeDataToClient(HttpMessageParser.toByteBuffer(mLastAuthenticationResponse));
			}
		}
		
		if (open) {
			// The CONNECT target is host:port. The response side is switched straight to raw
			// content so server bytes pass unchanged.
			if (request.getRequestLine().getMethod().equalsIgnoreCase(Constants.CONNECT_COMMAND)) {
				mConnect = true;
				mResponseParser.forceContentDataReceived();
				waitingForHead = false;
				connectToServerWithAuthority(request.getRequestLine().getUri(), HTTP_PORT, null);
			} else {
				mConnect = false;
				// Other methods carry an absolute URI. Its authority picks the server, and the
				// head is kept for replay when the connection opens.
				String authority = Uri.parse(request.getRequestLine().getUri()).getAuthority();
				waitingForHead = false;
				connectToServerWithAuthority(authority, HTTP_PORT, request);
			}
		}
		
		return waitingForHead;
	}
	
	@Override
	public boolean onRequestContentDataReceived(ByteBuffer buffer) {
		mListener.writeDataToServer(buffer);
		return false;
	}
	
	@Override
	public boolean onResponseHeadReceived(BasicHttpResponse response) throws IOException {
		mListener.writeDataToClient(HttpMessageParser.toByteBuffer(response));
		return false;
	}
	
	@Override
	public boolean onResponseContentDataReceived(ByteBuffer buffer) throws IOException {
		mListener.writeDataToClient(buffer);
		return false;
	}
	
	protected void connectToServerWithAuthority(String authority, int defaultPort, BasicHttpRequest lastRequest) throws IOException {
		int startIndex = authority.indexOf('@') + 1;
		int endIndex = authority.lastIndexOf(':');
		if (endIndex == -1) {
			mRemoteHost = authority.substring(startIndex);
			mRemotePort = defaultPort;
		} else {
			mRemoteHost = authority.substring(startIndex, endIndex);
			mRemotePort = Integer.parseInt(authority.substring(endIndex + 1));
		}
		mListener.connectToServer(mRemoteHost, mRemotePort);
		// Stored only after connectToServer returns; onOpenSuccess reads it to send the head.
		mLastRequest = lastRequest;
	}
	
	protected StreamListener getListener() {
		return mListener;
	}
	
	/**
	 * Builds a bodiless reply with Content-Length 0 and the English reason phrase for the code.
	 */
	ByteBuffer formatResponse(int code) {
		String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(code, null);
		BasicHttpResponse response = new BasicHttpResponse(mProtocolVersion, code, reason);
		response.setHeader(Constants.EMPTY_CONTENT_LENGTH_HEADER);
		
		return HttpMessageParser.toByteBuffer(response);
	}
}
