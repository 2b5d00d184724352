/*
 * Opens the SQLite file that stores server responses per request URL, in one requests table
 * holding method, response blob, a date number and a stamp. Both database getters try the normal
 * SQLiteOpenHelper path first and, if that throws, open the existing file directly. A version
 * change drops the table and rebuilds it, so all stored rows are lost on upgrade.
 */
package com.orange.eden.net;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.orange.eden.util.MyLog;

import java.io.File;

/**
 * This class is a helper to create Eden lib database.
 */
public class EdenDBHelper extends SQLiteOpenHelper {

	protected static final String TAG = EdenDBHelper.class.getName();
	
	private Context context;

	public static final String REQUESTS_TABLE = "requests";

	protected static final String COL_REQUEST_URL = "request_url";
	protected static final String COL_REQUEST_METHOD = "request_method";
	protected static final String COL_REQUEST_RESPONSE = "response";
	protected static final String COL_REQUEST_DATE = "request_date";
	protected static final String COL_REQUEST_STAMP = "response_stamp";

	/**
	 * Query projection whose order must match the IDX constants that index cursor columns: method
	 * 0, response 1, date 2, stamp 3.
	 */
	protected static final String[] COLUMNS_REQUEST_QUERY = new String[] {
			COL_REQUEST_METHOD, COL_REQUEST_RESPONSE,
			COL_REQUEST_DATE, COL_REQUEST_STAMP };

	protected static final int IDX_METHOD = 0;
	protected static final int IDX_RESPONSE = 1;
	protected static final int IDX_DATE = 2;
	protected static final int IDX_STAMP = 3;

	private static final String NOM_BDD = "edenlib.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which drops
	 * all stored responses.
	 */
	private static final int VERSION_BDD = 3;

	public EdenDBHelper(Context context) {
		super(context, NOM_BDD, null, VERSION_BDD);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLog.v(TAG, "onCreate");

		// request_url is the primary key, so there is one row per URL and a plain second insert
		// for the same URL fails; request_date defaults to 0.
		db.execSQL("CREATE TABLE " + REQUESTS_TABLE + " ("

		   + COL_REQUEST_URL + " TEXT NOT NULL, " +				
		   COL_REQUEST_METHOD + " TEXT NOT NULL, "
		   + COL_REQUEST_RESPONSE + " BLOB, " + COL_REQUEST_DATE
		   + " INTEGER DEFAULT 0, " + COL_REQUEST_STAMP
		   + " TEXT," +"PRIMARY KEY (" +
		   COL_REQUEST_URL + ")"+");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLog.v(TAG, "onUpgrade");
		try {
			// Stored data is discarded rather than migrated; a failing SQL step is only logged,
			// leaving whatever table state remains.
			db.execSQL("DROP TABLE IF EXISTS " + REQUESTS_TABLE);
			onCreate(db);
		} catch (SQLException e) {
			MyLog.w(TAG, "onUpgrade failed " + e.toString() );
		}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		try {
			db = super.getWritableDatabase();
		} catch (SQLiteException e) {
			MyLog.e(TAG, e.getMessage());
			// The fallback opens the file directly without CREATE_IF_NECESSARY, so the file must
			// already exist and onCreate and onUpgrade are skipped; NO_LOCALIZED_COLLATORS avoids
			// setting up the locale collator.
			File dbFile = context.getDatabasePath(NOM_BDD);
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db;
		try {
			db = super.getReadableDatabase();
		} catch (SQLiteException e) {
			MyLog.e(TAG, e.getMessage());
			File dbFile = context.getDatabasePath(NOM_BDD);
			// Same fallback in read-only mode; if this open also fails, the exception is not
			// caught and reaches the caller.
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return db;
	}
}
