/*
 * Callback for the end of an open: null on success, an exception on failure.
 */
package com.orange.authentication.utunneling.ttg;

public interface OLMicroTunnelingListener {
    void onOpenFinished(OLMicroTunnelingException e);
}
