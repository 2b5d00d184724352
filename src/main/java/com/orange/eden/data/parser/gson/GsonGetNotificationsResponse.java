/*
 * Gson binding for the notifications reply: the JSON push array becomes the list of push channels.
 */
package com.orange.eden.data.parser.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetNotificationsResponse;
import com.orange.eden.data.model.get.PushChannel;
import com.orange.eden.data.parser.gson.get.GsonPushChannel;

import java.util.List;

public class GsonGetNotificationsResponse extends EdenResponse implements GetNotificationsResponse {
    /**
     * Has no initializer, so getPushChannels returns null when the reply has no push key.
     */
    @Expose
    @SerializedName("push")
    private List<GsonPushChannel> pushChannels;

    public GsonGetNotificationsResponse() {
        super();
        setMethod("getNotifications");
    }

    @Override
    public List<? extends PushChannel> getPushChannels() {
        return pushChannels;
    }
}
