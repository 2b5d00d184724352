package com.orange.myorange.assistance.messages.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orange.eden.data.model.get.PushChannelMessage;
import com.orange.eden.util.MyLog;

import java.util.ArrayList;

/**
 * Message access management
 */
public class MessagesTables {

    /* Defines whether a message is subscribable and subscribed */
    public static final String MESSAGES_TYPE_TABLE_NAME = "MESSAGES_TYPE";
    /* Messages key */
    private static final String COL_TYPE = "type";
    private static final String COL_SUBSCRIBABLE = "subscribable";
    private static final String COL_SUBSCRIBED = "subscribed";
    /* Messages table with all the messages */
    public static final String MESSAGES_TABLE_NAME = "MESSAGES";
    private static final String COL_TITLE = "title";
    private static final String COL_MESSAGE = "message";
    private static final String COL_CATEGORY = "category";
    private static final String COL_LINK_TO_ICON = "linkToIcon";
    private static final String COL_DATE = "date";
    private static final String COL_CONTENT_URL = "contentUrl";
    private static final String COL_READ = "read";
    protected static final String TAG = MessagesTables.class.getName();

    /**
     * Message type table creation
     */
    public String getMessagesTypeTableCreationQuery() {

        // One row per type: type is the primary key, so adding a type that already exists fails
        // and addMessageType logs the error and keeps the old row.
        return "CREATE TABLE " + MESSAGES_TYPE_TABLE_NAME + " (" + COL_TYPE + " TEXT NOT NULL, " + COL_SUBSCRIBABLE + " BOOLEAN, " + COL_SUBSCRIBED + " BOOLEAN, PRIMARY KEY (" + COL_TYPE + "));";

    }

    /**
     * Message table creation
     */
    public String getMessagesTableCreationQuery() {
        // A message is identified by type, text and date together; the same text on the same date
        // under the same type is rejected as a duplicate. Dates are TEXT, so date ordering is
        // string ordering. New rows start unread, with read = 0.
        return "CREATE TABLE " + MESSAGES_TABLE_NAME + " (" + COL_TYPE + " TEXT NOT NULL, " + COL_TITLE + " TEXT DEFAULT NULL, " + COL_MESSAGE + " TEXT NOT NULL, " + COL_CATEGORY + " TEXT DEFAULT NULL, " + COL_LINK_TO_ICON + " TEXT DEFAULT NULL, " +
                COL_DATE + " TEXT NOT NULL, " + COL_CONTENT_URL + " TEXT DEFAULT NULL, " + COL_READ + " INTEGER DEFAULT 0, PRIMARY KEY (" + COL_TYPE + "," + COL_MESSAGE + "," + COL_DATE + "));";
    }

    /**
     * Drops message type table
     */
    public String getMessagesTypeTableDropQuery() {
        // IF EXISTS keeps this from failing when the table was never created.
        return "DROP TABLE IF EXISTS " + MESSAGES_TYPE_TABLE_NAME;
    }

    /**
     * Drops message table
     */
    public String getMessagesTableDropQuery() {
        // IF EXISTS keeps this from failing when the table was never created.
        return "DROP TABLE IF EXISTS " + MESSAGES_TABLE_NAME;
    }

    /**
     * This method checks if a message type is already contained in the DB
     *
     * @param db     The database object
     * @param aType  The message type to be checked
     * @return Returns true when the message type is contained in the DB
     */
    public boolean hasMessageType(SQLiteDatabase db, String aType) {

        try {
            // This transaction is never marked successful, so endTransaction rolls it back; for a
            // read-only query that changes nothing.
            db.beginTransaction();
            Cursor cursor = db.query(MESSAGES_TYPE_TABLE_NAME, new String[]{COL_TYPE}, COL_TYPE
                            + "=?", new String[]{aType}, null, null,
                    null, null);
            if (cursor != null) {
                boolean found = cursor.getCount() > 0;
                cursor.close();
                return found;
            }
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            // Ends only a transaction that is still open. The null check keeps the finally from
            // throwing on top of an exception raised by beginTransaction.
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

        // Reached only after a SQLException, so false means either "absent" or "query failed".
        return false;
    }

    /**
     * Update a message type in DB
     *
     * @param db        The database object
     * @param aType     The message type to be updated
     * @param aSubscribable The subscribable condition to be updated
     * @param aSubscribed   The subscribed condition to be updated
     * @return Returns nb of affected rows
     */
    public int updateMessageType(SQLiteDatabase db, String aType, boolean aSubscribable, boolean aSubscribed) {
        // Stays 0 on SQLException, so 0 means either no row with that type or a failed update.
        int result = 0;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // SQLite has no boolean type; the flags are stored as 1 or 0.
            values.put(COL_SUBSCRIBABLE, aSubscribable);
            values.put(COL_SUBSCRIBED, aSubscribed);
            // Never creates a row: a type not yet added through addMessageType gives 0.
            result = db.update(MESSAGES_TYPE_TABLE_NAME, values, COL_TYPE + " = ?", new String[]{aType});

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }
        return result;
    }

