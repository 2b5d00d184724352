/*
 * Stand-in for the SIM card service's GSM (A3/A8) result: SRES and Kc.
 */
package com.orange.authentication.simcard;

public class GsmAuthenticationResult {

    private final int mSres;
    private final long mKc;

    public GsmAuthenticationResult(int sres, long kc) {
        mSres = sres;
        mKc = kc;
    }

    public int getSres() {
        return mSres;
    }

    public long getKc() {
        return mKc;
    }
}
