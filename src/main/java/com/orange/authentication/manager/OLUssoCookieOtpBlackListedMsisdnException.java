package com.orange.authentication.manager;

/**
 * Exception thrown when the otp msisdn is black listed.
 */
public class OLUssoCookieOtpBlackListedMsisdnException extends OLStateChangedException
{
	public OLUssoCookieOtpBlackListedMsisdnException()
	{
		super();
	}
	
	/**
	 * The reason passes unchanged to the superclass constructor.
	 */
	public OLUssoCookieOtpBlackListedMsisdnException(String reason)
	{
		super(reason);
	}
}
