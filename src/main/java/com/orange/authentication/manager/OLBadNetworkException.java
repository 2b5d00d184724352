package com.orange.authentication.manager;

/**
 * The authentication needs another network than the current one.
 */
public class OLBadNetworkException extends OLStateChangedException {

	public OLBadNetworkException() {}
}
