package com.orange.appsplus.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class for easy conversion of a date, from its string representation, to the
 * Date object and to milliseconds - and from milliseconds to string date.
 * 
 */
public class DateConverter {

	/**
	 * Only formats built with the one-argument constructor have a null locale; those get the
	 * device default locale and time zone in the parsers and UTC in DateConverter(Format).
	 */
	private static final String LOG_TAG = "AppsPlus_Utils";

	/**
	 * Helper to display a date with usual RFC 822 pattern in English locale
	 * (ex: Thu, 05 Jul 2012 09:12:23 UTC).<br/>
	 * <strong>Not recommended for parsing, better use
	 * {@link DateConverter#DateConverter(String)}</strong>.
	 */
	public static final Format DATE_RFC_822 = new Format(
			"EEE',' dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

	/**
	 * Tried in this order, and the first pattern that parses wins. parse(String) does not need to
	 * consume the whole string, so a shorter pattern placed earlier can match a longer input and
	 * ignore its tail.
	 */
	static final Format[] TIMESTAMP_FORMATS = {
			new Format("EEE',' dd MMM yyyy HH:mm:ss z", Locale.UK),
			new Format("EEE',' dd MMM yyyy HH:mm:ss z", Locale.US),
			new Format("EEE',' dd MMM yyyy HH:mm:ss z", null),
			new Format("EEE MMM dd HH:mm:ss z yyyy", Locale.UK),
			new Format("EEE MMM dd HH:mm:ss z yyyy", Locale.US),
			new Format("EEE MMM dd HH:mm:ss z yyyy", null),
			new Format("yyyy-MM-dd HH:mm:ss.SSSZ", null),
			new Format("yyyy-MM-dd HH:mm:ss.S", null) };

	private final SimpleDateFormat mFormatter;

	/**
	 * A structure to encapsulate a pattern and a {@link Locale}. Not tied to
	 * any formatter classes.
	 */
	public static class Format {
		private final String mPattern;
		private final Locale mLocale;

		/**
		 * @param pPattern
		 *            Ex: "EEE',' dd MMM yyyy HH:mm:ss z"
		 * @param pLocale
		 *            the locale, or null for the current default locale
		 */
		Format(String pPattern, Locale pLocale) {
			if (TextUtils.isEmpty(pPattern)) {
				throw new IllegalArgumentException("Pattern cannot be null");
			}
			mPattern = pPattern;
			if (pLocale == null) {
				mLocale = Locale.getDefault();
			} else {
				mLocale = pLocale;
			}
		}

		/**
		 * Creates the format without any locale (the formatter will use the
		 * default one and the UTC time zone).
		 * 
		 * @param pPattern
		 *            Ex: "EEE',' dd MMM yyyy HH:mm:ss z"
		 */
		Format(String pPattern) {
			mPattern = pPattern;
			mLocale = null;
		}

		public String getPattern() {
			return mPattern;
		}

		public Locale getLocale() {
			return mLocale;
		}
	}

	/**
	 * Conversion of date string into milliseconds date from 1970, using one and
	 * all possible patterns. Basically used to convert various formats from the
	 * backend. Warning: to be used once when you have only one date to convert,
	 * or it's very inefficient.
	 * 
	 * @param pDate
	 *            a date string formals.
	 * @return The milliseconds date from 1970 (Epoch) or 0 if conversion failed
	 *         for any reason.
	 */
	public static long stringToMillisecondStatic(final String pDate) {
		// Each call builds a fresh SimpleDateFormat per pattern, so no formatter is shared between
		// calls.
		if (!TextUtils.isEmpty(pDate)) {
			for (final Format format : TIMESTAMP_FORMATS) {

				SimpleDateFormat sdf;

				if (format.getLocale() == null) {
					sdf = new SimpleDateFormat(format.getPattern());

				} else {
					sdf = new SimpleDateFormat(format.getPattern(),
							format.getLocale());
				}

				try {
					Date timestamp = sdf.parse(pDate);

					if (timestamp != null) {
						return timestamp.getTime();
					}

				} catch (ParseException ex) {
					// Swallow
				}
			}
		}
		// 0 means failure, but a string that really denotes the Epoch also gives 0.
		return 0;
	}

	/**
	 * Default constructor, without any formatter.
	 */
	public DateConverter() {
		mFormatter = null;
	}

	/**
	 * Constructor parsing the given date using all known format.
	 * 
	 * @param pDate
	 *            the date to be parsed using known and various formats.
	 */
	public DateConverter(final String pDate) {
		// Keeps the last formatter tried; it is only stored when a parse succeeded.
		SimpleDateFormat sdf = null;
		boolean success = false;

		if (!TextUtils.isEmpty(pDate)) {
			for (final Format format : TIMESTAMP_FORMATS) {

				if (format.getLocale() == null) {
					sdf = new SimpleDateFormat(format.getPattern());
				} else {
					sdf = new SimpleDateFormat(format.getPattern(),
							format.getLocale());
				}

				try {
					Date timestamp = sdf.parse(pDate);
					if (timestamp != null) {
						success = true;
						break;
					}
				} catch (ParseException ex) {
					// Swallow
				}
			}
		}

		// On failure the formatter stays null, and every conversion method then returns null or 0.
		if (success) {
			mFormatter = sdf;
		} else {
			mFormatter = null;
			Log.w(LOG_TAG, "DateConverter creation - Unknown date format: "
					+ pDate);
		}
	}

	/**
	 * Constructor creating the given format.
	 * 
	 * @param pFormat
	 *            The {@link Format} to be created.
	 */
	public DateConverter(final Format pFormat) {

		// A null locale comes only from Format(String); such formats always use UTC.
		if (pFormat.getLocale() == null) {
			mFormatter = new SimpleDateFormat(pFormat.getPattern());
			mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		} else {
			mFormatter = new SimpleDateFormat(pFormat.getPattern(),
					pFormat.getLocale());

			// A locale without a country, such as Locale.ENGLISH in DATE_RFC_822, gets UTC so its
			// "z" prints UTC. Locale.UK and Locale.US keep the default time zone.
			if (TextUtils.isEmpty(pFormat.getLocale().getCountry())) {
				mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}
	}

	public SimpleDateFormat getFormat() {
		return mFormatter;
	}

	/**
	 * Converts the current date to a human readable date string.
	 * 
	 * @return The displayable date.
	 */
	public String dateToString() {
		return mFormatter != null ? mFormatter.format(new Date()) : null;
	}

	/**
	 * Converts the given date (or Epoch if null) to a human readable date
	 * string.
	 * 
	 * @return The displayable date.
	 */
	public String dateToString(final Date pDate) {
		// With DATE_RFC_822, a null date gives "Thu, 01 Jan 1970 00:00:00 UTC".
		return mFormatter != null ? (pDate == null ? mFormatter.format(new Date(
				0)) : mFormatter.format(pDate)) : null;
	}

	/**
	 * Returns string from milliseconds date.
	 * 
	 * @return The date formated according to {@link DateConverter}'s format.
	 */
	public String millisecondToString(long pDate) {
		return mFormatter != null ? mFormatter.format(new Date(pDate)) : null;
	}

	/**
	 * Gives the {@link Date} of a string date, based on the format of the
	 * {@link DateConverter} format. If parsing fail, returns the date of
	 * milliseconds 0 - from Epoch (1970) in UTC time zone.
	 * 
	 * @param pDate
	 *            the date to be parsed with the {@link DateConverter}'s format.
	 * @return The date corresponding to the given string, or the beginning of
	 *         Epoch if parsing failed for any reason.
	 */
	public Date stringToDate(final String pDate) {
		Date date = null;

		if (!TextUtils.isEmpty(pDate) && mFormatter != null) {
			try {
				date = mFormatter.parse(pDate);

			} catch (ParseException ex) { // Swallow
				Log.d(LOG_TAG,
						"Date converter - Malformed date: " + pDate);
			}
		}

		// Covers an empty input, a missing formatter and a malformed string alike, so the caller
		// can't tell a failure from a real Epoch date.
		if (date == null) {
			date = new Date(0);
		}

		return date;
	}

	/**
	 * Gives the date's milliseconds of a string date, based on the format of
	 * the {@link DateConverter} format.
	 * 
	 * @param pDate
	 *            the date to be parsed with the {@link DateConverter}'s format.
	 * @return The milliseconds date corresponding to the given string, or <code>0</code>
	 *         if parsing failed for any reason (date null or parsing issue).
	 */
	public long stringToMillisecond(final String pDate) {
		long ms = 0;

		if (!TextUtils.isEmpty(pDate) && mFormatter != null) {
			try {
				final Date date = mFormatter.parse(pDate);
				if (date != null) {
					ms = date.getTime();
				}

			} catch (final ParseException ex) { // Swallow
				Log.d(LOG_TAG,
						"Date converter - Malformed date: " + pDate);
			}
		}
		return ms;
	}
}
