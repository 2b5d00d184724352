package com.orange.authentication.eapsim;

import com.orange.authentication.simcard.AkaAuthenticationResult;
import com.orange.authentication.simcard.SimCardAuthenticationException;
import com.orange.authentication.simcard.SimCardAuthenticationManager;
import com.orange.authentication.simcard.SynchronisationFailureException;
import com.orange.authentication.simcard.UserAuthenticationRejectException;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

/**
 * Implementation of the client-side EAP-AKA (EAP-0017) protocol.
 */
class EapAkaEngine extends AbstractEapEngine {
    /**
     * Check whether the current SIM card supports EAP AKA authentication.
     * 
     * @param simcard SIM card
     * @return True if the EAP AKA algorithm is supported
     */
    static boolean isSupported(final Object simcard) {
        // Only a USIM qualifies. The argument must be a SimCardAuthenticationManager, or the cast
        // throws.
        return ((SimCardAuthenticationManager) simcard).getSimCardType()
                                == SimCardAuthenticationManager.SimCardType.USIM;
    }

    /**
     * 
     * @param rootNai Beginning of the NAI
     * @param simcard SIM card authentication manager
     * @throws NoSuchAlgorithmException SHA-1 is not available
     */
    EapAkaEngine(final String rootNai, final Object simcard)
                                                    throws NoSuchAlgorithmException {
        // The AKA identity starts with "0", while EapSimEngine uses "1" for the same root NAI.
        super(EAP_AKA_TYPE, "0" + rootNai, simcard);
    }

    @Override
    Response processEapRequest(final byte identifier, final Request request)
                    throws PeerException, SimCardAuthenticationException {
        Response response;
        switch (request.getSubtype()) {
            case EAP_AKA_CHALLENGE:
                try {
                    // Keys come first because the AT_MAC check needs k_aut, which computeKeys
                    // derives from this challenge's IK and CK.
                    final byte[] res =
                        computeKeys(request.get(AT_RAND), request.get(AT_AUTN));
                    request.verifyMac(null);
                    response =
                        new Response(this, identifier, EAP_AKA_TYPE, EAP_AKA_CHALLENGE, true);
                    response.addLimited(AT_RES, res);
                    processResultIndication(request, response);
                } catch (final UserAuthenticationRejectException e) {
                    response =
                        new Response(this, identifier, EAP_AKA_TYPE, EAP_AKA_REJECT);
                } catch (final SynchronisationFailureException e) {
                    response =
                        new Response(this, identifier, EAP_AKA_TYPE, EAP_AKA_SYNC_FAILURE);
                    // AUTS must be exactly 14 octets; otherwise the exchange ends in a peer error.
                    if (e.getAuts() == null || e.getAuts().length != AUTS_SIZE) {
                        throw new PeerException();
                    }
                    response.addRaw(AT_AUTS, e.getAuts());
                }
                break;
            case EAP_AKA_IDENTITY:
                response =
                    new Response(this, identifier, EAP_AKA_TYPE, EAP_AKA_IDENTITY);
                // Always answers with the full identity, whichever identity attribute was
                // requested.
                response.addLimited(AT_IDENTITY, getEapIdentity().getBytes());
                break;
            default:
                throw new PeerException();
        }
        return response;
    }

    /**
     * Compute keys thanks to rand and autn.
     * 
     * @param rand RAND of authentication challenge
     * @param autn AUTN of authentication challenge
     * @return RES response
     * @throws PeerException Internal error
     * @throws SimCardAuthenticationException SIM card authentication error
     */
    private byte[] computeKeys(final ByteBuffer rand, final ByteBuffer autn)
                    throws PeerException, SimCardAuthenticationException {
        final byte[] randBytes = new byte[rand.remaining()];
        final byte[] autnBytes = new byte[autn.remaining()];
        rand.get(randBytes);
        autn.get(autnBytes);
        final AkaAuthenticationResult r =
            getSimCardAuthenticationManager().akaAuthentication(randBytes, autnBytes);

        // MK = SHA-1(identity | IK | CK); the order of these updates is part of the key.
        getSha1().update(getEapIdentity().getBytes());
        getSha1().update(r.getIk());
        getSha1().update(r.getCk());

        computeKeys();
        return r.getRes();
    }
}
