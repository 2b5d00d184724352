/*
 * Holds one push message that Gson parses from JSON, with its title, text, publication date, icon
 * link, category and content URL. The message text is the only value with a setter, so it can be
 * replaced after parsing while every other field keeps its payload value.
 */
package com.orange.eden.data.parser.gson.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.data.model.get.PushChannelMessage;

public class GsonPushChannelMessage implements PushChannelMessage {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Filled from the pubDate JSON key and returned by getDate as the raw string.
     */
    @Expose
    @SerializedName("pubDate")
    private String date;

    @Expose
    @SerializedName("linkToIcon")
    private String linkToIcon;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("contentUrl")
    private String contentUrl;

    public GsonPushChannelMessage() {

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getLinkToIcon() {
        return linkToIcon;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getContentUrl() {
        return contentUrl;
    }
}
