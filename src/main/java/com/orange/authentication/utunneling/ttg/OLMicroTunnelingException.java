/*
 * Exception for setup, open and authentication failures, built from a message or a cause.
 */
package com.orange.authentication.utunneling.ttg;

public class OLMicroTunnelingException extends Exception {

    public OLMicroTunnelingException(String message) {
        super(message);
    }

    public OLMicroTunnelingException(Throwable t) {
        super(t);
    }
}
