package com.orange.authentication.eapsim;

/**
 * List of possible EAP engine errors.
 */
public enum EapEngineError {
    /**
     * Unknown error.
     */
    UNKNOWN,
    /**
     * EAP engine internal error.
     */
    PEER_ERROR,
    /**
     * EAP engine AT_MAC
     */
    PEER_ERROR_AT_MAC,
    /**
     * SIM card authentication error
     */
    PEER_ERROR_SIMCARD,
    /**
     * EAP server internal error before authentication
     */
    SERVER_ERROR_BEFORE_AUTHENTICATION,
    /**
     * EAP server internal error after authentication
     */
    SERVER_ERROR_AFTER_AUTHENTICATION,
    /**
     * Denied access by the EAP server: temporary failure
     */
    SERVER_TEMPORARY_DENIED_ACCESS,
    /**
     * Denied access by the EAP server: not subscribed
     */
    SERVER_NOT_SUBSCRIBED
}
