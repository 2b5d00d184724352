package com.orange.authentication.manager;

/**
 * Exception thrown when the otp msisdn is invalid.
 */
public class OLUssoCookieOtpInvalidMsisdnException extends OLStateChangedException
{
	public OLUssoCookieOtpInvalidMsisdnException()
	{
		super();
	}
	
	/**
	 * The reason passes unchanged to the superclass constructor.
	 */
	public OLUssoCookieOtpInvalidMsisdnException(String reason)
	{
		super(reason);
	}
}
