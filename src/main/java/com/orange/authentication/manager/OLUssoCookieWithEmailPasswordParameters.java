package com.orange.authentication.manager;

/**
 * Use this parameters class to request for Orange Wassup Cookie by passing <em>ID mail</em> and associate password.
 * <p><b>Note:</b> Orange Wassup Cookie can be forced to use Long Term Cookie setting {@code invokeWithLongTermCookie} parameter to {@code true}.</p>
 * <p><b>Important:</b> The login password and email should <b>never</b> be saved in the application. A service name is a mandatory parameter.</p>
 */
public final class OLUssoCookieWithEmailPasswordParameters extends OLUssoCookieWithLoginPasswordParameters
{
	public OLUssoCookieWithEmailPasswordParameters(String userGivenEmail, String userGivenPassword, boolean invokeWithLongTermCookie, String userDefinedServiceName) throws IllegalArgumentException
	{
		super("wt-email", userGivenEmail, userGivenPassword, invokeWithLongTermCookie, userDefinedServiceName); //$NON-NLS-1$
		// Runs after super(), so an empty password or service name is reported before a bad email
		// format.
		if (!OLAuthenticationTools.isEmail(userGivenEmail)) throw new IllegalArgumentException("mail format error"); //$NON-NLS-1$
	}

}
