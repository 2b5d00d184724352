package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import com.orange.appsplus.util.HtmlTools;

/**
 * This class allows to customize the Orange Applications+ widget.
 * 
 */
public final class AppsPlusTheme {

	/**
	 * Applied to DEFAULT_THEME in the static block below. Every other theme falls back to these
	 * values for any field it leaves unset.
	 */
	private static final int HIGHLIGHT_ITEM_TEXT_COLOR = android.R.color.primary_text_dark;	
	/**
	 * Zero means there is no dedicated highlight drawable. getHighlightItemBackground then falls
	 * back to the item background.
	 */
	private static final int HIGHLIGHT_ITEM_BACKGROUND = 0;
	private static final int ITEM_BACKGROUND = android.R.drawable.list_selector_background;
	private static final String STRING_BLANK = "";
	
	/**
	 * This is a three-state flag. NOT_SET lets a theme defer to DEFAULT_THEME, which a plain
	 * boolean cannot express.
	 */
	private static enum PseudoBoolean {
		NOT_SET, FALSE, TRUE
	}

	/**
	 * Must stay declared above the static block. Static initializers run in textual order, so
	 * moving this line below the block would make the block call setters on null.
	 */
	private static final AppsPlusTheme DEFAULT_THEME = new AppsPlusTheme();

	/**
	 * Static initializer
	 */
	// __________
	// ********** STATIC
	static {
		// Setup default theme
		DEFAULT_THEME.setItemBackground(ITEM_BACKGROUND);
		DEFAULT_THEME.setHighlightItemBackground(HIGHLIGHT_ITEM_BACKGROUND);
		DEFAULT_THEME.setHighlightItemTextColor(HIGHLIGHT_ITEM_TEXT_COLOR);
		// This also calls HtmlTools.setCssFile with the blank name, so loading this class sets
		// HtmlTools state, not just the theme.
		DEFAULT_THEME.setRichDescriptionCssFile(STRING_BLANK);
		// This also calls CoverflowView.displayName(false), so loading this class configures the
		// coverflow view.
		DEFAULT_THEME.displayNameInCoverflow(false);
		DEFAULT_THEME.enableDirectCall(true);
		DEFAULT_THEME.enableDirectSMS(true);
	}

	/**
	 * Package-private, so callers outside the package start from getDefault(). Every field starts
	 * at its "unset" value (0, NOT_SET or null), so each getter defers to DEFAULT_THEME until a
	 * setter is called.
	 */
	AppsPlusTheme() {
		mItemBackground = 0;
		mHighlitghtItemBackground = 0;
		mHighlitghtItemtextColor = 0;
		mNameDisplayedInCoverflow = PseudoBoolean.NOT_SET;
		mDirectCallEnabled = PseudoBoolean.NOT_SET;
		mDirectSMSEnabled = PseudoBoolean.NOT_SET;
		// The CSS link is not changed (mCssLink is null) since if null,
		// getRichDescriptionCssLink returns the default theme's CSS link.
	}

	/**
	 * Get the widget's default theme.
	 * 
	 * @return default theme
	 */
	public static AppsPlusTheme getDefault() {
		// This is the shared instance. Changes made through it reach every theme whose matching
		// field is still unset.
		return DEFAULT_THEME;
	}

	// __________
	// ********** ITEM BACKGROUND
	/**
	 * List item's background.
	 */
	private int mItemBackground;

	/**
	 * Get the item background
	 * 
	 * @return Id of the background drawable used for list items at all levels
	 */
	int getItemBackground() {
		// 0 is the "unset" marker, so passing 0 to setItemBackground restores the fallback to the
		// default theme.
		return (mItemBackground == 0) ? DEFAULT_THEME.getItemBackground()
				: mItemBackground;
	}

	/**
	 * Set item background
	 * 
	 * @param pId
	 *            Id of the background drawable
	 */
	public void setItemBackground(int pId) {
		mItemBackground = pId;
	}
	
	/**
	 * Accepts either a drawable id or a theme attribute, resolved through pContext. Returns false
	 * and leaves the current background unchanged when neither works.
	 */
	public boolean setItemBackground(int pId, Context pContext) {
		boolean retVal = false;
		int id = this.getDrawableIdentifier(pId, pContext);
		if (id != 0) {
			retVal = true;
			mItemBackground = id;
		}
		return retVal;
	}

	// __________
	// ********** RICH DESCRIPTION CSS 
	/**
	 * Link to HTML/CSS stylesheet (in assets only).
	 * <ul>
	 * <li>mCssLink = null: default value of the theme. No setting was required.
	 * This is resolved to the default CSS link to be applied.</li>
	 * <br />
	 * <li>mCssLink = "" (blank): rich description page shall not be styled.</li>
	 * <br>
	 * <li>mCssLink = url-to-file: an asset file.</li>
	 * </ul>
	 */
	private String mCssLink;

