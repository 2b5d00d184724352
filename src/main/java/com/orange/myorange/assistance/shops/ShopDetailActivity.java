/*
 * Shows one store passed in the launching intent under "current_store": its name, address,
 * services, working hours and phone, with buttons to call it or view it on a map. onCreate binds
 * the views and click handlers, and onResume reads the Store and fills the views. The data field
 * is therefore set only once onResume has run, and the click handlers read it at click time. The
 * map button is hidden when roaming, when maps are disabled by configuration, or when the store
 * lacks latitude or longitude. Otherwise it opens the shops map activity with this store alone,
 * and views and clicks are reported to StatisticsManager.
 */
package com.orange.myorange.assistance.shops;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

import java.util.ArrayList;

public class ShopDetailActivity extends AbstractOverflowMenuActivity implements Utils.OnMapViewListener {

	private TextView name;
	private TextView address;
	private TextView services;
	private TextView servicesLabel;
	private TextView phone;
	private Button callButton;
	private Button mapButton;
	private ActionBar actionBar;
	private Store data;
	private TextView workingHours;
    private TextView workingHoursLabel;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the MyLog calls below and in onResume, so their entries carry this
		// activity's name.
		TAG = "ShopDetailActivity";
		setTitle(R.string.shops_details);
		Utils.switchToUserLocale(this);

		setContentView(R.layout.assistance_shop_details);

		// Setting the actionbar mode
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        services = (TextView) findViewById(R.id.services);
        servicesLabel = (TextView) findViewById(R.id.services_label);
        workingHours = (TextView) findViewById(R.id.working_hours);
        workingHoursLabel = (TextView) findViewById(R.id.working_hours_label);
        
        phone = (TextView) findViewById(R.id.phone);
        callButton = (Button) findViewById(R.id.call_button);
        callButton.setText(R.string.shops_call);
     
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
				StatisticsManager.getInstance(ShopDetailActivity.this).sendClickEvent("shops_detail_call_clic", data.name);

                // ACTION_CALL places the call directly instead of opening the dialer, using the
                // same number shown in the phone field.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.parse("tel:" + data.phoneNumber);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        
        mapButton = (Button) findViewById(R.id.map_button);
        mapButton.setText(R.string.shops_view_on_map);
        // Once hidden here the button stays hidden, because onResume only ever hides it and never
        // shows it again.
        if (NetworkUtils.isInRoaming(this) || ConfigManager.getInstance(this).isMapsDisabled()) {
        	MyLog.i(TAG, "Roaming is ON : no map");
        	mapButton.setVisibility(View.GONE);
        }
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
				StatisticsManager.getInstance(ShopDetailActivity.this).sendClickEvent("shops_detail_map_clic", data.name);
				StatisticsManager.getInstance(ShopDetailActivity.this).sendClickEvent("shops_map_clic");
            	
            	// The warning dialog appears while the "displayMapsWarn" preference is true or
            	// unset, and this activity is passed as its OnMapViewListener. Once the preference
            	// is false, viewOnMap is called at once.
            	if (PrefManager.getPreferencesBoolValue(ShopDetailActivity.this, "displayMapsWarn", true))
            		Utils.displayMapsWarningDialog(ShopDetailActivity.this, ShopDetailActivity.this);
            	else
            		viewOnMap();
            }
        });
	}

	@Override
	public void viewOnMap() {
		Intent intent = new Intent();
		intent.setClass(this,ShopsFragment.getShopsMapActivityClass());

		// The map receives this store twice: as the current store and as a one-element shop list.
		// Its own button is hidden and a flip animation is requested.
		intent.putExtra("current_store", data);
		intent.putExtra("hide_button", true);
		intent.putExtra("flip_animation", true);

		ArrayList<Store> shops = new ArrayList<Store>();
		shops.add(data);
		intent.putExtra("shoplist", shops);

		startActivity(intent);
		// Must come right after startActivity to replace the default transition with the grow and
		// shrink animations.
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_middle);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MyOrangeApplication.activityResumed(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) { //get stored bundle data
            Utils.debugExtras(TAG, mBundle);
            MyLog.i(TAG, "Arguments are not null");

            // Re-read from the intent extras on every resume; when there are no extras, data keeps
            // whatever it held before.
            data = (Store) mBundle.get("current_store");
            MyLog.v(TAG, data.toString());
        }
        
        if (data == null || TextUtils.isEmpty(data.latitude) || TextUtils.isEmpty(data.longitude)) {
        	MyLog.i(TAG, "lat/long not available : no map");
        	mapButton.setVisibility(View.GONE);
        }

        name.setText(data.name);
		address.setText(data.address);
		services.setText(data.services);

		// compareTo("") is non-zero only for a non-empty string, so the label and text appear only
		// when services has content.
		if ((data.services != null) && (0 != data.services.compareTo(""))) {
			servicesLabel.setVisibility(View.VISIBLE);
			services.setVisibility(View.VISIBLE);
		} else {
			servicesLabel.setVisibility(View.GONE);
			services.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(data.workingHours)) {
            workingHours.setVisibility(View.GONE);
            workingHoursLabel.setVisibility(View.GONE);
        } else {
            workingHours.setVisibility(View.VISIBLE);
            workingHoursLabel.setVisibility(View.VISIBLE);
            workingHours.setText(data.workingHours);
        }
		
		phone.setText(data.phoneNumber);
		// The text is set first, but the number, its label and the call button are hidden when the
		// number is null or empty, so no call with a bare "tel:" URI can be started.
		if ((data.phoneNumber == null) || (data.phoneNumber.equalsIgnoreCase(""))) {
			phone.setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
			findViewById(R.id.phone_label).setVisibility(View.GONE);
		}
		
		StatisticsManager.getInstance(this).sendViewEvent(this, "shops_detail_view", data.name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {  
		case android.R.id.home:
			MyLog.d(TAG, "Home...");	
			// Up navigation acts like back, and super is still called afterwards with the same
			// item.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.v(TAG, "onPause");
        // Pairs with MyOrangeApplication.activityResumed in onResume.
        MyOrangeApplication.activityPaused(this);
	}

	@Override
	public String getOverflowMenuCode() {
		return "";
	}
}
