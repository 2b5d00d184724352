/*
 * Owns the SQLite file messages.db, which holds a message-type table and a messages table whose
 * SQL comes from MessagesTables. Each public operation opens the writable database, hands it to a
 * MessagesTables method, then closes it, so no connection stays open between calls. putMessage
 * also keeps each type within the cap set by setNbMaxMessagesStored. If the normal helper open
 * throws an SQLiteException, the file is opened directly by path instead.
 */
package com.orange.myorange.assistance.messages.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.orange.eden.data.model.get.PushChannelMessage;
import com.orange.eden.util.MyLog;

import java.io.File;
import java.util.ArrayList;

public class MessagesDataBaseHandler extends SQLiteOpenHelper {
	
	private static final String TAG = MessagesDataBaseHandler.class.getName();
	
	/**
	 * Raising this runs onUpgrade on existing installs, which drops both tables, so all stored
	 * messages and type settings are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "messages.db";

	private SQLiteDatabase mBdd;
    
    private final MessagesTables mMessagesTables;
    
    /**
     * Holds 0 until setNbMaxMessagesStored is called; MessagesLocalStorageManager sets it right
     * after construction.
     */
    private int mNbMaxMessagesStored;
    
    private final Context mContext;

    public MessagesDataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mMessagesTables = new MessagesTables();
    }
    
    public void setNbMaxMessagesStored(int aMaxNb) {
    	mNbMaxMessagesStored = aMaxNb;
    }
    
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase ret;

        try {
        	ret = super.getWritableDatabase();
        } catch(SQLiteException e) {
        	MyLog.e(TAG, e.getMessage());
            File dbPath = mContext.getDatabasePath(DATABASE_NAME);
            // The fallback opens the file by path without locale collators; the flags are distinct
            // bits, so + gives the same value as |. Neither onCreate nor onUpgrade runs on this
            // path.
            ret = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READWRITE);
        }

        return ret;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase ret;

        try {
            ret = super.getReadableDatabase();
        } catch(SQLiteException e) {
        	MyLog.e(TAG, e.getMessage());
            File dbPath = mContext.getDatabasePath(DATABASE_NAME);
            ret = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READONLY);
        }

        return ret;
    }
    
	public void onCreate(SQLiteDatabase db) {
		// The type table is created before the messages table; onUpgrade drops them in the reverse
		// order.
		db.execSQL(mMessagesTables.getMessagesTypeTableCreationQuery());
		db.execSQL(mMessagesTables.getMessagesTableCreationQuery());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(mMessagesTables.getMessagesTableDropQuery());
		db.execSQL(mMessagesTables.getMessagesTypeTableDropQuery());
		
        onCreate(db);
    }
    
    private synchronized void open() {
		// Kept in mBdd, which every MessagesTables call in this class receives.
		mBdd = getWritableDatabase();
    }
    
    public synchronized void close() {
		if (mBdd != null) {
			mBdd.close();
			// Only closes when open() has set mBdd; super.close() also releases the helper's own
			// cached database.
			super.close();
		}
    }

	/**
	 * Stores (or update is exists) in database the information on a given messages type
	 * 
	 * @param aType : Channel identifier (social, commercial, etc)
	 * @param aSubscribable : Is channel is subscribable or not
	 * @param aSubscribed : Information on user's subscription to channel
	 */
	public void putMessageType(String aType, boolean aSubscribable, boolean aSubscribed) {
		open();
		if (mMessagesTables.hasMessageType(mBdd, aType)) {
			mMessagesTables.updateMessageType(mBdd, aType, aSubscribable, aSubscribed);
		} else {
			mMessagesTables.addMessageType(mBdd, aType, aSubscribable, aSubscribed);
		}
		close();
	}
    
	public void putMessage(PushChannelMessage aMsg, String aType) {
		open();
		// Duplicates are skipped without touching the count. After each insert at most one older
		// message is removed: with a cap of 50, the 51st message raises the count to 51 and one
		// deletion brings it back to 50.
		if (!mMessagesTables.hasMessage(mBdd, aMsg, aType)) {
			mMessagesTables.addMessage(mBdd, aMsg, aType);
			int msgCount = mMessagesTables.getMessagesCount(mBdd, aType);
			if (msgCount > mNbMaxMessagesStored) {
				mMessagesTables.deleteOlderMessage(mBdd, aType);
			}
		}
		close();
	}
	
	public void deleteMessage(PushChannelMessage aMsg, String aType) {
		open();
		mMessagesTables.deleteMessage(mBdd, aMsg, aType);
		close();
	}
	
	public boolean isMessageRead(String aMsg, String aDate, String aType) {
		boolean read;
		open();
		read = mMessagesTables.isMessageRead(mBdd, aMsg, aDate, aType);
		close();
		return read;
	}
	
	public void setMessageRead(String aMsg, String aDate, String aType) {
		open();
		mMessagesTables.setMessageRead(mBdd, aMsg, aDate, aType);
		close();
	}
	
	public ArrayList<PushChannelMessage> getMessages(String aType) {
		ArrayList<PushChannelMessage> rawMessagesList;
		// Reads also go through the writable open, like every other operation here.
		open();
		rawMessagesList = mMessagesTables.getMessages(mBdd, aType);
		close();
		return rawMessagesList;
	}
    
}
