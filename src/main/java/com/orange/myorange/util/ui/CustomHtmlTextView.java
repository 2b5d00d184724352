/*
 * Shows the text the view holds at construction, such as the layout's text attribute, parsed as
 * HTML. Later setText calls are shown unchanged.
 */
package com.orange.myorange.util.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomHtmlTextView extends TextView {

	@SuppressWarnings("unused")
	private static final String TAG = "CustomHtmlTextView";
	
	public CustomHtmlTextView(Context context){
		super(context);
		init();
	}
	public CustomHtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// toString drops any existing spans before the text is parsed.
		super.setText(Html.fromHtml(super.getText().toString()));
	}
}
