/*
 * Stand-in for the SIM card service's AKA synchronisation failure, carrying the 14-byte AUTS.
 */
package com.orange.authentication.simcard;

public class SynchronisationFailureException extends SimCardAuthenticationException {

    private final byte[] mAuts;

    public SynchronisationFailureException(byte[] auts) {
        super("AKA synchronisation failure");
        mAuts = auts;
    }

    public byte[] getAuts() {
        return mAuts;
    }
}
