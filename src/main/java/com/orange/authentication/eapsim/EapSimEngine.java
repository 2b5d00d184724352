package com.orange.authentication.eapsim;

import com.orange.authentication.simcard.GsmAuthenticationResult;
import com.orange.authentication.simcard.SimCardAuthenticationException;
import com.orange.authentication.simcard.SimCardAuthenticationManager;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Implementation of the Subscriber Identity Modules (SIM) (EAP-0018) protocol.
 */
class EapSimEngine extends AbstractEapEngine {
    /**
     * Always 1. computeKeys hashes the constant bytes 0 and 1, so both must change together.
     */
    private final short mSelectedVersion;
    /**
     * One NONCE_MT per engine: it is sent in Start, hashed into MK and passed to the AT_MAC check.
     */
    private final byte[] mNonce = new byte[NONCE_SIZE];

    /**
     * The raw AT_VERSION_LIST from the last Start. It is null until then, so a Challenge before
     * Start is a peer error.
     */
    private byte[] mVersionList;

    /**
     * Check whether the current SIM card supports EAP SIM authentication.
     *
     * @param simcard SIM card
     * @return True if the EAP SIM algorithm is supported
     */
    static boolean isSupported(final Object simcard) {
        final SimCardAuthenticationManager.SimCardType type =
                ((SimCardAuthenticationManager) simcard).getSimCardType();
        // Both SIM and USIM cards are accepted.
        return type == SimCardAuthenticationManager.SimCardType.SIM
                || type == SimCardAuthenticationManager.SimCardType.USIM;
    }

    /**
     *
     * @param rootNai Beginning of the NAI
     * @param simcard SIM card authentication manager
     * @throws NoSuchAlgorithmException SHA1PRNG and SHA-1 are not available
     */
    EapSimEngine(final String rootNai, final Object simcard)
                                                            throws NoSuchAlgorithmException {
        // Same root NAI as AKA, with "1" in front.
        this("1" + rootNai, simcard, null);
    }

    /**
     * @param identity EAP identity
     * @param simcard SIM card authentication manager
     * @param nonce NONCE_MT to use, or null to generate a random one
     * @throws NoSuchAlgorithmException SHA1PRNG and SHA-1 are not available
     */
    EapSimEngine(final String identity, final Object simcard, final byte[] nonce)
                                                            throws NoSuchAlgorithmException {
        super(EAP_SIM_TYPE, identity, simcard);
        mSelectedVersion = 1;
        if (nonce == null) {
            /*
             * Random NONCE_MT.
             */
            SecureRandom.getInstance("SHA1PRNG").nextBytes(mNonce);
        } else {
            // A supplied nonce must be exactly 16 bytes. It is copied, so later changes to the
            // caller's array have no effect.
            if (nonce.length != mNonce.length) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(nonce, 0, mNonce, 0, nonce.length);
        }
    }

    @Override
    Response processEapRequest(final byte identifier, final Request request)
                                throws PeerException, SimCardAuthenticationException {
        final Response response;
        switch (request.getSubtype()) {
            case EAP_SIM_START:
                // A repeated Start replaces the stored list. The bytes are kept verbatim because
                // MK hashes them as received.
                final ByteBuffer versionList = request.getLimited(AT_VERSION_LIST);
                mVersionList = new byte[versionList.remaining()];
                versionList.get(mVersionList);

                response = new Response(this, identifier, EAP_SIM_TYPE, EAP_SIM_START);
                response.add(AT_NONCE_MT, mNonce);
                response.addShort(AT_SELECTED_VERSION, mSelectedVersion);
                response.addLimited(AT_IDENTITY, getEapIdentity().getBytes());
                break;
            case EAP_SIM_CHALLENGE:
                // Keys come first because the AT_MAC check needs k_aut; it is also given NONCE_MT.
                final byte[] nsres = computeKeys(request.get(AT_RAND));
                request.verifyMac(mNonce);
                response =
                        new Response(this, identifier, EAP_SIM_TYPE, EAP_SIM_CHALLENGE, true);
                // nsres is handed to the response as MAC data rather than sent as an attribute.
                response.setMacData(nsres);
                processResultIndication(request, response);
                break;
            default:
                throw new PeerException();
        }
        return response;
    }

    /**
     * Compute keys thanks to nrand.
     *
     * @param nrand 16 * n (n shall be 2 or 3) RAND data
     * @return RES concatenation of nsres &#40;SRES&#41;
     * @throws PeerException Internal error
     * @throws SimCardAuthenticationException SIM card authentication error
     */
    private byte[] computeKeys(final ByteBuffer nrand)
                            throws PeerException, SimCardAuthenticationException {
        if (mVersionList == null) {
            throw new PeerException();
        }
        // The RAND data must be whole 16-byte values, 2 or 3 of them. For example, 48 bytes gives
        // n = 3, with 12 bytes of SRES and 24 of Kc.
        if (nrand.remaining() % RAND_SIZE != 0) {
            throw new PeerException();
        }
        final int n = nrand.remaining() / RAND_SIZE;
        if (n < MIN_RAND || n > MAX_RAND) {
            throw new PeerException();
        }
        final byte[] rand = new byte[RAND_SIZE];
        final ByteBuffer nsres = ByteBuffer.allocate(n * SRES_SIZE);
        final ByteBuffer nkc = ByteBuffer.allocate(n * KC_SIZE);

        for (int i = 0; i < n; i++) {
            nrand.get(rand);
            final GsmAuthenticationResult r =
                    getSimCardAuthenticationManager().gsmAuthentication(rand);
            // SRES and Kc are written big-endian, in challenge order.
            nsres.putInt(r.getSres());
            nkc.putLong(r.getKc());
        }
        // MK = SHA-1(identity | n*Kc | NONCE_MT | version list | selected version); the order
        // matters.
        getSha1().update(getEapIdentity().getBytes());
        getSha1().update(nkc.array());
        getSha1().update(mNonce);
        getSha1().update(mVersionList);
        // Selected version 1, two octets
        getSha1().update((byte) 0);
        getSha1().update((byte) 1);

        computeKeys();
        return nsres.array();
    }
}
