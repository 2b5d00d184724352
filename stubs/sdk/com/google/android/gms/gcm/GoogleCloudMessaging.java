/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * which no registry serves. register() gives this install a registration id made from the sender
 * ids and a random part, kept in preferences until unregister(); there is no GCM server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS = "gcm.standin";
	private static final String REG_ID = "registration_id";

	private static GoogleCloudMessaging sInstance;

	private final SharedPreferences mPrefs;

	private GoogleCloudMessaging(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context);
		}
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String regId = mPrefs.getString(REG_ID, null);
		if (regId == null) {
			StringBuilder senders = new StringBuilder();
			for (String s : senderIds) {
				if (senders.length() > 0) senders.append('-');
				senders.append(s);
			}
			regId = "APA91b" + senders + "_" + UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString(REG_ID, regId).commit();
		}
		return regId;
	}

	public void unregister() throws IOException {
		mPrefs.edit().remove(REG_ID).commit();
	}
}
