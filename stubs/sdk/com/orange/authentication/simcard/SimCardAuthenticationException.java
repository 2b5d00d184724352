/*
 * Stand-in for the SIM card service's authentication failure.
 */
package com.orange.authentication.simcard;

public class SimCardAuthenticationException extends Exception {

    public SimCardAuthenticationException(String message) {
        super(message);
    }
}
