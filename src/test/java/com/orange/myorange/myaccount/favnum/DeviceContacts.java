/*
 * Stands in for the device's contacts provider: every query is answered from the two fixed
 * contacts, choosing rows by the shape of the URI and filling only the columns the caller asked
 * for. Inserts, updates and deletes change nothing and return null or 0.
 */
package com.orange.myorange.myaccount.favnum;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.Base64;
import java.util.List;

/**
 * The device's contacts, as the contacts provider answers the app: a picked contact, its phone
 * numbers, a lookup by number and the contact's photo.
 */
public class DeviceContacts extends ContentProvider {

	/** id, name, number */
	private static final String[][] CONTACTS = {
			{ "1", "Paul Durand", "+33698765432" },
			{ "2", "Anne Petit", "06 11 22 33 44" } };
	/** A one-pixel PNG */
	private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMQTT0AAAHNATvfECYpAAAAAElFTkSuQmCC");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The first path segment picks the match rule: phone_lookup compares the number in the
		// second segment, contacts compares the id in it, and anything else is taken as a phone
		// data query filtered by its selection.
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] contact : CONTACTS) {
			boolean matches;
			if (path.get(0).equals("phone_lookup")) {
				// The comparison ignores separators, so a lookup of 0611223344 can match the
				// stored 06 11 22 33 44.
				matches = PhoneNumberUtils.compare(path.get(1), contact[2]);
			} else if (path.get(0).equals("contacts")) {
				// contacts/<id> or contacts/<id>/photo
				matches = path.get(1).equals(contact[0]);
			} else {
				// data/phones where contact_id = <id>
				matches = selection.replace(" ", "").equals("contact_id=" + contact[0]);
			}
			if (matches) {
				// Columns the projection names but this loop does not set stay null;
				// HAS_PHONE_NUMBER is 1 for both contacts.
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals(Contacts._ID) || projection[i].equals(PhoneLookup._ID)) row[i] = contact[0];
					if (projection[i].equals(Contacts.DISPLAY_NAME)) row[i] = contact[1];
					if (projection[i].equals(Contacts.HAS_PHONE_NUMBER)) row[i] = 1;
					if (projection[i].equals(Phone.NUMBER)) row[i] = contact[2];
					if (projection[i].equals(Photo.PHOTO)) row[i] = PHOTO;
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
