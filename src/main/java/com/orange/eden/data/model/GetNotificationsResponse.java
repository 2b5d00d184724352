/*
 * Reply listing the push channels a user can subscribe to.
 */
package com.orange.eden.data.model;

import com.orange.eden.data.model.get.PushChannel;

import java.util.List;

public interface GetNotificationsResponse extends Response {
    List<? extends PushChannel> getPushChannels();
}
