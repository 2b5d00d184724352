/*
 * Base failure reported to listeners, with server error text or a cause message.
 */
package com.orange.authentication.account;

public class OLAccountException extends Exception {

	public OLAccountException() {
	}

	public OLAccountException(String detailMessage) {
		super(detailMessage);
	}
}
