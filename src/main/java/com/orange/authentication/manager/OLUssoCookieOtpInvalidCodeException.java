package com.orange.authentication.manager;

/**
 * Exception thrown when the otp code is invalid.
 */
public class OLUssoCookieOtpInvalidCodeException extends OLStateChangedException
{
	public OLUssoCookieOtpInvalidCodeException()
	{
		super();
	}
	
	/**
	 * The reason passes unchanged to the superclass constructor.
	 */
	public OLUssoCookieOtpInvalidCodeException(String reason)
	{
		super(reason);
	}
}
