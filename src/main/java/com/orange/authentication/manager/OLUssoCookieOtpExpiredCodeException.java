package com.orange.authentication.manager;

/**
 * Exception thrown when the otp code is expired.
 */
public class OLUssoCookieOtpExpiredCodeException extends OLStateChangedException
{
	public OLUssoCookieOtpExpiredCodeException()
	{
		super();
	}
	
	/**
	 * The reason passes unchanged to the superclass constructor.
	 */
	public OLUssoCookieOtpExpiredCodeException(String reason)
	{
		super(reason);
	}
}
