package com.orange.eden.util;

/**
 * Objects that implement this interface will be notified when network shifts
 * state
 */
public interface INetworkStateEventListener {

    void onNetworkDown();

    void onNetworkUp();
}
