package com.orange.authentication.eapsim;

import android.util.Log;

import com.orange.authentication.simcard.SimCardAuthenticationException;
import com.orange.authentication.simcard.SimCardAuthenticationManager;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract class containing EAP SIM and EAP AKA common code.
 */
abstract class AbstractEapEngine implements EapEngineInterface, Constants {
    /**
     * Only SUCCESS and FAILURE are reported as final by getEapEngineState; every waiting state is
     * reported as IN_PROGRESS.
     */
    private InternalState mState = InternalState.IN_PROGRESS;
    /**
     * Stays UNKNOWN until a peer error or a server notification records a cause.
     */
    private EapEngineError mError = EapEngineError.UNKNOWN;
    private final byte mType;
    private final String mIdentity;
    private final SimCardAuthenticationManager mSimCardAuthenticationManager;
    private final Mac mMac;
    private final MessageDigest mSha1;
    /**
     * The last response sent. A retransmitted request with the same identifier gets this same
     * buffer back; byte 1 holds that identifier.
     */
    private ByteBuffer mLastResponse;

    AbstractEapEngine(final byte type, final String identity, final Object simcard)
                                                    throws NoSuchAlgorithmException {
        if (identity == null || simcard == null) {
            throw new NullPointerException();
        }
        mType = type;
        mIdentity = identity;
        mSimCardAuthenticationManager = (SimCardAuthenticationManager) simcard;
        // Left unkeyed until computeKeys initialises it with k_aut.
        mMac = Mac.getInstance("HmacSHA1");
        // The SHA1 algorithm is only used to compute EAP keys

        mSha1 = MessageDigest.getInstance("SHA1");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ByteBuffer processEapData(final ByteBuffer data) {
        ByteBuffer response = null;
        // Any underflow or illegal limit while parsing ends in FAILURE from any state, with no
        // response.
        try {
            final byte code = data.get();
            // The length field counts the whole packet from the code byte, so using it as the
            // limit drops trailing padding. Masking keeps lengths above 32767 positive. A length
            // beyond the buffer's capacity throws IllegalArgumentException.
            final byte identifier = data.get();
            /*
             * EAP packet may be padded to four octets. However, padding must be ignored here.
             */
            ((Buffer) data).limit(data.getShort() & MAX_USHORT);

            switch (code) {
                case EAP_REQUEST:
                    // Once a result is pending or final, further requests are dropped and null is
                    // returned.
                    if (mState != InternalState.SUCCESS
                            && mState != InternalState.WAIT_FOR_SUCCESS
                            && mState != InternalState.FAILURE
                            && mState != InternalState.WAIT_FOR_FAILURE) {
                        // The match is on identifier only, and the cached buffer object itself is
                        // returned again.
                        if (mLastResponse != null && mLastResponse.get(1) == identifier) {
                            /*
                             * Last request may have been sent again by the server.
                             * Send the last response to avoid regenerating it.
                             */
                            response = mLastResponse;
                            break;
                        }
                        // Requests for another EAP method get no response. The null result also
                        // clears the cached response at the end of this branch.
                        final byte type = data.get();
                        try {
                            if (type == mType) {
                                final Request request = new Request(this, data);
                                final Response resp;
                                // Notifications are handled in any non-final phase, other subtypes
                                // only while IN_PROGRESS. A repeated challenge after the response
                                // is therefore a peer error.
                                if (request.getSubtype() == EAP_SIM_NOTIFICATION) {
                                    resp = processNotification(identifier, request);
                                } else {
                                    if (getInternalState() != InternalState.IN_PROGRESS) {
                                        throw new PeerException();
                                    }
                                    resp = processEapRequest(identifier, request);
                                }
                                if (resp != null) {
                                    response = resp.getBytes();
                                }
                            }
                        } catch (final PeerMacVerifyException e) {
                            Log.e(TAG, "Invalid AT_MAC");
                            mError = EapEngineError.PEER_ERROR_AT_MAC;
                            mState = InternalState.WAIT_FOR_FAILURE;
                            response = getClientErrorResponse(identifier, type);
                        } catch (final PeerException e) {
                            mError = EapEngineError.PEER_ERROR;
                            Log.e(TAG, "Unexpected peer error", e);
                            mState = InternalState.WAIT_FOR_FAILURE;
                            response = getClientErrorResponse(identifier, type);
                        } catch (final SimCardAuthenticationException e) {
                            Log.e(TAG, "SIM card authentication error", e);
                            mError = EapEngineError.PEER_ERROR_SIMCARD;
                            mState = InternalState.WAIT_FOR_FAILURE;
                            response = getClientErrorResponse(identifier, type);
                        }
                        // Cached even when null, so only the latest request is treated as a
                        // retransmission.
                        mLastResponse = response;
                    }
                    break;

                case EAP_SUCCESS:
                    // EAP Success counts only after a challenge response without result
                    // indication, or after a success notification; otherwise it is ignored.
                    if (mState == InternalState.WAIT_FOR_SERVER_DECISION
                                                || mState == InternalState.WAIT_FOR_SUCCESS) {
                        mState = InternalState.SUCCESS;
                    }
                    break;

                case EAP_FAILURE:
                    // EAP Failure is ignored unless an error was reported first.
                    if (mState == InternalState.WAIT_FOR_FAILURE) {
                        mState = InternalState.FAILURE;
                    }
                    break;

                default:
                    /*
                     * Peers MUST silently discard all packets other than
                     * EAP Request, Success or Failure.
                     */
                    break;
            }
        } catch (IllegalArgumentException | BufferUnderflowException e) {
            /*
             * Malformed or illegal packet => authentication failure
             */
            mState = InternalState.FAILURE;
        }
        return response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized EapEngineState getEapEngineState() {
        EapEngineState state;
        switch (mState) {
            case SUCCESS:
                state = EapEngineState.SUCCESS;
                break;
            case FAILURE:
                state = EapEngineState.FAILURE;
                break;
            default:
                state = EapEngineState.IN_PROGRESS;
                break;
        }
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized EapEngineError getEapEngineError() {
        return mError;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEapIdentity() {
        return mIdentity;
    }

    SimCardAuthenticationManager getSimCardAuthenticationManager() {
        return mSimCardAuthenticationManager;
    }

    InternalState getInternalState() {
        return mState;
    }

    /**
     * Echoes AT_RESULT_IND with a zero value. The server must then send a success notification
     * before EAP Success is accepted.
     */
    void processResultIndication(final Request request, final Response response) {
        if (request.hasAttribute(AT_RESULT_IND)) {
            response.addShort(AT_RESULT_IND, (short) 0);
            mState = InternalState.WAIT_FOR_SERVER_NOTIFICATION;
        } else {
            mState = InternalState.WAIT_FOR_SERVER_DECISION;
        }
    }

    /**
     * EAP packet processing depends on the current subtype and is implemented in this function.
     *
     * @param identifier EAP Identifier
     * @param request EAP Request
     * @return EAP Response, it may be null if EAP packet must be discarded for example.
     * @throws PeerException invalid EAP request
     * @throws SimCardAuthenticationException SIM card authentication error
     */
    abstract Response processEapRequest(final byte identifier, final Request request)
                        throws PeerException, SimCardAuthenticationException;

    Mac getMac() {
        return mMac;
    }

    MessageDigest getSha1() {
        return mSha1;
    }

    /**
     * Compute derived keys.
     *
     * @throws PeerException Internal error
     */
    void computeKeys() throws PeerException {
        /*
         * Compute mk
         */
        final byte[] mk = getSha1().digest();
        /*
         * Compute derived keys
         */
        final byte[] w = prf(mk);

        // mk is the SHA-1 of whatever the subclass fed into getSha1(), and digest() resets it for
        // the next challenge. The PRF output is 2 * 20 = 40 bytes and k_aut is bytes 16 to 31, so
        // KEY_OFFSET + KEY_SIZE must not exceed 40.
        try {
            /*
             * k_aut (16 octets following k_encr)
             */
            getMac().init(
                    new SecretKeySpec(
                            w,
                            KEY_OFFSET,
                            KEY_SIZE,
                            getMac().getAlgorithm()));
        } catch (final InvalidKeyException e) {
            // An unusable key is reported as a peer error.
            throw new PeerException();
        }
    }

    /**
     * Get client-error response packet.
     *
     * @param identifier EAP Identifier
     * @param event EAP type
     * @return client-error response packet
     */
    private ByteBuffer getClientErrorResponse(final byte identifier, final byte event) {
        // Client error code 0. A PeerException here cannot be answered in EAP, so it leaves
        // processEapData as an Error instead of setting FAILURE.
        try {
            final Response response =
                    new Response(this, identifier, event, EAP_CLIENT_ERROR);
            response.addShort(AT_CLIENT_ERROR_CODE, (short) 0);
            return response.getBytes();
        } catch (final PeerException e) {
            throw new Error("Unable to create client error response", e);
        }
    }

    /**
     * Process notification EAP request.
     *
     * @param identifier EAP Identifier
     * @param request EAP request
     * @return EAP notification response
     * @throws PeerException Invalid EAP request
     */
    private Response processNotification(final byte identifier, final Request request)
            throws PeerException {
        // Notifications are refused once a result is pending, that is in WAIT_FOR_SUCCESS or
        // WAIT_FOR_FAILURE.
        if (mState == InternalState.IN_PROGRESS
                || mState == InternalState.WAIT_FOR_SERVER_DECISION
                || mState == InternalState.WAIT_FOR_SERVER_NOTIFICATION) {
            final short notification = request.getShort(AT_NOTIFICATION);

            // P bit clear marks a notification sent after authentication, so its AT_MAC is checked
            // before anything else.
            if ((notification & AT_NOTIFICATION_P_BIT) == 0) {
                request.verifyMac(null);
            }

            // The S bit means success only after a result indication; elsewhere the value must
            // match one of the exact codes below.
            if (mState == InternalState.WAIT_FOR_SERVER_NOTIFICATION
                    && (notification & AT_NOTIFICATION_S_BIT) != 0) {
                /*
                 * Success notification after a result indication:
                 * EAP success is expected next.
                 */
                mState = InternalState.WAIT_FOR_SUCCESS;
            } else {
                // Exact match: any other code, including a success code outside
                // WAIT_FOR_SERVER_NOTIFICATION, is a peer error.
                switch (notification) {
                    case AT_NOTIFICATION_NOT_SUBSCRIBED:
                        mError = EapEngineError.SERVER_NOT_SUBSCRIBED;
                        break;
                    case AT_NOTIFICATION_TEMPORARY_DENIED:
                        mError = EapEngineError.SERVER_TEMPORARY_DENIED_ACCESS;
                        break;
                    // Bare codes: 0 is an error with P clear (after authentication), 0x4000 the
                    // same with P set (before authentication).
                    case 0:
                        mError = EapEngineError.SERVER_ERROR_AFTER_AUTHENTICATION;
                        break;
                    case AT_NOTIFICATION_P_BIT:
                        mError = EapEngineError.SERVER_ERROR_BEFORE_AUTHENTICATION;
                        break;

                    default:
                        throw new PeerException();
                }
                mState = InternalState.WAIT_FOR_FAILURE;
            }

            /*
             * NOTIFICATION EAP response
             */
            // The notification response carries no attributes, only an AT_MAC over the packet
            // after authentication (P bit clear).
            return new Response(this, identifier, mType, EAP_SIM_NOTIFICATION,
                    (notification & AT_NOTIFICATION_P_BIT) == 0);
        } else {
            throw new PeerException();
        }
    }

    /**
     * Compute a Pseudo Random Function (PRF) output to derive keys (K_encr,
     * K_aut, etc.) from MK.
     *
     * @param masterKey Key seed
     * @return pseudo random numbers
     */
    private static byte[] prf(final byte[] masterKey) {
        /*
         * master key must be copied because XKEY is updated in place.
         */
        final byte[] xkey = masterKey.clone();

        /*
         * (k_encr | k_aut)
         */
        final byte[] w = new byte[G_COUNT * HASH_SIZE];
        // w holds 2 * 20 = 40 bytes, with w_0 at offset 0 and w_1 at 20. Only the first block is
        // hashed without an XKEY update.
        int i = 0;

        sha1Block(xkey, w, i);

        /*
         * std_msk and reserved are not used.
         * Only two H functions are computed.
         */
        for (int round = 1; round < G_COUNT; round++) {
            // The carry starts at 1 to supply the +1, and bytes are summed from the last, least
            // significant one. For example, 0xff + 0x00 + 1 = 0x100 stores 0x00 and carries 1.
            // xkey must be 20 bytes, one w block, since it indexes w[i + d].
            int s = 1;
            for (int d = xkey.length - 1; d >= 0; d--) {
                /*
                 * (XKEY + w_{i-1} + 1) mod 2^{160}
                 */
                s += xkey[d] & MAX_UBYTE;
                s += w[i + d] & MAX_UBYTE;
                xkey[d] = (byte) (s & MAX_UBYTE);
                // The sum is at most 255 + 255 + 1 = 511, so the carry is 0 or 1. The final carry
                // out is dropped, which gives mod 2^160.
                s = s > MAX_UBYTE ? 1 : 0;
            }
            i += HASH_SIZE;

            /*
             * w_i = H(XKEY')
             */
            sha1Block(xkey, w, i);
        }
        return w;
    }

    /**
     * Compute the SHA-1 compression function on a zero-padded block.
     *
     * @param input Input block, padded with zeros to 512 bits
     * @param output Output 160 bit message digest
     * @param index Output index
     */
    private static void sha1Block(final byte[] input, final byte[] output, final int index) {
        // Throws if index + 20 exceeds output.length.
        final ByteBuffer out = ByteBuffer.wrap(output, index, ROUND_SIZE);

        /*
         * Initialize circular buffer
         */
        final int[] buffer = new int[80];
        int h0 = H0;
        int h1 = H1;
        int h2 = H2;
        int h3 = H3;
        int h4 = H4;

        /*
         * Initialize 16 word intermediate buffer
         */
        int i = 0;
        // Input must be a multiple of 4 bytes and at most 64 bytes; missing words are zero. No
        // SHA-1 length padding is added, so this is the bare compression function.
        final ByteBuffer in = ByteBuffer.wrap(input);
        while (in.hasRemaining()) {
            buffer[i++] = in.getInt();
        }
        while (i < 16) {
            buffer[i++] = 0;
        }
        /*
         * Expand 16 words to 80 words
         */
        while (i < 80) {
            // W[t] = rotl1(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16]).
            int w = 0;
            for (int k = 0; k < INIT_INDEX.length; k++) {
                w ^= buffer[i - INIT_INDEX[k]];
            }
            buffer[i++] = Integer.rotateLeft(w, 1);
        }
        /*
         * Main loop with four rounds
         */
        i = 0;
        // 4 rounds of 20 steps consume all 80 words, with h0..h4 as the working variables. The
        // initial chaining values are added back at the end.
        for (int round = 0; round < ROUND_COUNT; round++) {
            for (int t = 0; t < ROUND_SIZE; t++) {
                int a = buffer[i] + h4 + K[round];
                a += Integer.rotateLeft(h0, LEFT_ROTATION);
                switch (round) {
                    case 0:
                        a += ((h1 & h2) | ((~h1) & h3)); // Choice function
                        break;
                    case 1:
                        a += (h1 ^ h2 ^ h3); // Parity
                        break;
                    case 2:
                        a += ((h1 & h2) | (h1 & h3) | (h2 & h3)); // Majority function
                        break;
                    case 3:
                    default:
                        a += (h1 ^ h2 ^ h3); // Parity
                        break;
                }
                h4 = h3;
                h3 = h2;
                // LEFT_ROTATION - 3 = 2; rotating right by 2 equals rotating left by 30.
                h2 = Integer.rotateRight(h1, LEFT_ROTATION - 3);
                h1 = h0;
                h0 = a;
                i++;
            }
        }
        /*
         * Output digest
         */
        out.putInt(h0 + H0);
        out.putInt(h1 + H1);
        out.putInt(h2 + H2);
        out.putInt(h3 + H3);
        out.putInt(h4 + H4);
    }
}
