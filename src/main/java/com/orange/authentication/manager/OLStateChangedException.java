/*
 * Checked exception passed to listeners with a failure state; Manager wraps any other throwable
 * from authentication in one.
 */
package com.orange.authentication.manager;

public class OLStateChangedException extends Exception {

    public OLStateChangedException() {}

    public OLStateChangedException(String message) {
        super(message);
    }

    public OLStateChangedException(String message, Throwable cause) {
        super(message, cause);
    }

    public OLStateChangedException(Throwable cause) {
        super(cause);
    }
}
