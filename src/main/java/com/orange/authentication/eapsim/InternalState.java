package com.orange.authentication.eapsim;

/**
 * Internal EAP engine's states.
 */
enum InternalState {
    /**
     * Challenge/response exchange is in progress.
     */
    IN_PROGRESS,
    /**
     * Challenge response has been sent without result indication;
     * waiting for EAP success or a notification.
     */
    WAIT_FOR_SERVER_DECISION,
    /**
     * Challenge response has been sent with result indication;
     * waiting for a notification from the server.
     */
    WAIT_FOR_SERVER_NOTIFICATION,
    /**
     * Success notification has been received; waiting for EAP success.
     */
    WAIT_FOR_SUCCESS,
    /**
     * An error has been reported; waiting for EAP failure.
     */
    WAIT_FOR_FAILURE,
    /**
     * EAP authentication has succeeded.
     */
    SUCCESS,
    /**
     * EAP authentication has failed.
     */
    FAILURE
}
