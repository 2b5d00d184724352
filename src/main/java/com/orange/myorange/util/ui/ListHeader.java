/*
 * Drives a header made of a date TextView and a separator, both looked up by id in an activity or
 * a view. Both setters make the text visible, and also make the separator visible when
 * showHeaderSeparator is true. setDate formats its argument into the string resource textId, while
 * setText shows its argument as given.
 */
package com.orange.myorange.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.orange.myorange.R;

public class ListHeader {

	/**
	 * Only makes the separator visible; it never hides a separator that is already shown.
	 */
	public boolean showHeaderSeparator = true;

	private Context context;
	private TextView dateTextView;
	private View separator;

	private int textId = -1;

	public ListHeader(Activity a, int textId) {
		this.context = a;
		this.dateTextView = (TextView) a.findViewById(R.id.date);
		this.separator = a.findViewById(R.id.separator);
		this.textId = textId;
	}

	public ListHeader(View v, int textId) {
		this.context = v.getContext();
		this.dateTextView = (TextView) v.findViewById(R.id.date);
		this.separator = v.findViewById(R.id.separator);
		this.textId = textId;
	}

	public void setDate(String text) {
		dateTextView.setVisibility(View.VISIBLE);
		if (showHeaderSeparator) {
			separator.setVisibility(View.VISIBLE);
		}

		// If textId's string is "Updated %1$s", setDate("today") shows "Updated today".
		dateTextView.setText(context.getString(textId, text));
	}
	
	public void setText(String text) {
		dateTextView.setVisibility(View.VISIBLE);
		if (showHeaderSeparator) {
			separator.setVisibility(View.VISIBLE);
		}
		dateTextView.setText(text);
	}
}
