/*
 * Describes one push channel parsed by Gson, with its type, its subscription flags and a list of
 * messages.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.PushChannel;

import java.util.List;

public class GsonPushChannel implements PushChannel {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("subscribed")
    private boolean subscribed = false;

    @Expose
    @SerializedName("subscribable")
    private boolean subscribable;

    /**
     * Has no starting list, so getList returns null when the payload lacks a list key; the list it
     * returns is the field itself.
     */
    @Expose
    @SerializedName("list")
    private List<GsonPushChannelMessage> list;

    public GsonPushChannel() {

    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public boolean isSubscribable() {
        return subscribable;
    }

    @Override
    public List<GsonPushChannelMessage> getList() {
        return list;
    }
}
