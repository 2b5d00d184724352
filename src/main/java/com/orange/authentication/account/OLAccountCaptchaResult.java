/*
 * Holds one captcha as parseCaptcha fills it: hint strings in server order and images in row-major
 * order, each image keeping its format, numeric value and data. Callers read both lists and send
 * the chosen images' values back through verifyCaptcha.
 */
package com.orange.authentication.account;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OLAccountCaptchaResult implements Serializable {

	private static final int DEFAULT_HINTS_NBR = 4;
	private static final int DEFAULT_IMAGES_NBR = 9;

	private static final String KEY_FORMAT = "format";
	private static final String KEY_VALUE = "value";
	private static final String KEY_DATA = "data";

	private ArrayList<String> mHints;
	private ArrayList<OLAccountCaptchaImage> mImages;

	OLAccountCaptchaResult() {
		// These are initial capacities only, and the lists grow to whatever the response holds.
		mHints = new ArrayList<String>(DEFAULT_HINTS_NBR);
		mImages = new ArrayList<OLAccountCaptchaImage>(DEFAULT_IMAGES_NBR);
	}

	void addHint(String hint) {
		Log.d("TEST_TAG", "hint[" + hint + "] added");
		mHints.add(hint);
	}

	void addImage(String format, int value, String data) {
		Log.d("TEST_TAG", "new row[" + format + " | " + value + " | " + data + "] added");
		mImages.add(new OLAccountCaptchaImage(format, value, data));
	}

	public List<String> getHints() {
		// Returns the internal list itself, so changes made by the caller alter this result.
		return mHints;
	}

	public List<OLAccountCaptchaImage> getImages() {
		return mImages;
	}

	/**
	 * Non-static inner class, so each image also serializes a reference to its enclosing result.
	 */
	public class OLAccountCaptchaImage implements Serializable {

		private HashMap<String, String> mImage;

		protected OLAccountCaptchaImage(String format, int value, String data) {
			mImage = new HashMap<String, String>(3);
			mImage.put(KEY_FORMAT, format);
			// The value is stored as text and parsed back by getValue, e.g. 7 is stored as "7" and
			// returned as 7.
			mImage.put(KEY_VALUE, Integer.toString(value));
			mImage.put(KEY_DATA, data);
		}

		public String getFormat() {
			return mImage.get(KEY_FORMAT);
		}

		public int getValue() {
			return Integer.parseInt(mImage.get(KEY_VALUE));
		}

		public String getData() {
			return mImage.get(KEY_DATA);
		}
	}
}
