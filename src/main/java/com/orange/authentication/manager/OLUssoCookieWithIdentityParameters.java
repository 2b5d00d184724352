package com.orange.authentication.manager;

import android.content.Context;

/**
 * Use this parameters class to force USSO authentication with the given identity,
 * or with the last used identity.
 */
public class OLUssoCookieWithIdentityParameters extends UssoCookieParameters
{
	/**
	 * Create a parameters holder, to force USSO authentication with the given identity and for specified user defined service.
	 * @param initialIdentity the initial identity for USSO authentication
	 * @param userDefinedServiceName The user defined service name associated with the authentication
	 */
	public OLUssoCookieWithIdentityParameters(OLAuthenticationIdentity initialIdentity, String userDefinedServiceName)
	{
		// Stores the given identity only. Last-identity reuse is not requested by this
		// constructor.
		super(userDefinedServiceName);
		put("IDENTITY", initialIdentity);
	}

	/**
	 * Create a parameters holder, to run USSO authentication reusing the last used identity, for the specified user defined service.
	 * @param userDefinedServiceName The user defined service name associated with the authentication
	 */
	public OLUssoCookieWithIdentityParameters(String userDefinedServiceName)
	{
		// No identity is stored here. The last used identity is requested instead.
		super(userDefinedServiceName);
		put("REUSE_LAST_IDENTITY", true);
	}

	@Override
	Manager createManager(Context context)
	{
		return new UssoCookieWithIdentityManager(context, this);
	}

}
