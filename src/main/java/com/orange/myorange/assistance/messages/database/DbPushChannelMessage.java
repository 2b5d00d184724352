package com.orange.myorange.assistance.messages.database;

import com.orange.eden.data.model.get.PushChannelMessage;

/**
 * A push message as stored in the local messages table: the same fields as a message read from
 * the server, filled column by column from a row.
 */
public class DbPushChannelMessage implements PushChannelMessage {

	public String title;
	public String message;
	public String category;
	public String linkToIcon;
	public String date;
	public String contentUrl;

	@Override
	public String getDate() {
		return date;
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
	public String getCategory() {
		return category;
	}

	@Override
	public String getLinkToIcon() {
		return linkToIcon;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getContentUrl() {
		return contentUrl;
	}
}
