/*
 * Shows the messages of one push channel, chosen by the menu code, in a list backed by a local
 * message store. onActivityCreated starts a getNotifications request through getData, or in
 * prospect mode reads the store directly. parseResponse saves the matching channel's messages,
 * records every channel's subscription flag and may cancel shown notifications; getDataFromCache
 * then rebuilds datas from the store, and setData refreshes the list, the edit item and the
 * unread-count title. A long press or the edit item enters a selection mode, where the action bar
 * shows a select-all/unselect-all spinner and a delete item removes the checked rows after
 * confirmation; the Data.selected flags in datas are the one record of what is checked.
 */
package com.orange.myorange.assistance.messages;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetNotificationsResponse;
import com.orange.eden.data.model.get.PushChannel;
import com.orange.eden.data.model.get.PushChannelMessage;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.assistance.messages.data.Data;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.ViewLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * {@link ListFragment} containing the menu's message list.
 */
public class MessagesFragment extends MyOrangeAbstractFragment implements EdenListener {

	/**
	 * Keys of the request parameters sent with the getNotifications call.
	 */
	private static final String GET_DATA_PARAM_TOKEN = "token";
	private static final String GET_DATA_PARAM_DEVICE_ID = "devid";
	/**
	 * Longest message text shown in a row; anything longer is cut to this length and followed by
	 * "...".
	 */
	private static final int MAX_MSG_SIZE = 160;
	/**
	 * Rows on screen, rebuilt from the store by getDataFromCache; adapter positions index straight
	 * into this list, and the spinner counts are measured against its size.
	 */
	private final List<Data> datas = new ArrayList<Data>();
	private final MessagesAdapter adapter = new MessagesAdapter();
	private ConfigManager configManager;
	/**
	 * Toggled only by switchSelectionMode; it drives row layout, the options menu and the meaning
	 * of a tap.
	 */
	private boolean inSelectionMode = false;
	/**
	 * Cached count of checked rows shown in the spinner title, recomputed by updateSelection and
	 * onAllSelection.
	 */
	private int mNbSelectedMessages = 0;
	/**
	 * Edit action (id 29); stays null until the options menu is prepared, so setData checks it
	 * before use.
	 */
	private MenuItem editOptionmenuItem;
	protected ActionBar mActionBar;
	private SelectionModeSpinnerAdapter mSelectionSpinnerAdapter;
	private Dialog mDeleteDialog;
	private Properties properties;
	/**
	 * Last title pushed to the host's menu label; it starts empty, so the first non-empty title
	 * computed is always pushed.
	 */
	private String title = "";
	/**
	 * Set when the fragment is shown; the next parsed response cancels the system notification of
	 * every returned channel and then clears it.
	 */
	private boolean cancelNotifs = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		TAG="MessagesFragment";
		// The arguments must carry MENU_CODE; it selects the channel, the label and the
		// refresh-listener key.
		MENU_CODE = getArguments().getString("MENU_CODE");

		MyOrangeApplication.addRefreshListener(MENU_CODE, this);

		configManager = ConfigManager.getInstance(getActivity());