	/**
	 * Get HTML/CSS stylesheet for rich description
	 * 
	 * @return CSS link to be used for visual presentation of a rich description
	 */
	String getRichDescriptionCssLink() {
		// Only null defers to the default theme. A blank or any other value is returned as it
		// stands.
		return (mCssLink == null) ? DEFAULT_THEME.getRichDescriptionCssLink()
				: mCssLink;
	}

	/**
	 * Set rich description CSS
	 * 
	 * <ul>
	 * <li>rich description page won't be styled: "" (pfile=empty)</li>
	 * <li>custom style from asset: pfile=[url-to-file]</li>
	 * </ul>
	 * 
	 * @param pfile
	 *            CSS link to be applied to the rich description HTML page
	 */
	public void setRichDescriptionCssFile(String pfile) {
		// Builds the CSS link
		HtmlTools.setCssFile(pfile);
		// The stored value is whatever HtmlTools.buildCssLink returns, not the file name.
		// setCssFile is a static call, so its effect is shared by all themes.
		mCssLink = HtmlTools.buildCssLink(pfile);
	}

	// __________
	// ********** SELECTION
	/**
	 * List item's background when the item is highlighted.
	 */
	private int mHighlitghtItemBackground;

	/**
	 * Get the highlighted item's background
	 * 
	 * @return Id of a color or a drawable representing the highlighted item's background
	 */
	int getHighlightItemBackground() {
		// Three-level fallback: this theme's value, then the default theme's highlight, then this
		// theme's item background. With the default highlight at 0, an unset highlight resolves to
		// getItemBackground().
		return (mHighlitghtItemBackground == 0) ? ((DEFAULT_THEME
				.mHighlitghtItemBackground == 0) ? getItemBackground()
				: DEFAULT_THEME.mHighlitghtItemBackground)
				: mHighlitghtItemBackground;
	}

	/**
	 * Set item background of a highlighted item
	 * 
	 * @param pId
	 *            Id (color or drawable) to be used for an item's background
	 *            which is in "highlight" state
	 */
	public void setHighlightItemBackground(int pId) {
		mHighlitghtItemBackground = pId;
	}
	
	/**
	 * As with setItemBackground(int, Context), false means no change was made.
	 */
	public boolean setHighlightItemBackground(int pId, Context pContext) {
		boolean retVal = false;
		int id = this.getDrawableIdentifier(pId, pContext);
		if (id != 0) {
			retVal = true;
			mHighlitghtItemBackground = id;
		}
		return retVal;
	}

	/**
	 * List item's text color when the item is highlighted.
	 */
	private int mHighlitghtItemtextColor;

	/**
	 * Get the highlighted item's text color.
	 * 
	 * @return Id of a color representing the highlighted item's text color
	 */
	int getHighlightItemTextColor() {
		return (mHighlitghtItemtextColor == 0) ? DEFAULT_THEME
				.getHighlightItemTextColor() : mHighlitghtItemtextColor;
	}

	/**
	 * Set text color of a highlighted item
	 * 
	 * @param pRes
	 *            Id of the color to be used for an item's text color which is in highlighted state
	 */
	public void setHighlightItemTextColor(int pRes) {
		mHighlitghtItemtextColor = pRes;
	}
	
	/**
	 * Resolved through getColorIdentifier. False leaves the text color unchanged.
	 */
	public boolean setHighlightItemTextColor(int pId, Context pContext) {
		boolean retVal = false;
		int id = this.getColorIdentifier(pId, pContext);
		if (id != 0) {
			retVal = true;
			mHighlitghtItemtextColor = id;
		}
		return retVal;
	}

	// __________
	// ********** COVERFLOW NAMES
	/**
	 * State of the coverflow naming (if any).
	 */
	private PseudoBoolean mNameDisplayedInCoverflow;

	/**
	 * Get the status of the name display in coverflow view
	 * 
	 * @return true if the name is displayed in the coverflow view, false
	 *         otherwise
	 */
	boolean isNameDisplayedInCoverflow() {
		// NOT_SET defers to the default theme. TRUE and FALSE are final for this theme.
		return (mNameDisplayedInCoverflow == PseudoBoolean.NOT_SET) ? DEFAULT_THEME
				.isNameDisplayedInCoverflow()
				: (mNameDisplayedInCoverflow == PseudoBoolean.TRUE);
	}

	/**
	 * Enable coverflow naming.
	 * 
	 * @param pDoIt
	 *            Indicates whether the name shall be displayed in the coverflow
	 *            (true in yes, false otherwise)
	 */
	public void displayNameInCoverflow(boolean pDoIt) {
		// This static call affects the coverflow view for every theme, not just this one. It runs
		// before the flag is stored.
		CoverflowView.displayName(pDoIt);
		if (pDoIt) {
			mNameDisplayedInCoverflow = PseudoBoolean.TRUE;
		} else {
			mNameDisplayedInCoverflow = PseudoBoolean.FALSE;
		}
	}

