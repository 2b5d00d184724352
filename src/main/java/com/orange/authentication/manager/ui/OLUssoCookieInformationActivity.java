/*
 * Shows a fixed information screen whose button toggles an expandable text block, and maps the
 * action bar home item to back navigation.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.orange.authentication.R;
import com.orange.authentication.actionbarcompat.ActionBarActivity;

public class OLUssoCookieInformationActivity extends ActionBarActivity {

	/**
	 * Builds the explicit intent callers use to open this screen.
	 */
	static Intent getNewIntent(Context context){
		Intent intent = new Intent(context, OLUssoCookieInformationActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);
		setTitle(R.string.TITLE_AUTHENTICATION);

		findViewById(R.id.expandBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View expandText = findViewById(R.id.expandText);
				// Only VISIBLE counts as shown, so text that is INVISIBLE becomes VISIBLE on the
				// next click.
				if (expandText.getVisibility()==View.VISIBLE){
					expandText.setVisibility(View.GONE);
				}
				else{
					expandText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// After going back, the event still reaches the superclass, and its result is
				// returned.
				onBackPressed();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
