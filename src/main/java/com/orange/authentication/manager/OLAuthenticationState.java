package com.orange.authentication.manager;

/**
 * States of an authentication manager, as reported to {@link OLAuthenticationListener}s.
 */
public enum OLAuthenticationState {
	UNINITIALIZED,
	AUTHENTICATING,
	WAIT_FOR_OTP,
	READY,
	FAILURE
}
