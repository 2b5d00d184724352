/*
 * Provides a space-separated multi-token autocomplete field that acts as its own tokenizer and
 * reports the id of a picked suggestion to a listener instead of inserting text. Each constructor
 * calls init, which installs the tokenizer. When a suggestion is chosen, replaceText pulls the
 * last "id=" value out of the suggestion's text form and hands it to the listener.
 * setOnSuggestionClickListener must therefore be called before the user can pick a suggestion.
 */
package com.orange.myorange.util.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.orange.eden.util.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomAutocompleteTextView extends MultiAutoCompleteTextView implements MultiAutoCompleteTextView.Tokenizer {

	private static final String TAG = "CustomAutocompleteTextView";

	private onSuggestionClickListener listener;
	private String clickedId;

	public void setOnSuggestionClickListener(onSuggestionClickListener listener) {
		this.listener = listener;
	}

	public CustomAutocompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomAutocompleteTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setEms(25);
		setTokenizer(this);
	}

	@Override
	public void setThreshold(int threshold) {
		// Ignores the requested value and always passes 0 to the superclass.
		super.setThreshold(0);
	}

	@Override
	protected void replaceText(CharSequence text) {
		MyLog.i(TAG, "replaceText:" + text);
		// Matches an "id=" entry opened by "{" or "," and closed by "}" or ","; for "{name=A,
		// id=42}" group 1 is "42".
		Pattern p = Pattern
				.compile("\\s*?[\\{,]\\s*?id=(.+?)?[\\},]\\s*?");
		Matcher m = p.matcher(String.valueOf(text));
		clickedId = "";
		// Keeps the last match, and the result is "" when nothing matches. Because the group is
		// optional, "{id=}" matches with group 1 null, so clickedId can be null.
		while (m.find()) {
			clickedId = m.group(1);
		}
		MyLog.i(TAG, "Selected item ID=" + clickedId);

		listener.onSuggestionClick(clickedId);
	}

	public interface onSuggestionClickListener {
		void onSuggestionClick(String id);
	}

	// ===============TOKENIZER======================================================

	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;

		// Walks back to just after the previous space, then skips leading spaces up to the cursor;
		// for "ab cd" with cursor 5 the start is 3.
		while (i > 0 && text.charAt(i - 1) != ' ') {
			i--;
		}
		while (i < cursor && text.charAt(i) == ' ') {
			i++;
		}

		return i;
	}

	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		int len = text.length();

		// The token ends at the first space at or after the cursor, or at the end of the text.
		while (i < len) {
			if (text.charAt(i) == ' ') {
				return i;
			} else {
				i++;
			}
		}

		return len;
	}

	public CharSequence terminateToken(CharSequence text) {
		int i = text.length();

		while (i > 0 && text.charAt(i - 1) == ' ') {
			i--;
		}

		if (i > 0 && text.charAt(i - 1) == ' ') {
			return text;
		} else {
			// Appends one space, and copies any spans of a Spanned token onto the new string so
			// its styling covers the same characters.
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + " ");
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
						Object.class, sp, 0);
				return sp;
			} else {
				return text + " ";
			}
		}
	}
}
