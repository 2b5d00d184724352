package com.orange.authentication.manager;

/**
 * How an identity was obtained; stored with it.
 */
public enum OLIdentityOrigin {
	LOGIN_PASSWORD,
	OTP,
	MOBILE_IMPLICIT,
	COLLECTIVE_IMPLICIT,
	MONOBAL_IMPLICIT
}
