package com.orange.authentication.eapsim;

/**
 * MAC verification error exception type.
 */
class PeerMacVerifyException extends PeerException {
    /**
     * Subclass of PeerException; processEapData records PEER_ERROR_AT_MAC for it instead.
     */
    public PeerMacVerifyException() {
    }
}
