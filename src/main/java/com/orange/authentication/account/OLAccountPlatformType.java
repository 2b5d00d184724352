/*
 * Chooses the base URI for requests unless a system property overrides it.
 */
package com.orange.authentication.account;

public enum OLAccountPlatformType {

	PROD_PLATFORM,

	PREPROD_PLATFORM,

	INTEG_PLATFORM

}
