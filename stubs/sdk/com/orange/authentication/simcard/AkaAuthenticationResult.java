/*
 * Stand-in for the SIM card service's AKA result: RES, CK and IK.
 */
package com.orange.authentication.simcard;

public class AkaAuthenticationResult {

    private final byte[] mRes;
    private final byte[] mCk;
    private final byte[] mIk;

    public AkaAuthenticationResult(byte[] res, byte[] ck, byte[] ik) {
        mRes = res;
        mCk = ck;
        mIk = ik;
    }

    public byte[] getRes() {
        return mRes;
    }

    public byte[] getCk() {
        return mCk;
    }

    public byte[] getIk() {
        return mIk;
    }
}
