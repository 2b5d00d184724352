package com.orange.authentication.eapsim;

/**
 * Peer error exception type.
 */
class PeerException extends Exception {
    /**
     * Checked peer failure; processEapData answers it with a client-error packet.
     */
    public PeerException() {
    }
}
