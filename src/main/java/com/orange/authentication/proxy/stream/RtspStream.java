/*
 * RTSP variant of the proxy stream: it parses RTSP/1.0, uses no HTTP authentication, and admits
 * only URIs previously registered with the RtspStreamAuthentifier. The first request head opens
 * the connection and every later one is forwarded, with the request side staying in head mode. In
 * response heads, the Transport server ports are replaced by local UDP relay ports from the
 * listener. A response with a body is held until the body is complete, then rewritten by the
 * authentifier and sent with a corrected Content-Length.
 */
package com.orange.authentication.proxy.stream;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HTTP;

public class RtspStream extends HttpStream {
	public static final int RTSP_PORT = 554;
	
	private final RtspStreamAuthentifier mAuthentifier;
	/**
	 * Response head held while its body is still arriving.
	 */
	private BasicHttpResponse mLastResponse;
	/**
	 * Body length of the held response, from Content-Length, or 0 when the header is absent.
	 */
	private int mContentLength;
	
	public RtspStream(StreamListener listener, RtspStreamAuthentifier authentifier) {
		super(new ProtocolVersion("RTSP", 1, 0), listener, null);
		mAuthentifier = authentifier;
	}
	
	@Override
	public boolean onRequestHeadReceived(BasicHttpRequest request) throws IOException, AuthenticationException {
		// The first request picks the server. Its URI must carry a key registered by translateUri,
		// and that key is used up here; an unknown key ends as a 403 through
		// AuthenticationException.
		if (getRemoteHost() == null) {
			String authority = mAuthentifier.getAuthority(request.getRequestLine().getUri());
			if (authority == null) {
				throw new AuthenticationException(); // No permission.
			}
			connectToServerWithAuthority(authority, RTSP_PORT, request);
		} else {
			getListener().writeDataToServer(HttpMessageParser.toByteBuffer(request));
		}
		// Returning true keeps the request side in head mode, so each later request is parsed and
		// re-sent as a head.
		return true;
	}
	
	@Override
	public boolean onResponseHeadReceived(BasicHttpResponse response) throws IOException {
		boolean result = true;
		
		// Creates proxy for UDP data.
		Header rtspTransports = response.getFirstHeader(Constants.RTSP_PORTS_HEADER);
		if (rtspTransports != null) {
			String rtspTransportsValue = rtspTransports.getValue();
			
			Matcher clientPortsMatcher = Constants.RTSP_CLIENT_PORTS_PATTERN.matcher(rtspTransportsValue);
			Matcher serverPortsMatcher = Constants.RTSP_SERVER_PORTS_PATTERN.matcher(rtspTransportsValue);
			
			// Only the server_port numbers are rewritten, each replaced by the relay port
			// createUdpProxy returns for the matching client and server ports. E.g.
			// 'client_port=5000-5001;server_port=6970-6971;' keeps its client part, and the server
			// ports become the two relay ports.
			if (clientPortsMatcher.find() && serverPortsMatcher.find()) {
				String replace = rtspTransportsValue.substring(0, serverPortsMatcher.start(1)) + getListener().createUdpProxy(Integer.parseInt(clientPortsMatcher.group(1)), getRemoteHost(), Integer.parseInt(serverPortsMatcher.group(1))) +
						rtspTransportsValue.substring(serverPortsMatcher.end(1), serverPortsMatcher.start(2)) + getListener().createUdpProxy(Integer.parseInt(clientPortsMatcher.group(2)), getRemoteHost(), Integer.parseInt(serverPortsMatcher.group(2))) +
						rtspTransportsValue.substring(serverPortsMatcher.end(2));

				response.setHeader(Constants.RTSP_PORTS_HEADER, replace);
			}
		}
		
		// Keep response when content.
		Header contentLengthHeader = response.getFirstHeader(HTTP.CONTENT_LEN);
		if (contentLengthHeader != null) {
			mContentLength = Integer.parseInt(contentLengthHeader.getValue());
		} else {
			mContentLength = 0;
		}
		
		// With a body, the head is kept and false is returned so the parser delivers the body as
		// content.
		if (mContentLength > 0) {
			mLastResponse = response;
			result = false;
		} else {
			getListener().writeDataToClient(HttpMessageParser.toByteBuffer(response));
		}
		
		return result;
	}
	
	@Override
	public boolean onResponseContentDataReceived(ByteBuffer buffer) throws IOException {
		// Until the whole body is present it returns false and the bytes stay buffered. Once the
		// body is read, true returns the parser to head parsing for any bytes after it.
		boolean result = buffer.remaining() >= mContentLength;
		
		if (result) {
			// Translates RTSP uri in SDP response.
			String sdp = new String(buffer.array(), buffer.arrayOffset() + buffer.position(), mContentLength);
			((Buffer) buffer).position(buffer.position() + mContentLength);
			// The body is decoded and re-encoded with the default charset, and Content-Length is
			// recomputed from the new byte count.
			byte[] sdpBytes = mAuthentifier.translateSdp(sdp).getBytes();
			mLastResponse.setHeader(HTTP.CONTENT_LEN, Integer.toString(sdpBytes.length));
			
			// Sends response header + body.
			getListener().writeDataToClient(HttpMessageParser.toByteBuffer(mLastResponse)); 
			mLastResponse = null;
			getListener().writeDataToClient(ByteBuffer.wrap(sdpBytes));
		}
		
		return result;
	}
}
