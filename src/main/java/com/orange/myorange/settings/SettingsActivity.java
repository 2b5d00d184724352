/*
 * Shows the configured settings as a list and tracks which of them the user changed before
 * leaving. onCreate records each item's preference key and starting value and sets up the action
 * bar, then calls init. init switches locale, binds the list and builds one Data row per item.
 * Check rows save their new value at once, and list rows open SettingsDialogListFragment. Either
 * path ends in completeSettings, which updates the change tracking and rebuilds the screen after a
 * language change. Back press runs returnToActivity, which packs the change flags and a restart
 * flag into the result that Settings.onActivityResult reads.
 */
package com.orange.myorange.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.settings.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * An Activity displaying settings, which the user can change and switch
 */
public class SettingsActivity extends AbstractOverflowMenuActivity implements SettingsCallBack, AdapterView.OnItemClickListener {

	/**
	 * The adapter reads the datas field directly, so a list passed to setDatas shows after the
	 * next notify.
	 */
	private MySettingsAdapter mAdapter = new MySettingsAdapter();
	private ListView mListView;
	private List<Data> datas = new ArrayList<Data>();
	/**
	 * Preference values per item name as read in onCreate; completeSettings compares against them
	 * to decide whether an item differs from where it started.
	 */
	private Hashtable<String, String> settingValueAtStart = new Hashtable<String, String>();
	/**
	 * Per item name, true while the current value differs from the start value; returnToActivity
	 * reads it.
	 */
	private Hashtable<String, Boolean> settingChanged = new Hashtable<String, Boolean>();
	/**
	 * The value seen at the most recent completeSettings for each item, so that only a new value
	 * triggers a language refresh.
	 */
	private Hashtable<String, String> lastSettingValue = new Hashtable<String, String>();
	/**
	 * Maps each configured item name to its preference key.
	 */
	private Hashtable<String, String> settingKey = new Hashtable<String, String>();
	/**
	 * Filled in onCreate before init, which iterates it through createSettingsFromResources.
	 */
	List<String> settingsItems;
	
	private ActionBar actionBar;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		TAG = "SettingsActivity";

		setContentView(R.layout.settings_list);

		ConfigManager config = ConfigManager.getInstance(this);
		settingsItems = config.getSettingsItems();
		Iterator<String> itSettings = settingsItems.iterator();
		while (itSettings.hasNext()) {
			String item = itSettings.next();
			String key = config.getSettingsKey(item);
			settingKey.put(item, key);
			// Both the start and last values come from preferences and are null when nothing is
			// saved.
			settingValueAtStart.put(item, PrefManager.getPreferencesValue(SettingsActivity.this, key, null));
			lastSettingValue.put(item, PrefManager.getPreferencesValue(SettingsActivity.this, key, null));
			settingChanged.put(item, false);
		}
		

