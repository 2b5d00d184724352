/*
 * Holds one web-service call's outcome: the method name, status code, raw body, error and
 * acknowledgement text, and the parsed model. parseStringResponse turns the raw body into a
 * Response through the shared parser and rewrites the status to say whether data came from the
 * network or cache and whether parsing worked, so the method and body must be set before it runs.
 */
package com.orange.eden.net;

import com.orange.eden.EdenStatus;
import com.orange.eden.data.model.Response;
import com.orange.eden.data.parser.ParserProvider;
import com.orange.eden.util.MyLog;

/**
 * Network response based on response to ws call
 */
public class NetworkResponse {

	private static final String TAG = NetworkResponse.class.getName();

	protected String method = null;

	private int status;
	private long timestamp;

	protected Response edenResponse = null;
	private StringBuffer stringResponse = null;
	private StringBuffer errorMessage = null;
	private StringBuffer ackMessage = null;
	private String lastModified = null;
	private String url = null;

	protected String getMethod() {
		return method;
	}

	protected void setMethod(String method) {
		this.method = method;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected int getStatus() {
		return status;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	protected long getTimestamp() {
		return timestamp;
	}

	protected void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/*******************************************************************************************************************
	 * parse the server response into logical objects according the the called
	 * method and update the status accordingly
	 ******************************************************************************************************************/
	protected void parseStringResponse() {
		MyLog.d(TAG, "parseStringResponse on method " + method + " ...");
		if (stringResponse == null) {
			MyLog.d(TAG, "string response is null");
			// No body: a network failure becomes "no network, cache empty", and an OK or
			// not-modified status becomes "no cache"; any other status is kept.
			if (status == EdenStatus.STATUS_ERROR_NO_NETWORK) {
				setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_EMPTY);
			} else if (status == EdenStatus.STATUS_OK || status == EdenStatus.STATUS_OK_NOT_MODIFIED) {
				setStatus(EdenStatus.STATUS_ERROR_NO_CACHE);
			}
		}

		else {
			MyLog.d(TAG, "string response is = " + stringResponse);
			// The incoming status is saved because the status is reset to OK before parsing, and
			// the failure status depends on whether the body was read without network.
			int previousStatus = status;
			setStatus(EdenStatus.STATUS_OK);
			Response edenResponse = ParserProvider.getParser().parse(getStringResponse(), method);

			if (edenResponse == null) {
				MyLog.d(TAG, "Parsed response is null");
				// Example: status NO_NETWORK with a cached body that fails to parse ends as
				// NO_NETWORK_CACHE_ERROR, while the same failure after a normal call ends as
				// ERROR_PARSING; a failed parse leaves any earlier parsed response in place.
				if (previousStatus == EdenStatus.STATUS_ERROR_NO_NETWORK) {
					setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_ERROR);
				} else {
					setStatus(EdenStatus.STATUS_ERROR_PARSING);
				}
			} else {
				setEdenResponse(edenResponse);
			}
			MyLog.d(TAG, "Ended parse with status" + getStatus());
		}
	}

	protected Response getEdenResponse() {
		return edenResponse;
	}

	protected void setEdenResponse(Response edenResponse) {
		this.edenResponse = edenResponse;
	}

	protected String getStringResponse() {
		// Returns a fresh String copy of the buffer, or null when no body was set; the error and
		// acknowledgement getters below work the same way.
		return stringResponse != null ? (new String(stringResponse.toString().toCharArray())) : null;
	}

	protected void setStringResponse(StringBuffer stringResponse) {
		this.stringResponse = stringResponse;
	}

	protected String getErrorMessage() {
		return errorMessage != null ? (new String(errorMessage.toString().toCharArray())) : null;
	}

	protected void setErrorMessage(StringBuffer errorMessage) {
		this.errorMessage = errorMessage;
	}

	protected String getAckMessage() {
		return ackMessage != null ? (new String(ackMessage.toString().toCharArray())) : null;
	}

	protected void setAckMessage(StringBuffer ackMessage) {
		this.ackMessage = ackMessage;
	}

	protected String getLastModified() {
		return lastModified;
	}

	protected void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
