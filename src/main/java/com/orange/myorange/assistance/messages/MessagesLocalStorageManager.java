/*
 * Front for the messages database: each method hands one operation to a MessagesDataBaseHandler
 * that the manager creates and keeps for its lifetime. Callers normally go through getInstance,
 * which builds one shared manager on first use. The per-type cap on stored messages starts at 50
 * and is pushed into the handler at construction and whenever it changes.
 */
package com.orange.myorange.assistance.messages;

import android.content.Context;

import com.orange.eden.data.model.get.PushChannelMessage;
import com.orange.myorange.assistance.messages.database.DbPushChannelMessage;
import com.orange.myorange.assistance.messages.database.MessagesDataBaseHandler;

import java.util.ArrayList;

public class MessagesLocalStorageManager {
	
	private static int MAX_MESSAGES_STORED_DEFAULT = 50;

	private int mNbMaxMessagesStored = MAX_MESSAGES_STORED_DEFAULT;

	private static MessagesLocalStorageManager sInstance = null;
	
	private final MessagesDataBaseHandler mDbHandler;
	private final Context mContext;

	public MessagesLocalStorageManager(Context aContext) {
		mDbHandler = new MessagesDataBaseHandler(aContext);
		mDbHandler.setNbMaxMessagesStored(mNbMaxMessagesStored);
		mContext = aContext;
	}
	
	public static MessagesLocalStorageManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept instead of the caller's, so the shared instance does
			// not hold on to an activity; later calls ignore their context argument.
			sInstance = new MessagesLocalStorageManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setNbMaxMessagesStored(int aMaxNb) {
		mNbMaxMessagesStored = aMaxNb;
		// Forwarded at once because the handler checks its own copy of the cap when a message is
		// inserted; it affects later inserts only, not messages already stored.
		mDbHandler.setNbMaxMessagesStored(mNbMaxMessagesStored);
	}

	public void putMessageType(String aType, boolean aSubscribable, boolean aSubscribed) {
		mDbHandler.putMessageType(aType, aSubscribable, aSubscribed);
	}
	
	public void putMessage(PushChannelMessage aMsg, String aType) {
		mDbHandler.putMessage(aMsg, aType);
	}
	
	public void deleteMessage(PushChannelMessage aMsg, String aType) {
		mDbHandler.deleteMessage(aMsg, aType);
	}
	
	/**
	 * Builds a DbPushChannelMessage holding only the text and date, matching how isMessageRead and
	 * setMessageRead identify a message by text, date and type.
	 */
	public void deleteMessage(String aMessage, String aDate, String aType) {
		DbPushChannelMessage msg = new DbPushChannelMessage();
		msg.message = aMessage;
		msg.date = aDate;
		mDbHandler.deleteMessage(msg, aType);
	}
	
	public boolean isMessageRead(String aMsg, String aDate, String aType) {
		return mDbHandler.isMessageRead(aMsg, aDate, aType);
	}
	
	public void setMessageRead(String aMsg, String aDate, String aType) {
		mDbHandler.setMessageRead(aMsg, aDate, aType);
	}
	
	public ArrayList<PushChannelMessage> getMessages(String aType) {
		 return mDbHandler.getMessages(aType);
	}

}
