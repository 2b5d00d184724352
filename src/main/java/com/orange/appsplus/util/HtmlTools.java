package com.orange.appsplus.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.Formatter;

/**
 * Helper class to format HTML content.
 * <p>
 * You can easily register a default {@link #sHtmlTextColor html text color} /
 * {@link #sHtmlBackground background} using provided methods, and an optional
 * external stylesheet with {@link #setCssFile(String)}.
 */
public final class HtmlTools {

	private static final String TAG_BODY = "<body>";
	private static final String TAG_BODY_UPPER = "<BODY>";

	private static final String TAG_HEAD = "<head>";
	private static final String TAG_HEAD_UPPER = "<HEAD>";
	/**
	 * Prefix used to load internal assets files; it is stripped from the
	 * stylesheet links.
	 */
	private static final String ASSETS_PREFIX = "file:///android_asset/";
	private static final String HEXADECIMAL_COLOR_PREFIX = "#";
	/**
	 * CSS format for {@link String#format} method (%s: css file name without
	 * the {@link #ASSETS_PREFIX}).
	 */
	private static final String PATTERN_CSS_LINK = "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />";
	/**
	 * CSS format for {@link String#format} method (%s: background color value;
	 * %s: text color value).
	 * <p>
	 * Inserted before the {@link #PATTERN_CSS_LINK external stylesheet}.
	 */
	private static final String PATTERN_CSS_INTERNAL = "<style type=\"text/css\">body {background-color:%s;color:%s;}</style>";
	/**
	 * Formatters here are created with a null locale, so no localization applies and %.2f always
	 * uses '.', as CSS requires.
	 */
	private static final String PATTERN_RGBA_COLOR = "rgba(%d,%d,%d,%.2f)";
	private static final String CSS_COLOR_TRANSPARENT = "transparent";
	private static final String CSS_COLOR_VERY_DARK_GREY = "#333333";
	private static final String HTML_HEADER_BEGIN = "<!DOCTYPE html><html><head><title>Rich Content</title><meta charset=\"UTF-8\">";
	private static final String HTML_IGNORE_DENSITY = "<head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />";
	private static final String STRING_BLANK = "";
	private static final String HTML_HEADER_END = "</head>";
	private static final String HTML_BODY_END = "</body></html>";

	/**
	 * Null is allowed through the String setters; %s then writes the text "null" into the style.
	 */
	private static String sHtmlBackground = CSS_COLOR_TRANSPARENT;
	/** Very dark grey: #333333. */
	private static String sHtmlTextColor = CSS_COLOR_VERY_DARK_GREY;

	private static String sCssLink = STRING_BLANK;

	/**
	 * Mask applied to the color before extracting its components (keeps all
	 * bits).
	 */
	private static final int COLOR_MASK = 0xFFFFFFFF;
	private static final int MAX_VALUE_COLOR_COMPONENT = 255;

	/**
	 * Sets the default text color for {@link #formatContent(String)}.
	 * 
	 * @param pColor
	 *            The color, converted to a CSS rgba color.
	 */
	public static void setDefaultHtmlTextColor(int pColor) {
		final String color = intToCssRgbaColor(pColor);
		if (color != null) {
			sHtmlTextColor = color;
		}
	}

	/**
	 * Sets the default text color for {@link #formatContent(String)} from a
	 * theme attribute; falls back to very dark grey if it can't be resolved.
	 * 
	 * @param pContext
	 *            The context whose theme resolves the attribute.
	 * @param pAttr
	 *            The attribute holding the color.
	 */
	public static void setDefaultHtmlTextColorFromAttr(Context pContext,
			int pAttr) {
		sHtmlTextColor = getColorFromAttribute(pContext, pAttr);

		if (sHtmlTextColor == null) {
			// Ensure it's CSS color format else will mess up all articles...
			sHtmlTextColor = CSS_COLOR_VERY_DARK_GREY;
		}
	}

	/**
	 * Sets the default text color for {@link #formatContent(String)}.
	 * Format of the color must be CSS-compatible (such as "#xxx",
	 * "rgb(r,g,b)", etc.)
	 * 
	 * @param pColor
	 *            The CSS color.
	 */
	public static void setDefaultHtmlTextColor(String pColor) {
		sHtmlTextColor = pColor;
	}

	/**
	 * Sets the default background for {@link #formatContent(String)}.
	 * 
	 * @param pColor
	 *            The color, converted to a CSS rgba color.
	 */
	public static void setDefaultHtmlBackground(int pColor) {
		final String color = intToCssRgbaColor(pColor);
		if (color != null) {
			sHtmlBackground = color;
		}
	}

	public static void setDefaultHtmlBackground(String pColor) {
		sHtmlBackground = pColor;
	}

