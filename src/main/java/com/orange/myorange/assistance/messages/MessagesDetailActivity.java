/*
 * Shows one stored push message on its own screen: its icon, body and formatted date, taken from a
 * Data object passed in the launching intent's extras under DATA. onCreate reads that object and
 * fills the views. onResume marks it read in local storage every time the screen returns to the
 * foreground. The action bar home button goes through the same back handling as the hardware key.
 */
package com.orange.myorange.assistance.messages;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.messages.data.Data;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

public class MessagesDetailActivity extends AbstractOverflowMenuActivity {
	
	private ActionBar actionBar;

	/**
	 * Extras key under which the caller must put a parcelable Data; onCreate reads msg from it.
	 */
	public static final String DATA = "data";

	private Data msg;
	
	// when true, the back key is ignored
	private boolean shuntBackKey = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "MessagesDetailActivity";

		Utils.switchToUserLocale(this);
		setTitle(R.string.option_details);
		
		Bundle arguments = getIntent().getExtras();
		setContentView(R.layout.assistance_messages_detail);
		
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.show();
		
		if (arguments != null) {
			MyLog.i(TAG, "Arguments are not null");
			msg = (Data) arguments.get(DATA);
			MyLog.v(TAG, "**** Message ****\n" + msg.toString());
		}
		
		ImageView catImage = (ImageView) findViewById(R.id.category_image);
		final TextView text = (TextView) findViewById(R.id.msgText);
		final TextView date = (TextView) findViewById(R.id.msgDate);
		
		// Pick the message icon, falling back to the "info" icon
		int categoryImageResId = Utils.getDrawableResourceIdByEdenId(this, msg.linkToIcon);
		// A result of -1 means no drawable matched. The second lookup with "info" can also return
		// -1, in which case the image is hidden but keeps its layout space, because INVISIBLE is
		// used rather than GONE.
		if(categoryImageResId == -1) {
			MyLog.v(TAG, "icon not found");
			categoryImageResId = Utils.getDrawableResourceIdByEdenId(this, "info");
		}
		if(categoryImageResId != -1) {
			catImage.setImageResource(categoryImageResId);
			catImage.setVisibility(View.VISIBLE);
		} else {
			catImage.setVisibility(View.INVISIBLE);
		}
		
		date.setTextColor(getResources().getColor(R.color.msg_read_date));
		text.setTextColor(getResources().getColor(R.color.msg_read_text));
		
		text.setText(msg.message);
		date.setText(msg.getDate(this));
	}
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) { // done from the top bar actionbar
        	MyLog.d(TAG, "Home...");
        	// Home is routed through onBackPressed so the shuntBackKey check applies to it too;
        	// the item is still passed to super afterwards.
        	onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onBackPressed() {
		if(!shuntBackKey) {
			super.onBackPressed();
		}
	}
	
	@Override
	public String getOverflowMenuCode() {
		return "";
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG,"onPause");
		MyOrangeApplication.activityPaused(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MyLog.v(TAG,"onResume");
		// if we were in BG we come back in FG
		MyOrangeApplication.activityResumed(this);
		// Runs on every resume, not only the first, and flags the message read through
		// MessagesLocalStorageManager using its text, date and channel.
		msg.setMessageRead(this);
		sendStats();
	}

	private void sendStats() {
	}

}