	// __________
	// ********** DIRECT ACTIONS
	/**
	 * Indicates whether direct conversation is enabled when selecting a phone
	 * number
	 */
	private PseudoBoolean mDirectCallEnabled;

	/**
	 * Get direct call action status
	 * 
	 * @return Indicates whether direct call is enabled for the widget
	 */
	boolean isDirectCallEnabled() {
		return (mDirectCallEnabled == PseudoBoolean.NOT_SET) ? DEFAULT_THEME
				.isDirectCallEnabled() : (mDirectCallEnabled == PseudoBoolean.TRUE);
	}

	/**
	 * Enable or disable direct call action.
	 * 
	 * @param pDoIt
	 *            true to enable direct call from widget, false otherwise
	 */
	public void enableDirectCall(boolean pDoIt) {
		if (pDoIt) {
			mDirectCallEnabled = PseudoBoolean.TRUE;
		} else {
			mDirectCallEnabled = PseudoBoolean.FALSE;
		}
	}

	/**
	 * Indicates whether direct SMS is enabled when selecting a phone number
	 */
	private PseudoBoolean mDirectSMSEnabled;

	/**
	 * Get direct SMS action status
	 * 
	 * @return Indicates whether direct SMS is enabled for the widget
	 */
	public boolean isDirectSMSEnabled() {
		return (mDirectSMSEnabled == PseudoBoolean.NOT_SET) ? DEFAULT_THEME
				.isDirectSMSEnabled()
				: (mDirectSMSEnabled == PseudoBoolean.TRUE);
	}

	/**
	 * Enable or disable direct SMS action.
	 * 
	 * @param pDoIt
	 *            true to enable direct SMS from widget, false otherwise
	 */
	public void enableDirectSMS(boolean pDoIt) {
		if (pDoIt) {
			mDirectSMSEnabled = PseudoBoolean.TRUE;
		} else {
			mDirectSMSEnabled = PseudoBoolean.FALSE;
		}
	}
	
	/**
	 * Any exception from the lookup, such as for an unknown id, yields false instead of
	 * propagating.
	 */
	public boolean isDrawable(int pId, Context pContext)
	{
		boolean retVal = false;
		try {
			Drawable draw = pContext.getResources().getDrawable(pId);
			if (draw != null) {
				retVal = true;
			}
		} catch (Exception e) {
			// nothing
		}
		
		return retVal;
	}
	
	/**
	 * Returns 0 when nothing fits. pId is tried first as a drawable id, then as a theme attribute.
	 * Because resolveRefs is false, a reference arrives as an id in value.data and is checked
	 * again.
	 */
	public int getDrawableIdentifier(int pId, Context pContext)
	{
		int retVal = 0;

		if (isDrawable(pId, pContext)) {
			retVal = pId;
		} else {
			TypedValue value = new TypedValue();
			if (pContext.getTheme().resolveAttribute(pId, value, false)) {
				if (value.type == TypedValue.TYPE_REFERENCE) {
					if (isDrawable(value.data, pContext)) {
						retVal = value.data;
					}					
				} else if ((value.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {// Color
					retVal = value.resourceId;					
				}					
			}
		}
		if (retVal == 0) {
			Log.d("AppsPlus_Widget", "AppsPlusTheme.getDrawable() - Cannot interpret as drawable");
		}
		return retVal;
	}

	/**
	 * Only the absence of an exception counts; the color value itself is discarded.
	 */
	public boolean isColor(int pId, Context pContext)
	{
		boolean retVal = false;
		try {
			@SuppressWarnings("unused")
			int color = pContext.getResources().getColor(pId);
			retVal = true;
		} catch (Exception e) {
			// nothing
		}		
		return retVal;
	}
	
	/**
	 * Same resolution order as getDrawableIdentifier, with isColor as the check. 0 means nothing
	 * could be resolved.
	 */
	public int getColorIdentifier(int pId, Context pContext)
	{
		int retVal = 0;

		if (isColor(pId, pContext)) {
			retVal = pId;
		} else {
			TypedValue value = new TypedValue();
			if (pContext.getTheme().resolveAttribute(pId, value, false)) {
				if (value.type == TypedValue.TYPE_REFERENCE) {
					if (isColor(value.data, pContext)) {
						retVal = value.data;
					}					
				} else if ((value.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {// Color
					retVal = value.resourceId;					
				}					
			}
		}
		if (retVal == 0) {
			Log.d("AppsPlus_Widget", "AppsPlusTheme.getColor() - Cannot interpret as color");
		}
		return retVal;
	}

}
