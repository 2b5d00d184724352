/*
 * Notification channel with subscription flags and its list of received messages.
 */
package com.orange.eden.data.model.get;

import java.util.List;

public interface PushChannel {
    String getType();

    boolean isSubscribed();

    boolean isSubscribable();

    List<? extends PushChannelMessage> getList();
}
