/*
 * TextView that, whichever constructor builds or inflates it, swaps its typeface for an
 * ultra-light font loaded from the app's assets.
 */
package com.orange.myorange.themeorange;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaTextView extends TextView {

	public HelveticaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public HelveticaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public HelveticaTextView(Context context) {
		super(context);
		createFont();
	}

	/**
	 * Each new view reads the font file again; the path is relative to the assets folder.
	 */
	private void createFont() {
		Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/helvetica_neue_ulight.otf");
		setTypeface(customFont);
	}
}