	/**
	 * Builds an external CSS link.
	 * 
	 * @param pUrl
	 *            The resource to load (ex: "file:///android_asset/meh.css"),
	 *            or null to get an empty link.
	 * @return A complete external CSS link without the assets prefix, or an
	 *         empty string.
	 */
	public static String buildCssLink(final String pUrl) {
		final String ret;

		if (TextUtils.isEmpty(pUrl)) {
			ret = STRING_BLANK;

		} else {
			final Formatter formatter = new Formatter(new StringBuilder(), null);
			formatter.format(PATTERN_CSS_LINK,
					pUrl.replace(ASSETS_PREFIX, STRING_BLANK));
			formatter.flush();
			ret = formatter.toString();
			formatter.close();
		}
		return ret;
	}

	/**
	 * Sets the external stylesheet added by {@link #formatContent(String)},
	 * or removes it if the file is empty.
	 */
	public static void setCssFile(String pfile) {
		if (TextUtils.isEmpty(pfile)) {
			sCssLink = STRING_BLANK;
			return;
		}
		// Same link building as buildCssLink; the result is reused by every later formatContent
		// call.
		final Formatter formatter = new Formatter(new StringBuilder(), null);
		formatter.format(PATTERN_CSS_LINK,
				pfile.replace(ASSETS_PREFIX, STRING_BLANK));
		formatter.flush();
		sCssLink = formatter.toString();
		formatter.close();
	}

	/**
	 * Formats the content with the default text color and background (see
	 * {@link #setDefaultHtmlTextColor(int)} and
	 * {@link #setDefaultHtmlBackground(int)}).
	 * 
	 * @param pContent
	 *            The article content to format with background and text color.
	 * @return The formatted HTML content.
	 * @see #formatContent(String, int, int)
	 */
	public static String formatContent(String pContent) {
		return formatContent(pContent, sHtmlTextColor, sHtmlBackground);
	}

	/**
	 * Formats the content with the given text color and background; a value
	 * of <code>-1</code> keeps the default one.
	 * 
	 * @param pContent
	 *            The HTML article content to format.
	 * @param pTextColor
	 *            The text color to apply within the content.
	 * @param pTextBackground
	 *            The background color to apply within the content.
	 * @return The formatted HTML content. (see
	 *         {@link #formatContent(String)})
	 * @see #formatContent(String)
	 */
	public static String formatContent(String pContent, final int pTextColor,
			final int pTextBackground) {
		// -1 is also opaque white (0xFFFFFFFF), so opaque white can't be requested here and falls
		// back to the default. Text becomes #rrggbb with alpha dropped; background becomes rgba.
		return formatContent(
				pContent,
				pTextColor == -1 ? sHtmlTextColor
						: intToCssHexColor(pTextColor),
				pTextBackground == -1 ? sHtmlBackground
						: intToCssRgbaColor(pTextBackground));
	}

	/**
	 * Just used by the internal methods (but could be useful).
	 * 
	 * @param pContent
	 *            The HTML article content to format.
	 * @param pTextColor
	 *            The CSS-compatible value (<strong>not checked</strong>).
	 * @param pTextBackground
	 *            The CSS-compatible value (<strong>not checked</strong>).
	 * @return The formatted HTML content, or the given content if formatting
	 *         failed.
	 * @see #formatContent(String)
	 */
	public static String formatContent(String pContent, String pTextColor,
			String pTextBackground) {
		// pContent must not be null; indexOf runs outside the try. Only a bare "<head>" tag
		// without attributes is found, lowercase first.
		int headIndex = pContent.indexOf(TAG_HEAD);

		if (headIndex == -1) {
			headIndex = pContent.indexOf(TAG_HEAD_UPPER);
		}

		final Formatter formatter = new Formatter(new StringBuilder(), null);

		try {
			if (headIndex == -1) {
				formatter.out().append(HTML_HEADER_BEGIN);
			} else {
				// Both tag spellings have the same length, so this is correct for either.
				headIndex += TAG_HEAD.length();
				formatter.out().append(pContent.substring(0, headIndex));
			}

			// Set the background and text colors
			formatter.format(PATTERN_CSS_INTERNAL, pTextBackground, pTextColor);
			// Maybe a specific stylesheet
			formatter.out().append(sCssLink);

			// The internal style and link go right after the head opening tag, before the existing
			// head content. The link follows the style, so the stylesheet's rules override the
			// colors.
			if (headIndex != -1) {
				// Metas, and other headers that may be defined...
				formatter.out().append(pContent.substring(headIndex));

			} else {
				// closing the HEAD tag
				formatter.out().append(HTML_HEADER_END);

				// then the content from its body if it exists, else the
				// whole content wrapped in a body
				int bodyIndex = pContent.indexOf(TAG_BODY);

				if (bodyIndex == -1) {
					bodyIndex = pContent.indexOf(TAG_BODY_UPPER);
				}

				// Without a head tag, any text before the body tag is dropped. Without a body tag,
				// the whole content is wrapped.
				if (bodyIndex == -1) {
					formatter.out().append(TAG_BODY).append(pContent)
							.append(HTML_BODY_END);
				} else {
					formatter.out().append(pContent.substring(bodyIndex));
				}
			}

			formatter.flush();
			// Reached only if nothing threw; otherwise the original content is returned unchanged.
			pContent = formatter.toString();

		} catch (final Exception ex) {
			// Swallow
		} finally {
			formatter.close();
		}
		return pContent;
	}

