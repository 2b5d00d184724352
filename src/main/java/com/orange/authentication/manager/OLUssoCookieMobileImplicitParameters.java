package com.orange.authentication.manager;

import android.content.Context;

/**
 * Use this parameters class to request for Orange Wassup Cookie using the mobile Implicit Authentication.
 * The user will not be prompted to enter login credentials.
 */
public class OLUssoCookieMobileImplicitParameters extends UssoCookieParameters
{

    /** Create a parameters holder for mobile Implicit Authentication on Wassup Cookie with specified USSO portal access name.
     * @param useMicrotunneling set to <code>true</code> for configuring using of micro tunneling during mobile Implicit Authentication.
     * @param userDefinedServiceName Name of the service used for accessing Orange Wassup Cookie.
     */
    public OLUssoCookieMobileImplicitParameters(boolean useMicrotunneling, String userDefinedServiceName)
    {
        // Reuse of the last identity is switched off, so this authentication runs on its own.
        super(userDefinedServiceName);
        put("REUSE_LAST_IDENTITY", false);
        // Micro tunneling is taken from the caller only. Nothing else in these parameters depends
        // on it.
        put("USE_MICRO_TUNNELING", useMicrotunneling);
    }

    @Override
    Manager createManager(Context context)
    {
        return new UssoCookieMobileImplicitManager(context, this);
    }

}
