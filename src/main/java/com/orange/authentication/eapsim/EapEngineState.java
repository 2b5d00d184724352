package com.orange.authentication.eapsim;

/**
 * List of possible EAP engine states.
 */
public enum EapEngineState {
    /**
     * Challenge/response exchange is in progress.
     */
    IN_PROGRESS,
    /**
     * EAP engine has authenticated the user.
     */
    SUCCESS,
    /**
     * EAP engine has failed to authenticate the user.
     */
    FAILURE
}
