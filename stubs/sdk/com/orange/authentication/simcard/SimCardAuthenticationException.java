package com.orange.authentication.simcard;

/**
 * Stand-in for the SIM card service's authentication failure.
 */
public class SimCardAuthenticationException extends Exception {

    public SimCardAuthenticationException(String message) {
        super(message);
    }
}
