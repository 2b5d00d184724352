/*
 * Shared values for the proxy streams: protocol tokens, header and parameter names, a zero
 * Content-Length header, a prebuilt 407 status line with its English reason phrase, and patterns
 * that read RTSP port ranges from a Transport header.
 */
package com.orange.authentication.proxy.stream;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HTTP;

interface Constants {
	String TAG = "orange.proxy.stream";
	
	String CONNECT_COMMAND = "CONNECT";
	String RTSP_PORTS_HEADER = "Transport";
	String REALM_NAME = "realm";
	String NONCE_NAME = "nonce";
	String CRLF = "\r\n";
	
	Header EMPTY_CONTENT_LENGTH_HEADER = new BasicHeader(HTTP.CONTENT_LEN, "0");
	StatusLine PROXY_AUTHENTICATION_REQUIRED_STATUS_LINE = 
			new BasicStatusLine(HttpVersion.HTTP_1_1, 407,
					EnglishReasonPhraseCatalog.INSTANCE.getReason(407, null));
	/**
	 * Each pattern puts the low port of the range in group 1 and the high port in group 2, and it
	 * needs a trailing semicolon to match.
	 */
	Pattern RTSP_CLIENT_PORTS_PATTERN = Pattern.compile("client_port=(\\d+)-(\\d+);");
	Pattern RTSP_SERVER_PORTS_PATTERN = Pattern.compile("server_port=(\\d+)-(\\d+);");
}
