/*
 * Callbacks a request parser calls for a parsed head and for body bytes; each result says whether
 * the parser goes back to waiting for a head.
 */
package com.orange.authentication.proxy.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.message.BasicHttpRequest;

public interface HttpRequestListener {
	boolean onRequestHeadReceived(BasicHttpRequest request) throws IOException, AuthenticationException;
	boolean onRequestContentDataReceived(ByteBuffer buffer) throws IOException;
}
