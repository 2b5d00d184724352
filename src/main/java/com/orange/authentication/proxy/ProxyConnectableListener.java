/*
 * Callbacks the event thread invokes after finishConnect succeeds or throws.
 */
package com.orange.authentication.proxy;

public interface ProxyConnectableListener {
    void onConnectFailure(Object argument);
    void onConnectSuccess();
}
