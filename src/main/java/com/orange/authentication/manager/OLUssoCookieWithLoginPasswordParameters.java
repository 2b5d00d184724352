package com.orange.authentication.manager;

import android.content.Context;
import android.text.TextUtils;

/**
 * Use this parameters class to request for Orange Wassup Cookie by providing valid login credentials.
 * <p><b>Note:</b> Orange Wassup Cookie can be forced to get long term expiration data by setting the {@code isLongTerm} parameter to true.</p>
 * <p><b>Important:</b> The login credentials should <b>never</b> be saved in the application.
 * The password and the user defined service name must not be empty.</p>
 */
abstract class OLUssoCookieWithLoginPasswordParameters extends UssoCookieParameters
{

    OLUssoCookieWithLoginPasswordParameters(String loginType, String loginValue, String password, boolean isLongTerm, String userDefinedServiceName)
    {
        super(userDefinedServiceName);
        // These checks run after super() has already taken the service name. The login value is
        // not checked here, so subclasses validate its format afterwards.
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("Password error"); //$NON-NLS-1$
        if (TextUtils.isEmpty(userDefinedServiceName)) throw new IllegalArgumentException("Service name error"); //$NON-NLS-1$
        put("PARAMETER_LOGIN_TYPE", loginType);
        put("PARAMETER_LOGIN_VALUE", loginValue);
        // The password is kept in the parameter map for the manager to use.
        put("PARAMETER_PASSWORD", password);
        put("PARAMETER_USE_LONGTERM_COOKIE", isLongTerm);
    }

    @Override
    Manager createManager(Context context)
    {
        return new UssoCookieLoginManager(context, this);
    }

}
