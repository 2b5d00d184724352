package com.orange.authentication.manager;

import android.content.Context;

/**
 * Use this parameters class to request for Orange Wassup Cookie using the Monobal Implicit Authentication.
 * The user will not be prompted to enter login credentials.
 */
public class OLUssoCookieMonobalImplicitParameters extends UssoCookieParameters
{
    /**
     * Only this constructor takes a long-term flag. The public constructor always passes false.
     */
    private OLUssoCookieMonobalImplicitParameters(String userDefinedServiceName, boolean useLongTermCookie)
    {
        super(userDefinedServiceName);
        put("REUSE_LAST_IDENTITY", false);
        // Unlike the collective parameters, no collective flag is stored here.
        put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
    }

    /** Create a parameters holder for Monobal Implicit Authentication with specified USSO portal access name.
     * @param userDefinedServiceName Name of the service used for accessing Orange Wassup Cookie.
     */
    public OLUssoCookieMonobalImplicitParameters(String userDefinedServiceName)
    {
        this(userDefinedServiceName, false);
    }

    @Override
    Manager createManager(Context context)
    {
        return new UssoCookieMonobalImplicitManager(context, this);
    }

}
