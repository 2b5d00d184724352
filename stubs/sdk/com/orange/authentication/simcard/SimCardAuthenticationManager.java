/*
 * Stand-in for the operator ROM's SIM card authentication service (system service
 * "com.orange.authentication.simcard"), which stock devices and Robolectric lack. It behaves like
 * a test SIM holding a subscriber key K, and answers challenges with this deterministic test
 * algorithm, where f(label, data) = HMAC-SHA-256(K, label | data):
 * <ul>
 * <li>GSM: h = f(1, RAND); SRES = h[0..3], Kc = h[4..11] (both big-endian).</li>
 * <li>AKA: AUTN = (SQN xor AK) | AMF | MAC-A, with AK = f(5, RAND)[0..5] and
 * MAC-A = f(2, RAND | SQN | AMF)[0..7]. A wrong MAC-A rejects the challenge; an SQN not above the
 * highest accepted one fails synchronisation with AUTS = (SQN_MS xor AK*) | MAC-S, where
 * AK* = f(7, RAND)[0..5] and MAC-S = f(6, RAND | SQN_MS | 0000)[0..7]. Otherwise
 * RES = f(3, RAND)[0..7], CK = f(4, RAND)[0..15] and IK = f(4, RAND)[16..31].</li>
 * </ul>
 * A test registers an instance under the service name with the key it wants the SIM to hold.
 */
package com.orange.authentication.simcard;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SimCardAuthenticationManager {

    public enum SimCardType {
        SIM, USIM
    }

    private static final int SQN_SIZE = 6;
    private static final int AMF_SIZE = 2;
    private static final int MAC_SIZE = 8;

    private final SimCardType mType;
    private final byte[] mKey;
    private long mHighestSqn = -1;

    public SimCardAuthenticationManager(SimCardType type, byte[] key) {
        mType = type;
        mKey = key.clone();
    }

    public SimCardType getSimCardType() {
        return mType;
    }

    public GsmAuthenticationResult gsmAuthentication(byte[] rand) throws SimCardAuthenticationException {
        if (rand == null || rand.length != 16) {
            throw new SimCardAuthenticationException("GSM authentication refused");
        }
        ByteBuffer h = ByteBuffer.wrap(f(1, rand));
        return new GsmAuthenticationResult(h.getInt(), h.getLong());
    }

    public synchronized AkaAuthenticationResult akaAuthentication(byte[] rand, byte[] autn)
            throws SimCardAuthenticationException {
        if (mType != SimCardType.USIM || rand == null || rand.length != 16 || autn == null || autn.length != 16) {
            throw new SimCardAuthenticationException("AKA authentication refused");
        }
        byte[] ak = f(5, rand);
        byte[] sqn = new byte[SQN_SIZE];
        for (int i = 0; i < SQN_SIZE; i++) {
            sqn[i] = (byte) (autn[i] ^ ak[i]);
        }
        byte[] amf = Arrays.copyOfRange(autn, SQN_SIZE, SQN_SIZE + AMF_SIZE);
        byte[] mac = Arrays.copyOfRange(autn, SQN_SIZE + AMF_SIZE, autn.length);
        if (!Arrays.equals(mac, Arrays.copyOf(f(2, rand, sqn, amf), MAC_SIZE))) {
            throw new UserAuthenticationRejectException();
        }
        long sqnValue = 0;
        for (byte b : sqn) {
            sqnValue = (sqnValue << 8) | (b & 0xFF);
        }
        if (sqnValue <= mHighestSqn) {
            byte[] sqnMs = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(mHighestSqn).array(), 8 - SQN_SIZE, 8);
            byte[] akStar = f(7, rand);
            byte[] auts = new byte[SQN_SIZE + MAC_SIZE];
            for (int i = 0; i < SQN_SIZE; i++) {
                auts[i] = (byte) (sqnMs[i] ^ akStar[i]);
            }
            System.arraycopy(f(6, rand, sqnMs, new byte[AMF_SIZE]), 0, auts, SQN_SIZE, MAC_SIZE);
            throw new SynchronisationFailureException(auts);
        }
        mHighestSqn = sqnValue;
        byte[] keys = f(4, rand);
        return new AkaAuthenticationResult(Arrays.copyOf(f(3, rand), 8),
                Arrays.copyOfRange(keys, 0, 16), Arrays.copyOfRange(keys, 16, 32));
    }

    private byte[] f(int label, byte[]... data) throws SimCardAuthenticationException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
            mac.update((byte) label);
            for (byte[] part : data) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new SimCardAuthenticationException(e.toString());
        }
    }
}
