/*
 * Receives every state change with its captcha payload and any error.
 */
package com.orange.authentication.account;

public interface OLAccountListener {

	public void stateChanged(OLAccountState state, Object data, OLAccountException error);

}
