package com.orange.authentication.manager;

/**
 * Exception signalling a failure related to micro tunneling.
 */
public class OLUssoCookieMicroTunnelingException extends OLStateChangedException
{
    /**
     * The reason and cause pass unchanged to the superclass constructor.
     */
    public OLUssoCookieMicroTunnelingException(String reason, Throwable e)
    {
        super(reason, e);
    }
}
