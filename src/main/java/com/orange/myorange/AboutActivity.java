package com.orange.myorange;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.data.model.GetAboutResponse;
import com.orange.eden.data.model.getabout.Section;
import com.orange.eden.util.MyLog;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.List;

public class AboutActivity extends SherlockFragmentActivity implements EdenListener, MyOrangeApplication.RefreshListener {

	private static final String TAG = "AboutActivity";
	
	private LayoutInflater inflater;

	private ViewLoader viewLoader = null;
	/**
	 * Set once any response has been rendered, from cache or network. After that the loader is no
	 * longer shown, and failed responses do not replace the sections on screen.
	 */
	private boolean hasData = false;
	/**
	 * Set after the first fetch on resume so that later resumes do not fetch again; notifyRefresh
	 * clears it.
	 */
	private boolean skipRefresh = false;
	/**
	 * Set when a response carries the error bit or has no content, so the next onResume fetches
	 * even if skipRefresh is true.
	 */
	private boolean forceRefresh = false;
	/**
	 * True while a fetch is in flight, so onResume cannot start a second getData call.
	 */
	private boolean refreshing = false;
	
	private TextView googleLicense;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, it calls
		// MyOrangeApplication.restartApplication rather than relying only on the restored state.
		if (savedInstanceState != null) {
			MyOrangeApplication.restartApplication(this);
		}
		// requestFeature has to run before setContentView, so on Honeycomb and later the action
		// bar feature is requested here and the bar is hidden until the layout is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			getSupportActionBar().hide();
		}
		Utils.switchToUserLocale(this);
		setTitle(ConfigManager.getInstance(this).getMenuLabel("about"));
		setContentView(R.layout.about_activity);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		TextView aboutVersion = (TextView)findViewById(R.id.about_version);
		aboutVersion.setText(getResources().getString(R.string.about_version)+ " " +Utils.getApplicationVersion(this));
		TextView aboutRevision = (TextView)findViewById(R.id.about_revision);
		aboutRevision.setText(getResources().getString(R.string.about_revision)+ " " + Utils.getApplicationRevision(this));

		googleLicense = (TextView) findViewById(R.id.google_license);
		
		// With any maps version other than v1 the terms text becomes a tappable, underlined link
		// to AboutGoogleActivity; with v1 it is hidden.
		if (!ConfigManager.getInstance(this).getMapsVersion().equals("v1")) {
			googleLicense.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this, AboutGoogleActivity.class);
					startActivity(intent);
				}
			});
			
			SpannableString content = new SpannableString(getString(R.string.google_play_terms_of_use));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
			googleLicense.setText(content);
		} else {
			googleLicense.setVisibility(View.GONE);
		}

		View aboutDataView = findViewById(R.id.about_data);
		// The ViewLoader switches between the waiting layout and the about_data container
		// according to the status set below.
		viewLoader = new ViewLoader(findViewById(R.id.waiting_layout), null, aboutDataView);
		MyOrangeApplication.addRefreshListener("about_key", this);
		this.inflater = LayoutInflater.from(this);
		
		// Cached content is drawn at once, before any network call; with an empty cache the loader
		// stays up until onResume fetches.
		getDataFromCache();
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
		
		// A fetch happens on the first resume, after notifyRefresh clears skipRefresh, or after a
		// failed response sets forceRefresh; any other resume is skipped.
		if (!forceRefresh && skipRefresh) {
			MyLog.d(TAG, "refresh skipped");
		} else {
			
			MyLog.d(TAG, "refresh not skipped");
			forceRefresh = false;
			skipRefresh = true;

			// In prospect mode no fetch is made, but skipRefresh is still set, so the screen shows
			// only cached content.
			if (!refreshing && !ConfigManager.getInstance(this).isInProspectMode()) {
				MyLog.d(TAG, "refreshing data ...");
				refreshing  = true;
				getData();
			} 
		}
		sendStats();
	}

	public void sendStats() {
		StatisticsManager.getInstance(this).sendViewEvent(this, "about_view");
	}

	@Override
	public void onPreExecuteCall(String method) {
		setLoading();
	}
	
	private void setLoading() {
		if (!hasData) {
			viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);
		}
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		// Cleared before the finishing check so a later resume can fetch again even when this
		// response is dropped.
		refreshing = false;
		
		if (!isFinishing()) {
			EdenManager.getInstance(this).consumeResponse("getaboutcontent");
			if (response != null) {
				int status  =  response.getStatus();
				// Example: the status is nonzero and nothing is shown yet, so the cached copy is
				// loaded into the response and then parsed below because hasData is false. If data
				// is already shown, a failed status leaves the view as it is.
				if (status != 0) {
					if (!hasData) {
						response.retrieveContentFromCache();
					}
					MyLog.v(TAG, "call response status not OK");
				}
				if (response.getContent() != null) {
					if (!hasData || status == 0) {
						parseResponse(response);
					}
					// error flag set in the response status
					if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
						// The status is a bit set. When the error bit is present, the next resume
						// is forced to refetch even though content was shown.
						forceRefresh = true;
					}
				} else {
					// With no content the loader is still switched to loaded over whatever the
					// layout already holds, and a refetch is forced on the next resume.
					forceRefresh = true;
					status = response.getStatus();
					setData();
					
					MyLog.v(TAG, "call response content is null");
					
				}
			}
		}
	}
	
	private void setData() {
		viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
	}

	private void parseResponse(EdenResponse response) {
		
		hasData = true;
		GetAboutResponse content = (GetAboutResponse) response.getContent();
		
		TextView aboutCopyright = (TextView)findViewById(R.id.about_copyright);
		aboutCopyright.setText(content.getCopyright());
		
		LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.about_data);
		// Old section views are removed first, so a second parse (cache, then network) replaces
		// the sections instead of appending to them.
		aboutLayout.removeAllViews();
		View section;
		List<? extends Section> sectionList= content.getSections();
		for(int i = 0; i < sectionList.size();i++) {
			// Inflated with attachToRoot false so the parent's layout params apply; the view is
			// then added explicitly.
			section = inflater.inflate(R.layout.about_section_item, aboutLayout, false);
			TextView aboutSectionName = (TextView) section.findViewById(R.id.section_name);
			aboutSectionName.setText(sectionList.get(i).getSectionName());
			TextView aboutSectionBody = (TextView) section.findViewById(R.id.section_body);
			aboutSectionBody.setText(sectionList.get(i).getSectionBody());
			aboutLayout.addView(section);
		}
		viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MyLog.d(TAG, "Home...");
			onBackPressed();
		} 
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0, 0 turns off the exit animation when going back.
		overridePendingTransition(0,0);
	}

	private void getDataFromCache() {
		EdenManager edenManager = EdenManager.getInstance(this);
		EdenResponse edenResponse = edenManager.getFromCache("getaboutcontent", EdenLibManager.getEdenProperties(this,null), EdenLibManager.getEdenHeaderProperties());
		if (edenResponse != null && edenResponse.getContent()!= null) {
			parseResponse(edenResponse);
		}
	}

	private void getData() {
		EdenLibManager.getData(this, "getaboutcontent", null, this);
	}

	@Override
	public void notifyRefresh() {
		MyLog.v(TAG, "notifyRefresh");
		// Only clears skipRefresh; the fetch itself waits for the next onResume.
		skipRefresh = false;
	}

}
