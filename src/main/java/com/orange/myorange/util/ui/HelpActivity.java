/*
 * Shows a help screen whose title and description layout come from the launching intent's extras
 * under TITLE and DESC_LAYOUT. onCreate sets up an action bar with a back icon, puts the title in
 * the header, and appends the inflated description view to the root container. onPause and
 * onResume report the activity to MyOrangeApplication. Subclasses can override getHelpTitle and
 * getHelpDescLayoutResId to supply these without extras.
 */
package com.orange.myorange.util.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class HelpActivity extends AbstractOverflowMenuActivity {

	public static final String TITLE = "TITLE_ID";
	public static final String DESC_LAYOUT = "DESC_LAYOUT";

	private TextView header;
	private ActionBar actionBar;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set after super.onCreate, so logging inside the superclass's onCreate still sees the
    	// previous TAG value.
    	TAG = "HelpActivity";
    	setTitle(R.string.help);
		Utils.switchToUserLocale(this);

		setContentView(R.layout.help_activity);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		header = (TextView) findViewById(R.id.header);
		header.setText(getHelpTitle());

		ViewGroup rootView = (ViewGroup) findViewById(R.id.root);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params declared on the description's root
		// element are not applied when it is added.
		View descView = inflater.inflate(getHelpDescLayoutResId(), null);
		rootView.addView(descView);
    }

    protected String getHelpTitle(){
    	// getExtras returns null when the intent carries no extras.
    	return getIntent().getExtras().getString(TITLE);
    }
    
    protected int getHelpDescLayoutResId(){
    	return getIntent().getExtras().getInt(DESC_LAYOUT);
    }

    @Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG, "onPause");
		MyOrangeApplication.activityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.v(TAG, "onResume");
		MyOrangeApplication.activityResumed(this);
	}

	@Override
	public String getOverflowMenuCode() {
		return null;
	}

}
