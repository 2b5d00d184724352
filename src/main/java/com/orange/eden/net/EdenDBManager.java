package com.orange.eden.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.util.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Properties;

/**
 * Database manager to cache data locally.
 * This is simply a singleton holding a reference to the database access helper.
 *
 */

public class EdenDBManager {

	protected final static String TAG = EdenDBManager.class.getName();
	private EdenDBHelper dbHelper;

	private static EdenDBManager instance;

	public EdenDBManager(Context context) {
		this.dbHelper = new EdenDBHelper(context);
	}

	/**
	 * The instance is built from the context of the first call; later calls return that same
	 * instance whatever context they pass.
	 */
	public static EdenDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new EdenDBManager(context);
		}
		return instance;
	}

	/**
	 * Store a {@link EdenResponse} in cache DB.
	 *
	 * @param requestUrl The request url.
	 * @param urlParams The parameters the user requested.
	 * @param response the response containing the request answer and related information.
	 */
	public synchronized void putResponse(String requestUrl,
			Properties urlParams, EdenResponse response) {

		MyLog.v(TAG, "putResponse " + requestUrl);
		final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// The parameters become part of the cache key, so getResponse has to receive the same
		// parameters for the lookup to match this row.
		if (urlParams != null) {
			requestUrl = NetworkConnection.appendUrlParams(requestUrl, urlParams);
		}
		try {
			db.beginTransaction();
			ContentValues val = new ContentValues(4);
			val.put("request_url", requestUrl);
			val.put("request_method", response.getMethod());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream os = new ObjectOutputStream(baos);
				// A missing body is stored as an empty string, so the blob always deserializes to
				// a String and getResponse sees a non-null body.
				if (response.getStringResponse() == null) {
					os.writeObject("");
				} else {
					os.writeObject(response.getStringResponse());
				}
				val.put("response", baos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
			val.put("request_date", response.getTimestamp());
			val.put("response_stamp", response.getLastModified());
			// A row that conflicts with an existing one is replaced. A SQL failure skips
			// setTransactionSuccessful, so the transaction rolls back in the finally block.
			db.replaceOrThrow("requests", null, val);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			MyLog.e(TAG, "Error putting response into cache");
		} finally {
			// Ending a transaction that was not marked successful discards the insert. The
			// database is closed only inside this branch.
			if (db != null && db.isOpen() && db.inTransaction()) {
				db.endTransaction();
				db.close();
			}
		}
		MyLog.v(TAG, "END putResponse " + requestUrl);
	}

	/**
	 * Get a previous request answer.
	 * @see {@link #getResponse(String, Properties)}
	 * 
	 * @param requestUrl The request url.
	 * 
	 * @return Request answer stored in cache; its status tells whether a cache answer was found.
	 */
	public EdenResponse getResponse(String requestUrl) {
		return getResponse(requestUrl, null);
	}
	
	/**
	 * Get a previous request answer.
	 * 
	 * @param requestUrl The request url.
	 * @param urlParams The request properties.
	 * 
	 * @return Request answer stored in cache; its status is 529 if no cache answer was found,
	 *         530 if the cached answer could not be read.
	 */
	public synchronized EdenResponse getResponse(String requestUrl,
			Properties urlParams) {

		MyLog.v(TAG, "getResponse " + requestUrl);
		EdenResponse response = new EdenResponse();
		// Status 0 means a cached body was read. It is replaced by 529 when no row exists and by
		// 530 when the blob cannot be read.
		response.setStatus(EdenStatus.STATUS_OK);

		final SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		ByteArrayInputStream bais = null;
		ObjectInputStream is = null;
		
		if (urlParams != null) {
			requestUrl = NetworkConnection.appendUrlParams(requestUrl, urlParams);
		}

		Cursor cursor = db.query("requests",
				EdenDBHelper.COLUMNS_REQUEST_QUERY, "request_url=?",
				new String[] { String.valueOf(requestUrl) }, null, null, null);

		if (cursor.moveToFirst()) {

			// Columns are read by position in COLUMNS_REQUEST_QUERY order: 0 method, 1 serialized
			// body, 2 timestamp, 3 last-modified.
			byte[] blob = cursor.getBlob(EdenDBHelper.IDX_RESPONSE);
			try {
				bais = new ByteArrayInputStream(blob);
				is = new ObjectInputStream(bais);
				String cachedResponse = null;
				cachedResponse = (String) is.readObject();
				response.setStringResponse(new StringBuffer(cachedResponse));

			} catch (StreamCorruptedException e) {
				MyLog.e(TAG, "Error getting response from cache : wiping database", e);
				response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_ERROR);

			} catch (IOException e) {
				MyLog.e(TAG, "Error getting response from cache : wiping database", e);
				response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_ERROR);

			} catch (ClassNotFoundException e) {
				MyLog.e(TAG, "Error getting response from cache : wiping database", e);
				response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_ERROR);

			} catch (NullPointerException e) {
				// FIXME le NPE se produit probablement si data = null,
				// mais la méthode cursor.getBlob() ne gère pas
				// les valeurs nulles ?
				MyLog.e(TAG, "Error getting response from cache : wiping database", e);
				response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_ERROR);

			} finally {
				if (bais != null)
					try {
						bais.close();
					} catch (IOException e) {
						MyLog.e(TAG, "Error closing cursor database", e);
					}

			}

			// Method, timestamp and last-modified are copied only when the body was read. After a
			// 530 the caller has no Last-Modified value to send.
			if (response.getStringResponse() != null) {
				// Response is valid, set other fields
				response.setMethod(cursor.getString(EdenDBHelper.IDX_METHOD));
				response.setTimestamp(cursor.getLong(EdenDBHelper.IDX_DATE));
				response.setLastModified(cursor.getString(EdenDBHelper.IDX_STAMP));
			}

		} else {
			// If the request was not found in the cache
			// It can happen of the cache was wiped or the data was just not cached
			response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK_CACHE_EMPTY);
		}

		cursor.close();
		if (db != null && db.isOpen()) {
			db.close();
		}
		MyLog.v(TAG, "END getResponse " + requestUrl);

		return response;
	}

	/**
	 * Deletion of all a cache answers.
	 */
	public synchronized void deleteAllResponses() {
		MyLog.v(TAG, "deleteAllResponses ");
		final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.delete("requests", null, null);
		if (db != null && db.isOpen()) {
			db.close();
		}
		MyLog.v(TAG, "END deleteAllResponses ");
	}


	/**
	 * Deletion of a specific cache answer.
	 * @param requestUrl the url of the cached request
	 */
	public synchronized void deleteRequestFromCache(String requestUrl) {	
		MyLog.v(TAG, "deleteRequestFromCache " + requestUrl);
		final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.delete("requests", "request_url=?",
				new String[] { String.valueOf(requestUrl) });
		if (db != null && db.isOpen()) {
			db.close();
		}
		MyLog.v(TAG, "END deleteRequestFromCache " + requestUrl);
	}
}
