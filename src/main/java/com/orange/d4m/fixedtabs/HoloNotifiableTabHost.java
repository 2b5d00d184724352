package com.orange.d4m.fixedtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

/**
 * This class is a tool to create a Tabhost very easily and effectively
 * 
 *
 */
public abstract class HoloNotifiableTabHost extends
		HoloNotifiableTabHostListener {

	public static final int NO_NOTIF = -1;
	public static final int INIT_NOTIF = 0;
	/**
	 * Static, so each onCreate replaces it and getInstance returns the most recently created
	 * activity.
	 */
	private static HoloNotifiableTabHost instance;
	private TabHost mTabHost;
	private TabManager mTabManager;
	private LinearLayout mTabhostContainer;
	private int count = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before the layout is set, so getInstance can return an activity whose tab host
		// is still null.
		HoloNotifiableTabHost.setInstance(this);

		setContentView(R.layout.holo_bar_layout);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost taken from the layout must be set up before any tab is added.
		mTabHost.setup();

		mTabhostContainer = (LinearLayout) findViewById(R.id.tabhost_container);

		/*
		 * tab manager to be set in order to use the TabHost with
		 * managing Fragments
		 */
		mTabManager = new TabManager(this, this, mTabHost, R.id.realtabcontent);

	}

	/**
	 * inflates the tab item view
	 * 
	 * @param mIcon
	 *            , drawable to be put on button
	 * @return a TabHost Item
	 */
	private View createIndicatorView(Drawable mIcon, TabWidget tabWidget) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = mInflater.inflate(R.layout.tab_element, tabWidget,
				false);

		ImageView iconView = (ImageView) tabIndicator
				.findViewById(R.id.tab_icon);
		iconView.setImageDrawable(mIcon);

		// Only the first tab hides its divider; count is still 0 here because addTab increments it
		// after building the indicator.
		if (count == 0) {
			View divider = tabIndicator.findViewById(R.id.holo_bar_divider);
			divider.setVisibility(View.GONE);
		}

		return tabIndicator;
	}

	/**
	 * Creates a tab widget and assigns it an identifier
	 * 
	 * @param tag
	 *            , identifier to assign to the tab, must be unique for each tab
	 * @param mIcon
	 *            , drawable to be put on tab button
	 * @return a tab widget
	 */
	private TabHost.TabSpec createTabSpec(String tag, Drawable mIcon) {
		View tab = createIndicatorView(mIcon, mTabHost.getTabWidget());
		return mTabHost.newTabSpec(tag).setIndicator(tab);

	}

	/**
	 * Creates a tab item.
	 * 
	 * @param tag
	 *            , identifier to assign to the tab, must be unique for each tab
	 * @param cls
	 *            , class implemented by the tab content, must be an extension
	 *            of Fragment library
	 * @param mIcon
	 *            , drawable to be put on tab button
	 * @param notif
	 *            to put a little bubble notification set notif = HoloNotifiableTabHost.NO_NOTIF to put no notification
	 */
	public void addTab(String tag, Class<?> cls, Drawable mIcon, int notif) {
		TabHost.TabSpec tabSpec = createTabSpec(tag, mIcon);
		mTabManager.addTab(tabSpec, cls, null, notif);
		// Must stay after createTabSpec so createIndicatorView sees the index of the tab being
		// built.
		count++;
	}

	/**
	 * Use this method to select a specific tab
	 * 
	 * @param tag
	 *            , take in argument a previously created tab tag
	 */
	public void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}



	/**
	 * @return a string which contains the current tab tag
	 */
	public String getCurrentTabTag() {

		return mTabHost.getCurrentTabTag();
	}

	/**
	 * increment the number of notification displayed in a tab's bubble
	 * @param tag of the tab to increment
	 */
	public void incrementNotifItem(String tag) {
		// Throws NullPointerException for an unknown tag; has no effect on a tab created with
		// NO_NOTIF.
		setNotifItem(tag, mTabManager.getNotifItem(tag) + 1);
	}

	/**
	 * decrement the number of notification displayed in a tab's bubble
	 * @param tag of the tab to decrement
	 */
	public void decrementNotifItem(String tag) {
		// Going from 1 to 0 hides the bubble; going below 0 is ignored, so the count never turns
		// negative.
		setNotifItem(tag, mTabManager.getNotifItem(tag) - 1);
	}

	/**
	 * set the number of notification displayed in a tab's bubble
	 * @param tag 
	 * @param value number to set
	 */
	public void setNotifItem(String tag, int value) {
		mTabManager.setNotifItem(tag, value);
	}

	/**
	 * init the bubble value to 0
	 * @param tag
	 */
	public void resetNotif(String tag) {
		mTabManager.setNotifItem(tag, INIT_NOTIF);
	}

	/**
	 * @param idNotif
	 * @return number of notification displayed in a tab's bubble
	 */
	public int getNotifItem(String idNotif) {
		return mTabManager.getNotifItem(idNotif);

	}

	/**
	 * Manages the tabs of a TabHost, attaching and detaching the Fragment
	 * of each tab when the current tab changes.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {

		private final FragmentActivity mActivity;
		private final TabManagerListener mListener;
		private final TabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private TabInfo mLastTab;
		private int nextId = 0;

		static final class TabInfo  {


			/**
			 * Sequential id equal to the tab's child index in the TabWidget, so getChildTabViewAt
			 * finds its indicator; this holds only while every tab is added through addTab.
			 */
			private final int mId;
			private final String mTag;
			private final Class<?> mClass;
			private final Bundle mArgs;
			private Fragment mFragment;
			private int numberNotif; // determine the number of notifications per
			// tab


			TabInfo(int id, String _tag, Class<?> _class, Bundle _args,
					int numberNotif) {
				mId = id;
				mTag = _tag;
				mClass = _class;
				mArgs = _args;
				this.numberNotif = numberNotif;

			}
		}



		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// Empty placeholder; the visible content is the tab's fragment in the container
				// view.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}



		public TabManager(FragmentActivity activity, TabManagerListener listener, TabHost tabHost, int containerId) {
			mActivity = activity;
			mListener = listener;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args,
				int mNotif) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			// First tab gets 0, second 1, matching the order TabHost adds them.
			TabInfo info = new TabInfo(nextId, tag, clss, args, mNotif);
			nextId++;
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state.  If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
			// Restored state can bring the fragment back attached; every tab starts hidden until
			// selected.
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.mFragment);
				ft.commit();
			}

			// Stored before mTabHost.addTab, because adding the first tab can select it and call
			// onTabChanged, which looks the tag up here.
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);	

			// to delete notif bubble
			if (mNotif <= 0) {

				// Any value of 0 or less, NO_NOTIF included, hides the bubble with GONE. The value
				// is still stored, so a tab created with -1 refuses later setNotifItem calls.
				mTabHost.getTabWidget()
				.getChildTabViewAt(mTabs.get(tag).mId)
				.findViewById(R.id.holo_bar_notif_surface)
				.setVisibility(View.GONE);
			} // to display notif bubble
			else {
				// The cast requires holo_bar_notif_surface in tab_element to be an
				// OrangeBubbleNotifTextView.
				OrangeBubbleNotifTextView view = (OrangeBubbleNotifTextView) mTabHost
						.getTabWidget()
						.getChildTabViewAt(mTabs.get(tag).mId)
						.findViewById(R.id.holo_bar_notif_surface);
				view.setText(String.valueOf(mNotif));
				view.setVisibility(View.VISIBLE);

			}

		}

		@Override
		public void onTabChanged(String tag) {			
			TabInfo newTab = mTabs.get(tag);
			// Reselecting the current tab starts no transaction and does not notify the listener.
			if (mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.mFragment != null) {
						ft.detach(mLastTab.mFragment);
					}
				}


				if (newTab != null) {
					if (newTab.mFragment == null) {
						// Created lazily on first selection and added under the tab's tag, so
						// addTab can find it after state is restored.
						newTab.mFragment = Fragment.instantiate(mActivity, newTab.mClass.getName(), newTab.mArgs);

						ft.add(mContainerId, newTab.mFragment, newTab.mTag);
					} else {
						ft.attach(newTab.mFragment);
					}
				}

				mLastTab = newTab;
				ft.commit();
				// Runs the transaction now, so the fragment is attached before the listener hears
				// of the change.
				mActivity.getSupportFragmentManager().executePendingTransactions();
				if (mListener != null) {
					mListener.onTabChanged(tag);
				}

			}			
		}

		public int getNotifItem(String idNotif) {



			// Throws NullPointerException when the tag was never added.
			return mTabs.get(idNotif).numberNotif;

		}

		public void setNotifItem(String idNotif, int value) {
			boolean haveToWork = false;

			// A tab created with a negative count never changes. Positive values show the bubble,
			// and 0 hides it with INVISIBLE, keeping its space. Negative values are ignored.
			if (mTabs.get(idNotif).numberNotif >= 0) {
				haveToWork = true;
			}
			if (haveToWork && value > 0) {
				mTabs.get(idNotif).numberNotif = value;
				OrangeBubbleNotifTextView view = (OrangeBubbleNotifTextView) mTabHost
						.getTabWidget()
						.getChildTabViewAt(mTabs.get(idNotif).mId)
						.findViewById(R.id.holo_bar_notif_surface);
				view.setText(String.valueOf(value));
				view.setVisibility(View.VISIBLE);
			} else if (haveToWork && value == 0) {

				mTabs.get(idNotif).numberNotif = value;
				((OrangeBubbleNotifTextView) mTabHost
						.getTabWidget()
						.getChildTabViewAt(mTabs.get(idNotif).mId)
						.findViewById(R.id.holo_bar_notif_surface))
						.setVisibility(View.INVISIBLE);

			}


		}

	}

	/**
	 * @return the view which contains the tab host
	 */
	public View getTabHostContainer() {
		return mTabhostContainer;
	}


	/**
	 * @return the last created instance of this activity
	 */
	public static HoloNotifiableTabHost getInstance() {
		// Null until the first onCreate has run.
		return instance;
	}
	/**
	 * Stores the instance returned by getInstance()
	 * @param _instance the instance to store
	 */
	public static void setInstance(HoloNotifiableTabHost _instance) {
		instance = _instance;
	}





}