    /**
     * Add a message type in DB
     *
     * @param db        The database object
     * @param aType     The message type to be insert
     * @param aSubscribable The subscribable condition to be inserted
     * @param aSubscribed   The subscribed condition to be inserted
     */
    public void addMessageType(SQLiteDatabase db, String aType, boolean aSubscribable, boolean aSubscribed) {

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues(3);
            values.put(COL_TYPE, aType);
            values.put(COL_SUBSCRIBABLE, aSubscribable);
            values.put(COL_SUBSCRIBED, aSubscribed);
            // A duplicate type makes this throw, so setTransactionSuccessful is skipped and only a
            // log entry is left.
            db.insertOrThrow(MESSAGES_TYPE_TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * Delete a message type from DB
     *
     * @param db    The database object
     * @param aType The message type to be deleted
     */
    public void deletedMessageType(SQLiteDatabase db, String aType) {

        try {
            db.beginTransaction();
            // A type with no row deletes nothing and raises no error. Rows for this type in
            // MESSAGES are not touched.
            db.delete(MESSAGES_TYPE_TABLE_NAME, COL_TYPE + " = ?", new String[]{aType});

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * This method checks if a message is already contained in the DB
     *
     * @param db     The database object
     * @param aMsg   The message to be checked
     * @param aType  The message type to be checked
     * @return Returns true when the message is contained in the DB
     */
    public boolean hasMessage(SQLiteDatabase db, PushChannelMessage aMsg, String aType) {

        try {
            db.beginTransaction();
            // Matches on the full primary key, so at most one row can be found.
            Cursor cursor = db.query(MESSAGES_TABLE_NAME, new String[]{COL_TYPE, COL_MESSAGE, COL_DATE}, COL_TYPE
                            + "=? AND " + COL_MESSAGE + " =? AND " + COL_DATE + " =?", new String[]{aType, aMsg.getMessage(), aMsg.getDate()}, null, null,
                    null, null);
            if (cursor != null) {
                boolean found = cursor.getCount() > 0;
                cursor.close();
                return found;
            }
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

        return false;
    }

    /**
     * Add a push message in DB using all the information stored in the message  represented by an object of class PushChannelMessage
     *
     * @param db   The database object
     * @param aMsg The message to be persisted
     * @param aType  Type of the message to be persisted
     */
    public void addMessage(SQLiteDatabase db, PushChannelMessage aMsg, String aType) {

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COL_TYPE, aType);
            // Empty or null optional fields are left out, so the column keeps its DEFAULT NULL; an
            // empty title reads back as null in getMessages.
            if (! TextUtils.isEmpty(aMsg.getTitle())) values.put(COL_TITLE, aMsg.getTitle());
            // message and date are NOT NULL; a null here makes insertOrThrow throw, and nothing is
            // stored.
            values.put(COL_MESSAGE, aMsg.getMessage());
            if (! TextUtils.isEmpty(aMsg.getCategory())) values.put(COL_CATEGORY, aMsg.getCategory());
            if (! TextUtils.isEmpty(aMsg.getLinkToIcon())) values.put(COL_LINK_TO_ICON, aMsg.getLinkToIcon());
            values.put(COL_DATE, aMsg.getDate());
            if (! TextUtils.isEmpty(aMsg.getContentUrl())) values.put(COL_CONTENT_URL, aMsg.getContentUrl());
            // A message already stored under the same key throws and is only logged, so the
            // existing row and its read flag stay as they were.
            db.insertOrThrow(MESSAGES_TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * Delete a push message from DB
     *
     * @param db   The database object
     * @param aMsg The message to be deleted
     * @param aType  Message type to be deleted
     */
    public void deleteMessage(SQLiteDatabase db, PushChannelMessage aMsg, String aType) {

        try {
            db.beginTransaction();
            // All three key parts must match exactly; nothing is deleted otherwise.
            db.delete(MESSAGES_TABLE_NAME, COL_TYPE + "=? AND "+ COL_MESSAGE + " =? AND " + COL_DATE + " =?", new String[]{aType, aMsg.getMessage(), aMsg.getDate()});

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * This method checks if a message is marked as read
     *
     * @param db   The database object
     * @param aMsg The message to be checked
     * @param aType  Message type to be checked
     * @return Returns true if the message is marked as read
     */
    public boolean isMessageRead(SQLiteDatabase db, String aMsg, String aDate, String aType) {

        try {
            db.beginTransaction();
            // False both when the message is unread and when it is not stored at all.
            Cursor cursor = db.query(MESSAGES_TABLE_NAME, new String[]{COL_TYPE, COL_MESSAGE, COL_DATE}, COL_TYPE
                            + "=? AND " + COL_MESSAGE + " =? AND " + COL_DATE + " =? AND " + COL_READ+ "=1", new String[]{aType, aMsg, aDate}, null, null,
                    null, null);
            if (cursor != null) {
                boolean found = cursor.getCount() > 0;
                cursor.close();
                return found;
            }
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

        return false;
    }

    /**
     * This method marks a message as read
     *
     * @param db   The database object
     * @param aMsg The message to be marked as read
     * @param aType  Message type to be marked
     */
    public void setMessageRead(SQLiteDatabase db, String aMsg, String aDate, String aType) {

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COL_READ, 1);
            // A message that is not stored is silently skipped, with 0 rows updated.
            db.update(MESSAGES_TABLE_NAME, values, COL_TYPE +"=? AND "+ COL_MESSAGE + " =? AND " + COL_DATE + " =?", new String[]{aType, aMsg, aDate});

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * This method deletes the oldest message in the DB
     *
     * @param db   The database object
     * @param aType  Message type of the message to be deleted
     */
    public void deleteOlderMessage(SQLiteDatabase db, String aType) {

        try {
            db.beginTransaction();
            // "Oldest" is the smallest date string for aType. If aType has no rows, the subquery
            // yields NULL, "date = NULL" matches nothing and nothing is deleted.
            db.delete(MESSAGES_TABLE_NAME, COL_TYPE + "=? AND " + COL_DATE + " = (SELECT " + COL_DATE + " FROM " + MESSAGES_TABLE_NAME + " WHERE " + COL_TYPE + "=? ORDER BY " + COL_DATE + " ASC LIMIT 1)", new String[]{aType, String.valueOf(aType)});

            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

    }

    /**
     * This method gives the number of messages in the DB
     *
     * @param db The database object
     * @param aType Message type of the messages to count
     * @return Returns the number of messages in the DB
     */
    public int getMessagesCount(SQLiteDatabase db, String aType) {

        int result = 0;
        try {
            db.beginTransaction();
            // count(*) always returns exactly one row, so moveToFirst succeeds whenever the query
            // runs.
            Cursor c = db.rawQuery("select count(*) from " + MESSAGES_TABLE_NAME + " where " + COL_TYPE + "=?", new String[]{aType});
            if (c != null) {
                c.moveToFirst();
                result = c.getInt(0);
                c.close();
            }
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }
        // 0 on SQLException as well as for an empty table.
        return result;
    }

    /**
     * Method returns an ArrayList of type PushChannelMessage containing all the messages stored in the DB ordered from recent to older
     *
     * @param db  The database object
     * @param aType Type of messages to be provided
     * @return Return a list of objects DbPushChannelMessage joined to PushChannelMessage which contain the detail of the messages saved in the DB
     */
    public ArrayList<PushChannelMessage> getMessages(SQLiteDatabase db, String aType) {

        ArrayList<PushChannelMessage> result = new ArrayList<PushChannelMessage>();
        try {
            db.beginTransaction();
            // Newest first only as far as the date strings sort in time order, since DESC compares
            // text. The type and read columns are not selected, so the returned messages carry no
            // read state.
            Cursor c = db.query(MESSAGES_TABLE_NAME, new String[]{COL_TITLE, COL_MESSAGE, COL_CATEGORY, COL_LINK_TO_ICON, COL_DATE, COL_CONTENT_URL},
                    COL_TYPE+"=?", new String[]{aType}, null, null, COL_DATE + " DESC", null);
            // An empty result skips the loop and returns an empty list.
            if (c.moveToFirst()) {
                do {
                    // Column indexes follow the projection order above; reordering the projection
                    // means changing these indexes too.
                    DbPushChannelMessage msg = new DbPushChannelMessage();
                    msg.title = c.getString(0);
                    msg.message = c.getString(1);
                    msg.category = c.getString(2);
                    msg.linkToIcon = c.getString(3);
                    msg.date = c.getString(4);
                    msg.contentUrl = c.getString(5);
                    result.add(msg);
                } while (c.moveToNext());

            }
            c.close();
        } catch (SQLException sqle) {
            MyLog.e(TAG, sqle.getMessage());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

        // Never null: on error the list holds whatever was read before the failure, possibly
        // nothing.
        return result;

    }

}
