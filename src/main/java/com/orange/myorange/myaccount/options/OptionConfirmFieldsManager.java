package com.orange.myorange.myaccount.options;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.eden.util.MyLog;
import com.orange.myorange.myaccount.options.data.FieldsData;
import com.orange.myorange.myaccount.options.data.OptionData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds one input per field the option needs to be subscribed (FieldsData), in the given layout.
 * Each input is typed after the field type, offers the prefilled values and starts with the first
 * one. What the user types is written into FieldsData.value, and after each change the listener is
 * told whether every field is filled and matches its validation regex.
 */
public class OptionConfirmFieldsManager {

	private static final String TAG = "OptionConfirmFieldsManager";

	/**
	 * Told after each change whether all the fields are valid.
	 */
	public interface onFieldsCheckedListener {
		void onFieldsValid();

		void onFieldsInvalid();
	}

	private Activity mActivity;
	private List<FieldsData> mFields;
	private onFieldsCheckedListener mListener;

	public OptionConfirmFieldsManager(Activity activity, OptionData data, LinearLayout fieldsView, onFieldsCheckedListener listener) {
		mActivity = activity;
		mFields = data.fieldsToFill;
		mListener = listener;

		for (FieldsData field : mFields) {
			addField(fieldsView, field);
		}
		checkFields();
	}

	private void addField(LinearLayout fieldsView, final FieldsData field) {
		TextView label = new TextView(mActivity);
		label.setText(field.name);
		fieldsView.addView(label);

		AutoCompleteTextView input = new AutoCompleteTextView(mActivity);
		input.setSingleLine(true);
		input.setHint(field.name);
		input.setInputType(getInputType(field.type));
		input.setThreshold(1);
		if (field.prefilledValues != null && !field.prefilledValues.isEmpty()) {
			input.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>(field.prefilledValues)));
			field.value = field.prefilledValues.get(0);
			input.setText(field.value);
		}
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				field.value = s.toString();
				checkFields();
			}
		});
		fieldsView.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Keyboard for a field type: e-mail, number or phone, else plain text.
	 */
	private int getInputType(String type) {
		if (type != null) {
			if (type.equalsIgnoreCase("email") || type.equalsIgnoreCase("e-mail")) {
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			} else if (type.equalsIgnoreCase("number")) {
				return InputType.TYPE_CLASS_NUMBER;
			} else if (type.equalsIgnoreCase("phone") || type.equalsIgnoreCase("msisdn")) {
				return InputType.TYPE_CLASS_PHONE;
			}
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	/**
	 * A field is valid when it is filled and, if it has a validation regex, its whole value
	 * matches it.
	 */
	private boolean isValid(FieldsData field) {
		if (TextUtils.isEmpty(field.value)) {
			return false;
		}
		if (TextUtils.isEmpty(field.validation)) {
			return true;
		}
		try {
			return Pattern.matches(field.validation, field.value);
		} catch (PatternSyntaxException e) {
			MyLog.e(TAG, "Bad validation pattern for " + field.name + ": " + field.validation);
			return false;
		}
	}

	private void checkFields() {
		boolean valid = true;
		for (FieldsData field : mFields) {
			if (!isValid(field)) {
				valid = false;
				break;
			}
		}
		if (valid) {
			mListener.onFieldsValid();
		} else {
			mListener.onFieldsInvalid();
		}
	}
}
