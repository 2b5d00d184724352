package com.orange.authentication.manager;

/**
 * The operator (MCO) an authentication is made for.
 */
public enum OLUssoMCO {
	OFR,
	MSTAR
}
