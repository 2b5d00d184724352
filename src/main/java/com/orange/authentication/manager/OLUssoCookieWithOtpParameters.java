/*
 * Holds the inputs for OTP-based USSO authentication and hands them to UssoCookieOtpManager
 * through createManager; the MSISDN and shared key are validated and stored at construction, while
 * the OTP code arrives later through setOtp.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.text.TextUtils;

public class OLUssoCookieWithOtpParameters extends UssoCookieParameters
{

	public OLUssoCookieWithOtpParameters(String msisdn, String sharedKey, String userDefinedServiceName) throws IllegalArgumentException
	{
		super(userDefinedServiceName);
		if (!OLAuthenticationTools.isMsisdn(msisdn)) throw new IllegalArgumentException("MSISDN format error"); //$NON-NLS-1$
		if (TextUtils.isEmpty(sharedKey)) throw new IllegalArgumentException("shared key error"); //$NON-NLS-1$
		put("PARAMETER_MSISDN", msisdn);
		put("PARAMETER_SHARED_KEY", sharedKey);
		// The OTP slot starts null; setOtp rejects an empty code before replacing it.
		put("PARAMETER_OTP", null);
	}

	@Override
	Manager createManager(Context context)
	{
	    return new UssoCookieOtpManager(context, this);
	}

	void setOtp(String otpCode)
	{
	    if (TextUtils.isEmpty(otpCode)) throw new IllegalArgumentException("otp error"); //$NON-NLS-1$
		put("PARAMETER_OTP", otpCode);
	}
	
}
