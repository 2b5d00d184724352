package com.orange.authentication.manager;

/**
 * No network was available for the authentication.
 */
public class OLNoNetworkException extends OLStateChangedException {

	public OLNoNetworkException() {}
}
