/*
 * Response-side counterpart of the request callbacks; returning true sends the parser back to
 * reading a new head.
 */
package com.orange.authentication.proxy.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.message.BasicHttpResponse;

public interface HttpResponseListener {
	boolean onResponseHeadReceived(BasicHttpResponse response) throws IOException;
	boolean onResponseContentDataReceived(ByteBuffer buffer) throws IOException;

}