		// actionBar must be set before init(), which sets its title and icon.
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_back_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		
		init();
	}
	

	/**
	 * Manage global initialization steps which can be called again (for instance, if language changes)
	 */
	private void init() {
		
		// The locale is switched first so that getString and the resource-name lookups below
		// resolve in the user's language.
		Utils.switchToUserLocale(this);
		
		ConfigManager config = ConfigManager.getInstance(this);
		
		// read menu labels from config file
		config.loadMenuLabels();

		// set names in actionBar
		setTitle(getString(R.string.settings));
		actionBar.setTitle(getString(R.string.settings));
		// set action bar icon
		actionBar.setIcon(R.drawable.actionbar_back_icon);
			
		// init runs again after a language change, so the list is looked up and bound again each
		// time.
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		createSettingsFromResources();
	}
	/**
	 * Builds one Data per configured item, turning the resource names from the config into string
	 * and array ids.
	 */
	private void createSettingsFromResources() {

		// The list is cleared and refilled in place, then handed to setDatas, so the adapter keeps
		// the same list.
		datas.clear();
		// construct with xml resources
		ConfigManager config = ConfigManager.getInstance(this);
		Iterator<String> item = settingsItems.iterator();
		while (item.hasNext()) {
			String name = item.next();
			Data data = new Data();
			data.key = config.getSettingsKey(name);
			// Below Froyo the notifications setting gets no row, so the list can have fewer rows
			// than settingsItems.
			if(Settings.NOTIFS_SETTING_KEY.equals(data.key) && Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
				//correspond au cas qui contient Build.VERSION.SDK_INT == 7
				// do nothing
			}
			else{
				data.title = Utils.getStringByResourceName(this, config.getSettingsTitle(name));
				data.entries = Utils.getArrayIdByResourceName(this, config.getSettingsEntries(name));
				data.entryValues = Utils.getArrayIdByResourceName(this, config.getSettingsEntryValues(name));
				data.defaultValue = config.getSettingsdefaultValue(name);
				data.data = config.getSettingsData(name);
				String desc = config.getSettingsDescription(name);
				// description stays null when the config has none, and it is passed that way to
				// the dialog.
				if (desc != null)
					data.description = Utils.getStringByResourceName(this, desc);
	
				desc = config.getSettingsShortDescription(name);
				if (desc != null)
					data.shortDescription = Utils.getStringByResourceName(this, desc);
					
				// "check" rows render as checkboxes; any other type renders as a list row, but
				// only "list" opens a dialog on click.
				data.type = config.getSettingsType(name);
				datas.add(data);
			}
			
		}
		setDatas(datas);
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
 		// Each bind rereads values from preferences, so a refresh here shows changes made while
 		// paused.
 		mAdapter.notifyDataSetChanged();
		StatisticsManager.getInstance(this).sendViewEvent(this, "settings_view");
	}
	
	/**
	 * Build an intent object and return it to MyOrange
	 */
	private void returnToActivity() {		

		// Every item gets an explicit true or false change extra. For example, a changed language
		// whose config asks for restart plus unchanged notifications gives
		// language_key_changed=true, notifs_allow_key_changed=false and settings_restart_app=true.
		Intent returnIntent = new Intent();
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		// if setting has changed, set restart as necessary
		boolean needToRestart = false;
		ConfigManager config = ConfigManager.getInstance(this);
		Iterator<String> item = settingsItems.iterator();
		while (item.hasNext()) {
			String name = item.next();
			String key = settingKey.get(name);
			// onCreate put an entry for every item, so this lookup is not null.
			if (settingChanged.get(name).booleanValue() == true) {
				String settingValueAsString = PrefManager.getPreferencesValue(SettingsActivity.this, key, null);
				MyLog.i(TAG, name + " setting was changed :" + settingValueAsString);
				returnIntent.putExtra(key + Settings.CHANGED, true);

				// check if need to restart app
				if (config.getSettingsRestartApp(name) == true)
					needToRestart = true;
			} else {
				MyLog.i(TAG, name + " was not changed in settings");
				returnIntent.putExtra(key + Settings.CHANGED, false);
			}			
		}

		// set code to restart app (or not)
		if (needToRestart)
			returnIntent.putExtra(Settings.RESTART_APP, true);
		else
			returnIntent.putExtra(Settings.RESTART_APP, false);

		// The result is set before finish so the caller's onActivityResult receives this Intent.
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * The result is built before the default back handling closes the screen.
	 */
	public void onBackPressed() {
		MyLog.v(TAG, "home pressed : returnToActivity");
		returnToActivity();
		super.onBackPressed();
	}

	/**
	 * This replaces the list the adapter reads, then asks it to redraw.
	 */
	public void setDatas(List<Data> datas) {
		this.datas = datas;
		// notify mAdapter of change so it can update
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void completeSettings(String key) {
		// Called by check rows directly and by dialogs through SettingsCallBack; the preference
		// for key is expected to be saved already.
		MyLog.d(TAG, "onDialogDismiss");


		// check which setting was changed
		Iterator<String> item = settingsItems.iterator();
		while (item.hasNext()) {
			String name = item.next();
			String k = settingKey.get(name);
			if (key.equals(k)) {
				String valueAsString = PrefManager.getPreferencesValue(SettingsActivity.this, key, null);
				// if value is different from setting at start of activity: setting was changed from original
				settingChanged.put(name, (valueAsString.equalsIgnoreCase(settingValueAtStart.get(name)) ? false : true));

				// compare with last setting value : if different, signal has
				// changed
				if (valueAsString.equalsIgnoreCase(lastSettingValue.get(name)) == false) {
					// Only a value that differs from the previous call counts as a new change; for
					// the language key, init rebuilds the rows and the options menu is rebuilt.
					MyLog.i(TAG, name + " was changed in dialog");
					
					// if language setting, refresh activity
					if (key.equals(Settings.LANGUAGE_SETTING_KEY)) {
						//re initialize application
						init();
						// menu may change with language
						invalidateOptionsMenu();
					}

					// Stored after any refresh so the next call compares with this value.
					lastSettingValue.put(name, valueAsString);
				}
				// Only the first item with this key is updated.
				break;
			}
		}

		// The refresh is posted to the UI thread, whichever thread calls completeSettings.
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only list-type rows open a dialog here; check rows handle clicks with their own listeners.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MySettingsAdapter myAdapter = (MySettingsAdapter) mListView.getAdapter();
		Data data = (Data) myAdapter.getItem(position);
		// open right popup depending on data type
		if (data.type.equals(Settings.LIST_TYPE)) {

			SettingsDialogListFragment newFragment = SettingsDialogListFragment.newInstance(this, 1, data.title, data.entries,
					data.entryValues, data.key, data.description, data.data);
			newFragment.show(getSupportFragmentManager(), null);
		}
	}

	/**
	 * Positions map straight to indexes in datas, and the position is also the row id.
	 */
	protected class MySettingsAdapter extends BaseAdapter {

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views keep their holder in the tag, so views are looked up once per inflated
		 * row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Create a new view if necessary
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(SettingsActivity.this);
				v = vi.inflate(R.layout.settings_list_item, null);
			}

			// Store new holder in view (if changed, for instance because of
			// orientation, will not displayed incorrectly)
			SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
			if (holder == null) {
				holder = new SettingsViewHolder(v);
				v.setTag(holder);
			}

			// Update datas at new position
			Data data = (Data) getItem(position);
			holder.update(data);

			return v;
		}

	}
	/**
	 * Binds one row. The layout has both a plain title and a CheckedTextView, and only one of them
	 * is shown, chosen by type.
	 */
	private class SettingsViewHolder {

		private TextView title;
		private CheckedTextView titleCheck;
		private TextView summary;
		private View view;

		public SettingsViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.title);
			titleCheck = (CheckedTextView) v.findViewById(R.id.title_check);
			summary = (TextView) v.findViewById(R.id.summary);
			view = v;
		}

		public void update(final Data data) {

			if (data.type.equals(Settings.CHECK_TYPE)) {
				titleCheck.setText(data.title);
				// The value is reread from preferences on every bind, falling back to the
				// configured default.
				boolean value = Boolean.parseBoolean(PrefManager.getPreferencesValue(SettingsActivity.this, data.key, data.defaultValue));

				summary.setText(data.shortDescription);
				titleCheck.setChecked(value);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						performCheckSetting(data);
					}
				});
				titleCheck.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						performCheckSetting(data);
					}
				});
				titleCheck.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
			} else {
				title.setText(data.title);
				// The label is taken from entries at the index of the saved value in entryValues,
				// so the two arrays must line up.
				int index = PrefManager.getIndexOfSavedValue(SettingsActivity.this, data.key, data.defaultValue,
						data.entryValues);
				// The index is -1 when the saved value is not among entryValues. The summary text
				// is then cleared.
				if (index != -1) {
					final String[] valuesAsStringArray = SettingsActivity.this.getResources().getStringArray(data.entries);
					summary.setText(valuesAsStringArray[index]);
				} else {
					MyLog.e(TAG, "No index found");
					summary.setText("");
				}
				
				// A recycled row may still carry a check row's listener; clearing it lets the
				// ListView's onItemClick handle list rows.
				view.setOnClickListener(null);
				view.setClickable(false);
				titleCheck.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);

			}
		}

		/**
		 * Toggles the box, saves "true" or "false" from its new state, then updates change
		 * tracking. For example, unchecked becomes checked and "true" is saved.
		 */
		private void performCheckSetting(Data data) {
			titleCheck.toggle();
			PrefManager.saveInPreferences(SettingsActivity.this, data.key, String.valueOf(titleCheck.isChecked()));
			completeSettings(data.key);
		}

	}
	/* (non-Javadoc)
	 * @see com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity#getOverflowMenuCode()
	 */
	@Override
	public String getOverflowMenuCode() {
		// Returned to the overflow menu base class as this screen's menu code.
		return "settings";
	}

}
