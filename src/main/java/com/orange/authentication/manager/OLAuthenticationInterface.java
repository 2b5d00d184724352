package com.orange.authentication.manager;

/**
 * What {@link OLAuthenticationManager} and every manager offer.
 */
public interface OLAuthenticationInterface {

	OLAuthenticationState getState();

	boolean setOtp(String text);

	OLAuthenticationIdentity getCurrentIdentity();

	boolean setPlatform(OLUssoPlatformType type);

	boolean setMCO(OLUssoMCO type);

	void shutdown();
}
