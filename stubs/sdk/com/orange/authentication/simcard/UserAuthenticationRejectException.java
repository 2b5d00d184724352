/*
 * Stand-in for the SIM card service's AKA rejection of a network it cannot authenticate (AUTN).
 */
package com.orange.authentication.simcard;

public class UserAuthenticationRejectException extends SimCardAuthenticationException {

    public UserAuthenticationRejectException() {
        super("AKA authentication rejected");
    }
}
