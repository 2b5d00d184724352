/*
 * Holds one push message for display and carries it between screens as a Parcelable. It is built
 * either from a PushChannelMessage plus its channel, or back from a Parcel. Read state is not a
 * field: isMessageRead and setMessageRead look it up through the shared
 * MessagesLocalStorageManager, keyed by message text, date and channel. getDate turns the backend
 * date string into either a time or a date.
 */
package com.orange.myorange.assistance.messages.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.orange.eden.data.model.get.PushChannelMessage;
import com.orange.myorange.R;
import com.orange.myorange.assistance.messages.MessagesLocalStorageManager;
import com.orange.myorange.util.Utils;

import java.util.Date;

public class Data implements Parcelable {
	
	private static final String TAG = "MessageData";
	/**
	 * Title of the message
	 */
	public String title;
	/**
	 * The date the message was published
	 */
	public String date;
	/**
	 * The body of the message
	 */
	public String message;
	/**
	 * Indicates if the item is selected
	 */
	 public boolean selected = false;
	 /**
	  * The category of the message
	  */
	 public String category;
	 public String linkToIcon;
	 private final String contentUrl;
	 public String channel;

	 /**
	  * 86,400,000 milliseconds, compared in getDate against the gap between now and the message
	  * time.
	  */
	 private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	 
	/**
	 * Fields must be read in exactly the order writeToParcel writes them: title, message, date,
	 * category, linkToIcon, contentUrl, channel. A change to one side needs the same change to the
	 * other. selected is not parceled, so a copy rebuilt here always starts unselected.
	 */
	public Data(Parcel in) {
		super();
		title = in.readString();
		message = in.readString();
		date = in.readString();
		category = in.readString();
		linkToIcon = in.readString();
		contentUrl = in.readString();
		channel = in.readString();
	}
	
	public Data(PushChannelMessage gsonMessage, String channel) {
		super();
		this.title = gsonMessage.getTitle();
		this.message = gsonMessage.getMessage();
		this.date = gsonMessage.getDate();
		this.category = gsonMessage.getCategory();
		this.linkToIcon = gsonMessage.getLinkToIcon();
		this.contentUrl = gsonMessage.getContentUrl();
		this.channel = channel;
	}
	
	public boolean isMessageRead(Context context) {
		return MessagesLocalStorageManager.getInstance(context).isMessageRead(message, date, channel);
	}
	
	public void setMessageRead(Context context) {
		MessagesLocalStorageManager.getInstance(context).setMessageRead(message, date, channel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(date);
		dest.writeString(category);
		dest.writeString(linkToIcon);
		dest.writeString(contentUrl);
		dest.writeString(channel);
	}
	
	/* 
	 * If the message is less than one day old and from the same day of the week as now,
	 * the time is returned; otherwise the date is returned.
	 */
	public String getDate(Context context) {
	
		String dateFormatedAsDateOrTime = null;
		
		// Returns null instead of parsing when there is no date.
		if(this.date == null) {
			return null;
		}

		Date msgDateObj = Utils.getBackendDateAsDate(context, this.date);
		long msgDateMs = msgDateObj.getTime();
		
		long now = System.currentTimeMillis();
		Date nowObj = new Date(now);

		// Both conditions are needed. A message from 23:00 Monday viewed at 07:00 Tuesday is only
		// 8 hours old but falls on another weekday, so it shows the date. getDay compares local
		// weekdays numbered 0 to 6.
		boolean isCurrentMessageFromToday = ((now - msgDateMs) < ONE_DAY && nowObj.getDay() == msgDateObj.getDay());
		if(isCurrentMessageFromToday) {
			// display time
			dateFormatedAsDateOrTime = Utils.getBackendDateAsFormattedString(context, R.string.messages_list_hourformat, this.date);
		} else {
			// display date
			dateFormatedAsDateOrTime = Utils.getBackendDateAsFormattedString(context, R.string.messages_list_dateformat, this.date);
		}
		return dateFormatedAsDateOrTime;
	}
	
	@Override
	public String toString() {
		// Logging aid only; it leaves out the body, icon link, content URL and channel.
		StringBuffer sb = new StringBuffer();
		sb.append("/***Message***/");
		sb.append("\n");
		sb.append("title:");
		sb.append(title);
		sb.append("\n");
		sb.append("date:");
		sb.append(date);
		sb.append("\n");
		sb.append("category:");
		sb.append(category);
		sb.append("\n");
		sb.append("selected:");
		sb.append(selected);
		return sb.toString();
	}
	
	
	/**
	 * Required by Android to rebuild Data from a Parcel, as when MessagesDetailActivity reads it
	 * from its intent extras.
	 */
	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		@Override
		public Data createFromParcel(final Parcel in) {
			return new Data(in);
		}

		@Override
		public Data[] newArray(final int size) {
			return new Data[size];
		}
	};
}
