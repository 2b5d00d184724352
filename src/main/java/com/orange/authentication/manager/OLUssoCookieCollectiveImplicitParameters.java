package com.orange.authentication.manager;

import android.content.Context;

/**
 * Use this parameters class to request for Orange Wassup Cookie using the Wifi Implicit Authentication (or Collective Implicit Authentication).
 * The user will not be prompted to enter any credentials; the authentication only runs over a Wifi connection.
 */
public class OLUssoCookieCollectiveImplicitParameters extends UssoCookieParameters
{
    /**
     * Only this constructor takes a long-term flag. The public constructor always passes false, so
     * the flag cannot be set from outside.
     */
    private OLUssoCookieCollectiveImplicitParameters(String userDefinedServiceName, boolean useLongTermCookie)
    {
        super(userDefinedServiceName);
        put("REUSE_LAST_IDENTITY", false);
        put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
        // Marks the request as collective. The Monobal parameters set the same keys except this
        // one.
        put("PARAMETER_IS_COLLECTIVE", true);
    }

    /** Create a parameters holder for Collective Implicit Authentication associated with the specified service name.
     * @param userDefinedServiceName Name of the service used for accessing Orange Wassup Cookie.
     */
    public OLUssoCookieCollectiveImplicitParameters(String userDefinedServiceName)
    {
        this(userDefinedServiceName, false);
    }

    @Override
    Manager createManager(Context context)
    {
        return new UssoCookieCollectiveImplicitManager(context, this);
    }

}
