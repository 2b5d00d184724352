package com.orange.authentication.manager;

/**
 * Enumeration of the various USSO identity types.
 */
public enum OLUssoIdentityType
{
	/* NSRU identity */
	NSRU,
	/* Internet identity */
	INTERNET,
	/* Mobile identity */
	MOBILE,
	/* Merged identity */
	MERGED,
	/* Used internally to reflect any unsupported identity type */
	UNKNOWN_USER_TYPE;
}