		// Per-channel cap on stored messages, given to the shared store before any response can
		// add messages.
		int nbMaxMessagesStored = configManager.getChannelMaxMsgStored(configManager.getMenuChannel(MENU_CODE));
		MessagesLocalStorageManager.getInstance(getActivity()).setNbMaxMessagesStored(nbMaxMessagesStored);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.assistance_messages, container, false);
		Utils.switchToUserLocale(getActivity());
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);
		// ViewLoader switches between the waiting, empty and list views when setData hands it the
		// rows.
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), v.findViewById(R.id.empty_view), v.findViewById(android.R.id.list));
		properties = new Properties();

		// The host must be a SherlockFragmentActivity, or this cast throws.
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();	
		// Its constructor reads strings through getActivity(), so it is built here, once an
		// activity is attached.
		mSelectionSpinnerAdapter = new SelectionModeSpinnerAdapter();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		setListAdapter(adapter);
		// Set again on every new view, because onStartSwipe clears it on the list.
		getListView().setOnItemLongClickListener(mOnItemLongClickListener);

		forceRefresh = false;
		skipRefresh = true;
		// A request starts only if no refresh is flagged as running; in prospect mode no request
		// is sent and only stored messages are shown.
		if (!refreshing) {
			if(!ConfigManager.getInstance(getActivity()).isInProspectMode()) {
				MyLog.d(TAG, "refreshing data ...");
				refreshing = true;
				getData();
			} else {
				getDataFromCache();
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// On hide the title is recomputed; on show, notifications are marked to be cancelled when
		// the next response arrives.
		if (hidden) {
			setTitle();
		} else {
			cancelNotifs = true;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Data item = (Data) adapter.getItem(position);
		// In selection mode a tap toggles the row's check and recounts before redrawing so the
		// spinner title matches; otherwise the row's Data is passed to the detail screen.
		if (inSelectionMode) {
			item.selected = !item.selected;
			updateSelection();
			adapter.notifyDataSetChanged();
		}else{
			Intent intent = new Intent(getActivity(), MessagesDetailActivity.class);
			intent.putExtra("data", item);

			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}
	}

	@Override
	public void sendStats() {
		StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), "messages_view");
	}

	/**
	 * Also hides the edit action when there are no rows, because there is nothing to select.
	 */
	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		viewLoader.setData(datas);
		if(editOptionmenuItem != null){
			if(datas.size() == 0){
				editOptionmenuItem.setVisible(false);
			}
			else{
				editOptionmenuItem.setVisible(true);
			}
		}
		adapter.notifyDataSetChanged();
		setTitle();
	}

	@Override
	protected void setTitle() {
		// Counts unread rows through isMessageRead; for example with three unread it formats
		// messages_indicator with 3, and with none it keeps the plain menu label. The host, which
		// must implement OnFragmentRefreshedListener, hears only of changed titles, and the window
		// title is set only while visible.
		String newTitle = menuLabel;
		if (newTitle != null && getActivity() != null) {
			if (datas != null) {
				int nbUnreadMessages = 0;
				for (Data message : datas) {
					if(!message.isMessageRead(getActivity())) {
						nbUnreadMessages++;
					}
				}
				if (nbUnreadMessages > 0) {
					newTitle = getActivity().getString(R.string.messages_indicator, Integer.valueOf(nbUnreadMessages));
				}
			}
			if (!title.equals(newTitle)) {
				title = newTitle;
				((OnFragmentRefreshedListener) getActivity()).updateMenuLabel(MENU_CODE, title);
			}
			if (isVisible()) {
				MyLog.v(TAG, "setTitle " + title);
				getActivity().setTitle(title);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows because read state is checked again at bind time, so styling can change
		// while the fragment was paused.
		adapter.notifyDataSetChanged();
		MyLog.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.d(TAG, "onPause");
	}

	@Override
	protected void treatResponse(EdenResponse response) {
		parseResponse(response);
	}

	@Override
	protected void parseResponse(EdenResponse response) {
		GetNotificationsResponse content = (GetNotificationsResponse) response.getContent();
		// Generic empty text first; it is replaced by the no-messages text when the matching
		// channel returns an empty list.
		viewLoader.setEmptyViewText(getString(R.string.messages_empty));
		if (content != null && content.getPushChannels() != null) {
			List<? extends PushChannel> channels = content.getPushChannels();
			// Every returned channel has its subscription saved and notification handled, but only
			// the one whose type equals this menu's channel adds messages to the store.
			for (PushChannel channel : channels) {
				if (channel.getType().equals(ConfigManager.getInstance(getActivity()).getMenuChannel(MENU_CODE))) {
					List<? extends PushChannelMessage> messages = channel.getList();
					if (messages != null && messages.size() != 0) {
						for (PushChannelMessage msg : messages) {
							// A message with an empty body uses its title as the body, so rows and
							// the store always get text.
							if (TextUtils.isEmpty(msg.getMessage())) {
								msg.setMessage(msg.getTitle());
							}
							MessagesLocalStorageManager.getInstance(getActivity()).putMessage(msg, channel.getType());
						}
					}
					else {
						viewLoader.setEmptyViewText(getString(R.string.messages_no_messages));
					}
				}
				if (channel.isSubscribed()) {
					MyLog.v(TAG, "Channel " + channel.getType() + " is subscribed");
				}
				else {
					MyLog.v(TAG, "Channel " + channel.getType() + " is NOT subscribed");
				}
				// The subscription is saved as the string "true" or "false", keyed by channel
				// type.
				PrefManager.saveInNotifPreferences(getActivity(), channel.getType(), String.valueOf(channel.isSubscribed()));
				if (cancelNotifs) {
					MyLog.v(TAG, "remove notifications from channel " + channel.getType());
					/**Get the notification id related with current channel*/
					String notifyId = ConfigManager.getInstance(getActivity()).getChannelNotifId(channel.getType());
					MyLog.v(TAG, "notifyId=" + notifyId);
					if (notifyId != null) {
						NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						// The configured notification id is a string parsed to int; a non-numeric
						// value throws NumberFormatException.
						nMgr.cancel(Integer.parseInt(notifyId));
					}
				}
			}
			// Cleared only when content was present, so after an empty response the cancellation
			// still waits for the next one.
			cancelNotifs = false;
		}
		else
		{
			MyLog.e(TAG, "Response content is null");
		}
		// Runs even when the content is null, so the list still shows what the store already
		// holds.
		getDataFromCache();
	}

	@Override
	protected void getDataFromCache() {
		// Rebuilt from scratch each time, so deleted or evicted messages drop out; rows keep the
		// order the store returns.
		hasData = false;
		datas.clear();
		List<PushChannelMessage> messages = MessagesLocalStorageManager.getInstance(getActivity()).getMessages(ConfigManager.getInstance(getActivity()).getMenuChannel(MENU_CODE));
		if (messages != null && messages.size() > 0) {
			hasData = true;
			for (PushChannelMessage msg : messages) {
				datas.add(new Data(msg, ConfigManager.getInstance(getActivity()).getMenuChannel(MENU_CODE)));
			}
		}
		setData();
	}

	@Override
	protected void getData() {
		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		updatePropertiesForGetData();
		EdenLibManager.getData(getActivity(), "getNotifications", properties, this);
	}

	private void updatePropertiesForGetData() {
		// The device id is added when absent; the token is read again on every request and is an
		// empty string if no registration id was saved.
		if (!properties.contains(GET_DATA_PARAM_DEVICE_ID)) {
			properties.put(GET_DATA_PARAM_DEVICE_ID, Utils.getDeviceId(getActivity()));
		}
		String registrationId = PrefManager.getPreferencesValue(getActivity(), "notifRegId", "");
		properties.put(GET_DATA_PARAM_TOKEN, registrationId);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	public boolean isInSelectionMode() {
		return inSelectionMode;
	}

	public void updateSelection() {
		// Does nothing outside selection mode.
		if (inSelectionMode) {
			int nbSelected = 0;
			for (Data msg : datas) {
				if (msg.selected) {
					++nbSelected;
				}
			}
			mNbSelectedMessages = nbSelected;
			mSelectionSpinnerAdapter.updateNbSelected(mNbSelectedMessages);	
		}
	}
	/**
	 * Leaving clears every check and restores the standard action bar, title, home icon and swipe.
	 * Entering preselects the row at position (-1 preselects none), turns off swipe and puts the
	 * selection spinner in the action bar.
	 */
	public void switchSelectionMode(int position) {
		if (inSelectionMode) {			
			adapter.clearSelection();
			mNbSelectedMessages = 0;
			mSelectionSpinnerAdapter.updateNbSelected(mNbSelectedMessages);	
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.setListNavigationCallbacks(null, null);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setIcon(R.drawable.actionbar_home_icon);


			((MyOrangeActivity)getActivity()).setSwipeEnabled(true);
		} else {
			StatisticsManager.getInstance(getActivity()).sendClickEvent("messages_edit_clic");
			// -1 means no item to preselect
			if(position != -1){
				adapter.setSelection(position);
				mNbSelectedMessages = 1;
				mSelectionSpinnerAdapter.updateNbSelected(mNbSelectedMessages);	
			}
			((MyOrangeActivity)getActivity()).setSwipeEnabled(false);
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			mActionBar.setListNavigationCallbacks(mSelectionSpinnerAdapter, mOnNavigationListener);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setIcon(R.drawable.abs__ic_cab_done_holo_dark);
		}

		// The flag flips after the bar is changed; clearing and invalidating the menu makes
		// onPrepareOptionsMenu rebuild it for the new mode.
		inSelectionMode = !inSelectionMode;
		adapter.notifyDataSetChanged();	

		((MyOrangeActivity)getActivity()).getMenu().clear();
		((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MyLog.i(TAG, "onPrepareOptionsMenu");
		// Selection mode shows only the delete item (id 28); otherwise the parent items plus the
		// edit item (id 29), which is added only when not found, so repeated prepares add no
		// duplicates.
		if (inSelectionMode) {			
			menu.clear();
			MenuItem deleteMenu = menu.add(Menu.NONE, 28, Menu.NONE, R.string.delete);
			deleteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			deleteMenu.setIcon(android.R.drawable.ic_menu_delete);

		} else {
			super.onPrepareOptionsMenu(menu);
			editOptionmenuItem =  menu.findItem(29);
			if (editOptionmenuItem == null) {
				createEditMenu(menu);

			}
		}

	}
	
	private void createEditMenu(Menu menu) {		

		editOptionmenuItem = menu.add(1, 29, Menu.NONE, "");		

		editOptionmenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		

		editOptionmenuItem.setIcon(android.R.drawable.ic_menu_edit);	
		
		if(datas.size() == 0){
			editOptionmenuItem.setVisible(false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean consumed = false;
		// Home is consumed only in selection mode, where it leaves the mode; edit acts only
		// outside it; any other item returns false.
		if(item.getItemId() == android.R.id.home)
		{
			if(inSelectionMode){
				consumed = true;
				switchSelectionMode(-1);
			}
		}
		else if (item.getItemId() == 28) {
			consumed = true;
			displayDeleteConfirmDialog();
		}
		else if (item.getItemId() == 29 && !inSelectionMode) {
			consumed = true;
			switchSelectionMode(-1);
		}
		return consumed;			
	}

	public void displayDeleteConfirmDialog() {

		// Shown only while the app's activity is visible; an open dialog is dismissed first so
		// only one shows.
		if (MyOrangeApplication.isActivityVisible()) {
			if (mDeleteDialog != null && mDeleteDialog.isShowing())
				mDeleteDialog.dismiss();

			CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_alert);
			builder.setTitle(getActivity().getResources().getString(R.string.messages_delete_confirm_dialog_title));
			builder.setMessage(getActivity().getResources().getString(R.string.messages_delete_confirm_dialog_msg));
			builder.setPositiveButton(getActivity().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					// After deleting, leaving selection mode clears the checks and the title is
					// recomputed because the unread count may have dropped.
					deleteSelectedMessages();
					mDeleteDialog.dismiss();
					mDeleteDialog = null;
					switchSelectionMode(-1);
					setTitle();
				}
			});
			builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel also leaves selection mode, dropping the checks.
					mDeleteDialog.dismiss();
					mDeleteDialog = null;
					switchSelectionMode(-1);
				}
			});
			builder.create();
			builder.setCancelable(true);
			mDeleteDialog = builder.create();
			mDeleteDialog.show();
		}
	}

	/**
	 * Each checked row is removed from the store by its text, date and channel. With three rows
	 * and all three checked the delete-all event is sent; with two of three the delete event; with
	 * none checked, no event. The list is then reloaded from the store.
	 */
	protected void deleteSelectedMessages() {
		boolean allDeleted = true;
		boolean atLeastOneDeleted = false;
		for (Data msg : datas) {
			if (msg.selected) {
				MessagesLocalStorageManager.getInstance(getActivity()).deleteMessage(msg.message, msg.date, ConfigManager.getInstance(getActivity()).getMenuChannel(MENU_CODE));
				MyLog.e(TAG,"item deleted "+msg.message);
				atLeastOneDeleted = true;
			} 
			else
				allDeleted = false;
		}

		if (atLeastOneDeleted)
			if (allDeleted)
				StatisticsManager.getInstance(getActivity()).sendClickEvent("messages_delete_all_clic");
			else
				StatisticsManager.getInstance(getActivity()).sendClickEvent("messages_delete_clic");

		viewLoader.setEmptyViewText(getString(R.string.messages_no_messages));
		getDataFromCache();
	}
	/**
	 * Sets every row's flag; the count becomes datas.size() or 0, and the spinner and list are
	 * redrawn.
	 */
	protected void onAllSelection(boolean aIsSelected) {
		for (Data msg : datas) {
			msg.selected = aIsSelected;
		}
		mNbSelectedMessages = aIsSelected ? datas.size() : 0;
		mSelectionSpinnerAdapter.updateNbSelected(mNbSelectedMessages);	
		adapter.notifyDataSetChanged();
	}

	/**
	 * Action-bar spinner for selection mode: the closed spinner always shows the selected count,
	 * and the drop-down adds select-all and/or unselect-all entries after that title.
	 */
	class SelectionModeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		protected final static int SELECT_DEFAULT = 0;
		protected final static int SELECT_ALL = 1;
		protected final static int UNSELECT_ALL = 2;

		private final String mSelectAllText;
		private final String mUnSelectAllText;
		private TextView mDefaultTitleView;
		private String mDefaultTitle;
		LayoutInflater mInflater;

		public SelectionModeSpinnerAdapter() {
			mDefaultTitle = getActivity().getString(R.string.messages_delete_mode_title, Integer.valueOf(0));
			mSelectAllText = getActivity().getString(R.string.messages_delete_mode_selectAll);
			mUnSelectAllText = getActivity().getString(R.string.messages_delete_mode_unSelectAll);
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		public void updateNbSelected(int aNbSelected) {
			mDefaultTitle = getActivity().getString(R.string.messages_delete_mode_title, Integer.valueOf(aNbSelected));
			if (mDefaultTitleView != null) {
				mDefaultTitleView.setText(mDefaultTitle);
				mDefaultTitleView.invalidate();
			}
			notifyDataSetChanged();	
		}

		@Override
		public int getCount() {		
			// Two entries (title and one toggle) when none or all are checked, three otherwise;
			// for example five rows with two checked give title, select all and unselect all.
			return (mNbSelectedMessages == 0 || mNbSelectedMessages == datas.size()) ? 2 : 3;
		}

		@Override
		public Object getItem(int aPosition) {		
			return null;
		}

		@Override
		public long getItemId(int position) {		
			return 0;
		}

		/**
		 * Position 1 means select all when none are checked, unselect all when all are checked,
		 * and select all otherwise; position 2 means unselect all. With no rows both counts are
		 * zero and the none-checked test wins, so position 1 means select all.
		 */
		public int getEntry(int aPosition) {
			int selectEntry = SELECT_DEFAULT;	
			if (aPosition != SELECT_DEFAULT && mNbSelectedMessages == 0 && aPosition == SELECT_ALL) { 
				selectEntry = SELECT_ALL;
			} 
			else if (aPosition != SELECT_DEFAULT && mNbSelectedMessages == datas.size() && aPosition == SELECT_ALL) {
				selectEntry = UNSELECT_ALL;
			}
			else if (aPosition == SELECT_ALL) {
				selectEntry = SELECT_ALL;
			}
			else if (aPosition == UNSELECT_ALL) {
				selectEntry = UNSELECT_ALL;
			}
			return selectEntry;
		}

		/**
		 * The closed spinner shows the count title whatever position is selected.
		 */
		@Override
		public View getView(int aPosition, View convertView, ViewGroup parent) {				
			TextView v = (TextView) convertView;
			if (v == null) {
				v = (TextView) mInflater.inflate(R.layout.messages_selection_spinner_item, null);
			}
			v.setText(mDefaultTitle);

			return v;
		}
		@Override
		public View getDropDownView (int aPosition, View convertView, ViewGroup parent) {
			TextView v = (TextView) convertView;
			if (v == null) {
				v = (TextView) mInflater.inflate(R.layout.messages_selection_spinner_item, null);
			}
			switch(getEntry(aPosition)) {
			case SELECT_DEFAULT:
				v.setText(mDefaultTitle);
				break;
			case SELECT_ALL:
				v.setText(mSelectAllText);
				break;
			case UNSELECT_ALL:
				v.setText(mUnSelectAllText);
				break;
			}
			return v;
		}

	}

	/**
	 * Applies the chosen entry and then resets the spinner to position 0, so the title stays shown
	 * and the same entry can be picked again.
	 */
	ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			switch(mSelectionSpinnerAdapter.getEntry(itemPosition)) {
			case SelectionModeSpinnerAdapter.SELECT_ALL:
				onAllSelection(true);
				break;
			case SelectionModeSpinnerAdapter.UNSELECT_ALL:
				onAllSelection(false);
				break;
			default:
				break;
			}
			mActionBar.setSelectedNavigationItem(0);
			/**	setSelectedNavigationItem puts the navigation bar back to its original value
			 */

			return false;
		}
	};

	/**
	 * A long press enters selection mode with the pressed row checked; in selection mode it is not
	 * consumed.
	 */
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			MyLog.d(TAG, "long item clic");
			boolean consumed = false;										
			if (!inSelectionMode) {
				switchSelectionMode(position);
				consumed = true;
			}
			return consumed;
		}
	};
	/**
	 * Reads datas directly; each item id is its position.
	 */
	public class MessagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void clearSelection() {
			for (Data msg : datas) {
				msg.selected = false;
			}
		}

		/**
		 * position must be in range for datas, or get throws.
		 */
		private void setSelection(int position) {
			datas.get(position).selected = true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so lookups run once per row
			// view.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.assistance_messages_item, null);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder.update((Data) getItem(position));
			return convertView;
		}

		private class ViewHolder {
			private View view;
			private ImageView catImage;
			private ImageView arrowImage;
			private TextView text, date;
			private View newMsg;
			private CheckBox checkBox;

			public ViewHolder(View convertView) {
				view = convertView;
				catImage = (ImageView) convertView.findViewById(R.id.category_image);
				arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
				text = (TextView) convertView.findViewById(R.id.msgText);
				date = (TextView) convertView.findViewById(R.id.msgDate);
				newMsg = convertView.findViewById(R.id.new_msg);
				checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			}

			/**
			 * Rebinds every part of the row because views are recycled. The icon falls back to
			 * "info" when the message icon is not found (-1), and is hidden if neither exists. A
			 * 200-character message shows its first 160 characters plus "..."; one of exactly 160
			 * is shown whole.
			 */
			public void update(Data msg) {
				/* image management
				 * use the message's icon, fall back to the "info" icon,
				 * if neither is found, don't display image
				 */
				int categoryImageResId = Utils.getDrawableResourceIdByEdenId(getActivity(), msg.linkToIcon);
				if(categoryImageResId == -1){
					MyLog.v(TAG, "icon not found");
					categoryImageResId = Utils.getDrawableResourceIdByEdenId(getActivity(), "info");
				}
				if (categoryImageResId != -1) {
					catImage.setImageResource(categoryImageResId);
					catImage.setVisibility(View.VISIBLE);
				} else {
					catImage.setVisibility(View.INVISIBLE);
				}
				if(inSelectionMode) {
					arrowImage.setVisibility(View.GONE);
					checkBox.setVisibility(View.VISIBLE);
				} 
				else {
					arrowImage.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.GONE);
				}
				// Checked rows get a plain selected colour; others get the selector drawable
				// again, since a recycled view may still carry the selected colour.
				checkBox.setChecked(msg.selected);
				if(checkBox.isChecked()) {
					view.setBackgroundColor(getResources().getColor(R.color.list_item_selected));
				}
				else {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_selector));
				}
				/*  read or unread management 
				 */
				if(msg.isMessageRead(getActivity())) {
					newMsg.setVisibility(View.GONE);
					// Read rows use grey colours from a colour-state XML; if loading fails, fixed
					// read colours are used, and the parser is closed in every case.
					XmlResourceParser parser = null;
					try {
						parser = getResources().getXml(R.drawable.list_medium_dark_grey_selector);
						ColorStateList colors = ColorStateList.createFromXml(getResources(), parser);
						date.setTextColor(colors);
						text.setTextColor(colors);
					} 
					catch (Exception e) {
						date.setTextColor(getResources().getColor(R.color.msg_read_date));
						text.setTextColor(getResources().getColor(R.color.msg_read_text));
					}
					finally {
						if (parser != null) {
							parser.close();
						}
					}
				}
				else {
					newMsg.setVisibility(View.VISIBLE);
					// Unread rows show the new marker and the main colour list, falling back to
					// black if it cannot be loaded.
					XmlResourceParser parser = null;
					try {
						parser = getResources().getXml(R.drawable.list_main_selector);
						ColorStateList colors = ColorStateList.createFromXml(getResources(), parser);
						date.setTextColor(colors);
						text.setTextColor(colors);
					} 
					catch (Exception e) {
						date.setTextColor(getResources().getColor(R.color.black));
						text.setTextColor(getResources().getColor(R.color.black));
					}
					finally {
						if (parser != null) {
							parser.close();
						}
					}
				}
				/** Truncate long messages
				 */
				if (msg.message.length() <= MAX_MSG_SIZE)
					text.setText(msg.message);
				else
					text.setText(msg.message.substring(0, MAX_MSG_SIZE)+"...");

				date.setText(msg.getDate(getActivity()));
			}
		}
	}

	@Override
	public void onContentShown() {
		super.onContentShown();
		MyLog.v(TAG, "onContentShown");
		// Puts back the long-click listener removed by onStartSwipe; the getView check keeps
		// getListView from running before a view exists.
		if (getView() != null) {
			getListView().setOnItemLongClickListener(mOnItemLongClickListener);
		}
	}

	@Override
	public void onStartSwipe() {
		super.onStartSwipe();
		MyLog.v(TAG, "start swiping");
		if (getView() != null) {
			// Long presses are switched off while a swipe is in progress.
			getListView().setOnItemLongClickListener(null);
		}
	}

	@Override
	public void onEndSwipe() {
		super.onEndSwipe();
		MyLog.v(TAG, "end swiping");
	}

}