	/**
	 * Finds the value of the specified color attribute in the context's theme.
	 * 
	 * @return The color as a CSS rgba color, or <code>null</code> if it
	 *         couldn't be resolved.
	 */
	static String getColorFromAttribute(Context pContext, int pAttr) {
		String textColor = null;
		final TypedValue resourceOut = new TypedValue();
		if (pContext.getTheme()
				.resolveAttribute(pAttr, resourceOut, true) == true) {

			try {
				// Attributes are resolved through references. A literal color is used as is, another
				// non-reference result is read as a color resource, while a reference is treated as
				// a style whose textColor is read.
				if (resourceOut.type >= TypedValue.TYPE_FIRST_COLOR_INT
						&& resourceOut.type <= TypedValue.TYPE_LAST_COLOR_INT) {
					textColor = intToCssRgbaColor(resourceOut.data);

				} else if (resourceOut.type != TypedValue.TYPE_REFERENCE) {
					textColor = intToCssRgbaColor(pContext.getResources().getColor(
							resourceOut.resourceId));

				} else {
					final TypedArray values = pContext.getTheme()
							.obtainStyledAttributes(resourceOut.resourceId,
									new int[] { android.R.attr.textColor });

					// -1 doubles as the "missing" marker. A literal opaque white also reads as -1
					// and then goes through getResourceId.
					int color = values.getColor(0, -1);

					if (color != -1) {
						textColor = intToCssRgbaColor(color);

					} else {
						final int colorRes = values.getResourceId(0, -1);
						if (colorRes != -1) {
							textColor = intToCssRgbaColor(values.getResources()
									.getColor(colorRes));
						}
					}
				}

			} catch (final Resources.NotFoundException ex) {}
		}
		// Null when the attribute doesn't resolve or its resource is not found.
		return textColor;
	}

	static String getColorFromAttribute(Context pContext, int pAttr,
			String pDefault) {
		String color = getColorFromAttribute(pContext, pAttr);
		if (color == null) {
			color = pDefault;
		}
		return color;
	}

	/**
	 * Converts a color to a CSS hexadecimal color (#rrggbb), ignoring alpha.
	 */
	public static String intToCssHexColor(final int pColor) {
		// For example, 0xFF336699 gives "#336699".
		return new StringBuilder(HEXADECIMAL_COLOR_PREFIX).append(
				String.format("%02x%02x%02x", Color.red(pColor),
						Color.green(pColor), Color.blue(pColor))).toString();
	}

	/**
	 * Converts a color to a CSS rgba color, or null if formatting failed.
	 */
	public static String intToCssRgbaColor(final int pColor) {
		final int colorInt = pColor & COLOR_MASK;

		// For example, alpha 0x80 gives 128/255 = 0.50, so 0x80FF0000 becomes
		// "rgba(255,0,0,0.50)".
		final float alpha = Color.alpha(colorInt) / (float) MAX_VALUE_COLOR_COMPONENT;

		final Formatter formatter = new Formatter(new StringBuilder(), null);
		String color = null;

		try {
			formatter.format(PATTERN_RGBA_COLOR, Color.red(colorInt),
					Color.green(colorInt), Color.blue(colorInt), alpha);
			formatter.flush();
			color = formatter.toString();

		} catch (final Exception ex) {
			// Swallow
		} finally {
			formatter.close();
		}
		return color;
	}

	/**
	 * Inserts a viewport meta tag ignoring the screen density into the HEAD
	 * tag of the given HTML content.
	 * 
	 * @see #formatContent(String)
	 */
	public static String ignoreDensity(final String pContent) {

		String htmlCode = pContent;

		if (!TextUtils.isEmpty(pContent)) {

			// Every lowercase head tag is replaced; the uppercase one only when no lowercase
			// exists. The replacement starts with "<head>", so the tag is kept and the meta is
			// inserted after it. Null or empty content is returned as is.
			if (htmlCode.contains(TAG_HEAD) || htmlCode.contains(TAG_HEAD_UPPER)) {
				if (htmlCode.contains(TAG_HEAD)) {
					htmlCode = htmlCode.replace(TAG_HEAD, HTML_IGNORE_DENSITY);

				} else if (htmlCode.contains(TAG_HEAD_UPPER)) {
					htmlCode = htmlCode.replace(TAG_HEAD_UPPER, HTML_IGNORE_DENSITY);
				}
			}
		}
		return htmlCode;
	}

	/**
	 * Utility class, not instantiable.
	 */
	private HtmlTools() {}
}
