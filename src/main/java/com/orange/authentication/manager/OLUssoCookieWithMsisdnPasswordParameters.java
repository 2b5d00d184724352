package com.orange.authentication.manager;

/**
 * Use this parameters class to request for Orange Wassup Cookie by providing mobile number (<em>MSISDN</em>) and password as credentials.
 * <p><b>Note:</b> Orange Wassup Cookie can be forced to get long term value by setting up {@code isLongTerm} parameter to {@code true}.</p>
 * <p><b>Important:</b> For security reason the login credentials must <b>never</b> be saved in the application.</p>
 */
public final class OLUssoCookieWithMsisdnPasswordParameters extends OLUssoCookieWithLoginPasswordParameters
{
    /**
     * Create a parameters to be used for requesting USSO Wassup Cookie.
     * @param userGivenMsisdn User provided mobile number.
     * @param userGivenPassword User provided password.
     * @param isLongTerm when set to {@code true}, a long term Orange Wassup Cookie is requested.
     * @param userDefinedServiceName User defined service name used for accessing Wassup Cookie.
     * @throws IllegalArgumentException set in case of wrong MSISDN format, empty password or missing {@code userDefinedServiceName}.
     */
    public OLUssoCookieWithMsisdnPasswordParameters(String userGivenMsisdn, String userGivenPassword, boolean isLongTerm, String userDefinedServiceName) throws IllegalArgumentException
    {
        // The login type "wt-msisdn" tells the shared login flow which kind of value it receives.
        // Password and service name are checked inside super() first. The MSISDN format is
        // therefore checked last, and its IllegalArgumentException appears only when the other two
        // are valid.
        super("wt-msisdn", userGivenMsisdn, userGivenPassword, isLongTerm, userDefinedServiceName); //$NON-NLS-1$
        if (!OLAuthenticationTools.isMsisdn(userGivenMsisdn)) throw new IllegalArgumentException("MSISDN format error"); //$NON-NLS-1$
    }

}
