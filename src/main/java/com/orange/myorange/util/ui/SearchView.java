/*
 * Builds an action-bar search box: an autocomplete field with a clear icon on its right, or on its
 * left in right-to-left locales. The four-argument constructor makes this view the menu item's
 * action view and expand listener, and keeps the item disabled until setData supplies suggestions
 * through SuggestionAdapter. Expanding clears, focuses and shows the keyboard for the field;
 * collapsing hides the keyboard, and both events are forwarded to an optional extra listener.
 * Picked suggestion ids go to the suggestion listener, and editor actions go to the given
 * OnEditorActionListener.
 */
package com.orange.myorange.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.SuggestionAdapter;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.Utils;

import java.util.HashMap;
import java.util.List;

public class SearchView extends RelativeLayout implements MenuItem.OnActionExpandListener {

	private static final String TAG = "SearchView";
	/**
	 * Fixed id so the clear icon can align to the field with ALIGN_BOTTOM.
	 */
	private static final int EDITTEXT_ID = 10;

	private final int DEFAULT_SUGGESTION_LAYOUT = R.layout.suggestion_item;

	private Context mContext;
	private int suggestionLayoutRes = DEFAULT_SUGGESTION_LAYOUT;

	private CustomAutocompleteTextView editText;
	private ImageView clear;
	
	private MenuItem menuItem;
	private MenuItem.OnActionExpandListener additionnalExpandListener;
	private CustomAutocompleteTextView.onSuggestionClickListener listener;

	List<HashMap<String, String>> list;
	private TextView.OnEditorActionListener actionListener;
	
	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/**
	 * The listeners are stored before init because init hands them to the field; the layout
	 * constructors leave both null.
	 */
	public SearchView(Context context, MenuItem menuItem, CustomAutocompleteTextView.onSuggestionClickListener listener, TextView.OnEditorActionListener actionListener){
		super(context);
		mContext = context;
		this.menuItem = menuItem;
		this.listener = listener;
		this.actionListener = actionListener;
		init();
		initMenuItem();
	}

	/**
	 * Keeps only one extra listener, replacing any earlier one.
	 */
	public void addOnExpandListener(MenuItem.OnActionExpandListener listener){
		additionnalExpandListener = listener;
	}
	
	private void initMenuItem(){
		menuItem.setActionView(this);
		menuItem.setOnActionExpandListener(this);
		menuItem.setEnabled(false);
	}

	public void setSuggestionLayout(int suggestionLayoutRes) {
		this.suggestionLayoutRes = suggestionLayoutRes;
	}

	/**
	 * wrapper for the next setData method
	 */
	public void setData(List<HashMap<String, String>> list, String[] from, int[] to) {
		// The searched keys are the same as the displayed keys.
		setData(list, from, from, to);
	}

	/**
	 * list must not be null, since its size is logged. The menu item and this view stay disabled
	 * until this method is called.
	 */
	public void setData(List<HashMap<String, String>> list, String[] search, String[] from, int[] to) {
		if (menuItem != null) {
			menuItem.setEnabled(true);
		}
		MyLog.i(TAG, "nb items in suggestion list:" + list.size());
		SuggestionAdapter adapter = new SuggestionAdapter(mContext, list, suggestionLayoutRes, search, from, to);

		editText.setAdapter(adapter);
		this.setEnabled(true);
	}

	private void init() {
		setEnabled(false);
		editText = new CustomAutocompleteTextView(getContext());
		editText.setId(EDITTEXT_ID);
		editText.setBackgroundResource(R.drawable.textfield_bg_selector);
		editText.setTextColor(Color.WHITE);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		editText.setEms(25);
		// Turns off keyboard word suggestions so only the adapter's suggestions appear.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setSingleLine();
		editText.setLayoutParams(layoutParams);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible exactly while the field has text.
				if(s.length()>0){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		editText.setOnEditorActionListener(actionListener);
		
		// Limits the query to 25 characters.
		InputFilter[] inputFilter = { new InputFilter.LengthFilter(25) };
		editText.setFilters(inputFilter);
		addView(editText, layoutParams);

		clear = new ImageView(getContext());
		clear.setVisibility(View.GONE);
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, EDITTEXT_ID);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if(Utils.isLocaleRTL(mContext)){
			clear.setPadding(10, 0, 0, 0);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}else{
			clear.setPadding(0, 0, 10, 0);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		clear.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		
		addView(clear, layoutParams1);
		// Runs after the clear icon is created; the layout constructors pass a null listener here.
		editText.setOnSuggestionClickListener(listener);
	}
	
	public void clear(){
		editText.setText("");		
	}
	
	public String getSearchText(){
		return editText.getText().toString();
	}
	
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Posted to the view's queue, so the field is reset, refocused and given the keyboard
		// after the expand call returns.
		post(new Runnable() {
			@Override
			public void run() {
				editText.setText("");
				editText.clearFocus();
				editText.requestFocus();
				Utils.showKeyboard(getContext(), editText);
			}
		});
		if(additionnalExpandListener != null){
			additionnalExpandListener.onMenuItemActionExpand(item);
		}
		// Returning true lets the expand and collapse proceed.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		Utils.hideKeyboard(getContext(), editText);
		if(additionnalExpandListener != null){
			additionnalExpandListener.onMenuItemActionCollapse(item);
		}
		return true;
	}

	public void onResume() {
		sendStats();
	}

	private void sendStats() {
		// Sends the "shops_search_clic" click event on every onResume.
		StatisticsManager.getInstance(mContext).sendClickEvent("shops_search_clic");
	}

}
