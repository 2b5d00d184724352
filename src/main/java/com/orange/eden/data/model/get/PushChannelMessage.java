/*
 * One push message; setMessage is its only setter, so its text can be replaced after parsing.
 */
package com.orange.eden.data.model.get;

public interface PushChannelMessage {
    String getDate();

    String getTitle();

    String getMessage();

    String getCategory();

    String getLinkToIcon();

    void setMessage(String message);

    String getContentUrl();
}
