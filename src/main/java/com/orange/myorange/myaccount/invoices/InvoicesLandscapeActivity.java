/*
 * Displays the landscape bill history. It reads the bill list from the intent extra
 * InvoicesFragment.DATAS and hosts an InvoicesLandscapeFragment in a FrameLayout built in code. On
 * each resume it hands the bills to that fragment. The activity finishes as soon as the
 * orientation is portrait, so the caller's onActivityResult relocks portrait.
 */
package com.orange.myorange.myaccount.invoices;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.myaccount.invoices.data.Data;
import com.orange.myorange.statistics.StatisticsManager;

import java.util.List;

public class InvoicesLandscapeActivity extends FragmentActivity {

	private static final String TAG = "InvoicesLandscapeActivity";
	private List<Data> datas;
	private InvoicesLandscapeFragment fragment;
	/**
	 * The container is built in code with no layout resource, so this fixed id is what the
	 * fragment transaction targets.
	 */
	private static final int CONTAINER_ID = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The activity is being recreated by the system:
			// relaunch the application
			MyOrangeApplication.restartApplication(this);
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// When an intent is present, its extras are assumed to be non-null.
			datas = intent.getExtras().getParcelableArrayList(InvoicesFragment.DATAS);
		}
		else {
			MyLog.i(TAG, "Incoming intent is null");
		}
		
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
		
		fragment = new InvoicesLandscapeFragment();
		getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, fragment).commit();
		// Runs the committed transaction now instead of on a later pass of the main thread.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		MyLog.d(TAG, "onDestroy");
		super.onDestroy();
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
		
        Configuration config = getResources().getConfiguration();
        // Catches a return to portrait that happened while the activity was paused, since no
        // configuration callback would have reached it.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	finish();
        }
        
		MyOrangeApplication.activityResumed(this);
		if (datas != null) {
			// The bills are handed over again on every resume.
			fragment.setData(datas);
		}
		else {
			MyLog.e(TAG, "Datas is null");
		}
    	sendStats();
	}

	private void sendStats() {
        StatisticsManager.getInstance(this).sendViewEvent(this, "invoices_graph_view");
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	MyLog.d(TAG, "onConfigurationChanged to landscape");
        }
        else {
        	MyLog.d(TAG, "onConfigurationChanged to portrait");
        }
        super.onConfigurationChanged(newConfig);

        // Turning the device to portrait ends this screen and returns to the bill list.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	finish();
        }
    }
}
