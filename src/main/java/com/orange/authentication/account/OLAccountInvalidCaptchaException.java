/*
 * Signals a rejected captcha answer and carries the server's error text.
 */
package com.orange.authentication.account;

public class OLAccountInvalidCaptchaException extends OLAccountException {

	OLAccountInvalidCaptchaException(String detailMessage) {
		super(detailMessage);
	}
}
