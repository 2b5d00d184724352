/*
 * Base class for list screens that load data from the Eden backend and refresh it on resume.
 * Subclasses supply the cache and network loading, the parsing, the adapter binding and the
 * statistics. This class decides when getData runs, turns Eden status bits into error dialogs, and
 * tells the host activity after each handled response. The hasData, skipRefresh, forceRefresh and
 * refreshing flags form a one-shot cycle: fetch once, skip later resumes, and fetch again after
 * notifyRefresh or an error.
 */
package com.orange.myorange;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ViewLoader;

import shared.ui.actionscontentview.ActionsContentListener;

public abstract class MyOrangeAbstractFragment extends SherlockListFragment implements EdenListener, MyOrangeApplication.RefreshListener, ActionsContentListener {
	
	public static final String WEB_URL_EXTRA = "WEB_URL";
	
	public static final String MENU_CODE_EXTRA = "MENU_CODE";
	/**
	 * Compared with the host MyOrangeActivity's current menu code to decide whether this fragment
	 * is the active one; it is not set in this class.
	 */
	protected String MENU_CODE;
	
	protected boolean hasData = false;
	
	protected ViewLoader viewLoader = null;
	protected String TAG;
	protected boolean skipRefresh = false;
	protected boolean forceRefresh = false;
	protected boolean refreshing = false;
	protected String menuLabel;

	/**
	 * Add the menuCode argument
	 */
	public static MyOrangeAbstractFragment addArgument(MyOrangeAbstractFragment f, String menuCode) {
		Bundle args = new Bundle();
		args.putString(MENU_CODE_EXTRA, menuCode);
		f.setArguments(args);
		return f;
	}

	private void setLoading() {
		if (!hasData) {
			viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.orange.eden.EdenListener#onPreExecuteCall(java.lang.String)
	 */
	@Override
	public void onPreExecuteCall(String method) {
		setLoading();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.orange.eden.EdenListener#onPostExecuteCall(java.lang.String, com.orange.eden.EdenResponse)
	 */
	@Override
	public void onPostExecuteCall(String method, EdenResponse response) {
		// If the activity is gone or finishing, the response is ignored except that refreshing is
		// cleared. Otherwise the host is cast to OnFragmentRefreshedListener and told through
		// onPostRefresh; the cast throws ClassCastException if the host does not implement it.
		if (getActivity() != null && !getActivity().isFinishing()) {
			EdenManager.getInstance(getActivity()).consumeResponse(method);
	
			if (response != null) {
				int status  =  response.getStatus();
				// A failed status with nothing shown yet loads the cached copy into the response,
				// so it can still be shown below.
				if (status != 0) {
					if (!hasData) {
						response.retrieveContentFromCache();
					}
					MyLog.v(TAG, "call response status not OK");
				}
				if (response.getContent() != null) {
					if (!hasData || status == 0) {
						treatResponse(response);
					}
					// error flag set in the response status
					if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
						// Error dialogs appear only while the fragment is visible. A server error
						// message takes precedence over the generic dialog chosen from the status
						// bits.
						if (isVisible()) {
							if (!TextUtils.isEmpty(response.getErrorMessage())) {
								Utils.displayAlertDialog(getActivity(), R.string.error, response.getErrorMessage());
							} else {
								displayErrorDialog(getActivity(), status);
							}
						}
						forceRefresh = true;
					}
				} else {
					// No content: setData moves the loader to loaded, and a dialog is shown only
					// if the error bit is set and the fragment is visible.
					forceRefresh = true;
					status = response.getStatus();
					setData();
					
					MyLog.v(TAG, "call response content is null");
					if (((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) && isVisible()) {
						if (!TextUtils.isEmpty(response.getErrorMessage())) {
							Utils.displayAlertDialog(getActivity(), R.string.error, response.getErrorMessage());
						} else {
							displayErrorDialog(getActivity(), status);
						}
					}
					
				}
			}
			((OnFragmentRefreshedListener)getActivity()).onPostRefresh();
			refreshing = false;
		} else {
			refreshing = false;
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.switchToUserLocale(getActivity());
	}

	/**
	 * hasData is set first, then the subclass parses the response and binds it through setData.
	 */
	protected void treatResponse(EdenResponse response) {
		hasData = true;
		parseResponse(response);
		setData();
	}

	protected void setTitle() {
		if (menuLabel != null)
			getActivity().setTitle(menuLabel);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyLog.d(TAG, "onResume");
		init();
	}

	/**
	 * Shared by onResume and onHiddenChanged(false), because a fragment shown again through hide
	 * and show does not get onResume.
	 */
	private void init() {
		
		boolean isCurrentAbstractFragment;
		
		// Inside MyOrangeActivity the fragment counts as current when it is visible or its menu
		// code matches the activity's current one; in any other host it is always current. Only
		// the current fragment sets the title, may fetch and sends statistics.
		if (getActivity() instanceof MyOrangeActivity) {
			if (isVisible() || ((MyOrangeActivity)getActivity()).getCurrentMenuCode().equals(MENU_CODE)) {
				isCurrentAbstractFragment = true;
			} else {
				isCurrentAbstractFragment = false;
			}
		} else {
			isCurrentAbstractFragment = true;
		}
		
		if (isCurrentAbstractFragment)
			setTitle();
		
		BaseAdapter adapter = getAdapter();
		if (adapter != null) {
			// The adapter is refreshed on every init, so rows are redrawn even when no fetch
			// happens.
			adapter.notifyDataSetChanged();
		}
		
		// A fetch happens on the first init, after notifyRefresh, or after an error. In prospect
		// mode skipRefresh is still set, but no fetch is made.
		if (!forceRefresh && skipRefresh) {
			MyLog.d(TAG, "refresh skipped");
		} else if (isCurrentAbstractFragment){

			MyLog.d(TAG, "refresh not skipped");
			
			if (ConfigManager.getInstance(getActivity()).isInProspectMode()) {
				MyLog.d(TAG, "but in prospect mode, so won't refresh");
			}

			forceRefresh = false;
			skipRefresh = true;

			if (!refreshing && !ConfigManager.getInstance(getActivity()).isInProspectMode()) {
				MyLog.d(TAG, "refreshing data ...");
				refreshing  = true;
				getData();
			}
		} else {
			MyLog.d(TAG, "not visible");
		}
		MyLog.v("ComscoreManager", "stats from init");
		if (isCurrentAbstractFragment)
			sendStats();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		MyLog.i(TAG, "onHiddenChanged " + hidden);
		if (!hidden) {
			init();
		}
	}

	/**
	 * Dialogs appear only while the app has a visible activity and is not in prospect mode. The
	 * status bits are tested in a fixed order: no network, then network, then backend, then exact
	 * Wassup codes, with an unknown-error dialog as the fallback.
	 */
	private void displayErrorDialog(Context context, int status) {

		MyLog.v(TAG, "displayErrorDialog for status " + status + "connected ?" + NetworkUtils.isMobileConnected(getActivity()));
		
		if (MyOrangeApplication.isActivityVisible() && !ConfigManager.getInstance(getActivity()).isInProspectMode()) {
			
			if ((status & EdenStatus.STATUS_ERROR_NO_NETWORK) == EdenStatus.STATUS_ERROR_NO_NETWORK) {
				Utils.displayAlertSettingsDialog(context, R.string.error_no_network_title, R.string.error_no_network);
			} else if ((status & EdenStatus.STATUS_ERROR_NETWORK) == EdenStatus.STATUS_ERROR_NETWORK) {
				// With mobile data connected, a network error is shown as unknown. Otherwise a
				// settings dialog is offered, with its own message for the Wi-Fi-not-authorized
				// status.
				if (NetworkUtils.isMobileConnected(getActivity())) {
					Utils.displayAlertDialog(context, R.string.error_unknown_title, R.string.error_unknown);
				}  else {
					if (status == EdenStatus.STATUS_ERROR_NETWORK_WIFI_NOT_AUTHORIZED) {
						Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network_wifi_not_authorized);
					} else {
						Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network);
					}
				}
			} else if ((status & EdenStatus.STATUS_ERROR_NETWORK_BACKEND) == EdenStatus.STATUS_ERROR_NETWORK_BACKEND) {
				if (status == EdenStatus.STATUS_ERROR_NETWORK_BACKEND_BAD_GATEWAY) {
					Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network_bad_gateway);
				} else if (status == EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED) {

					// The not-authenticated backend case also sends an error event to statistics
					// before the dialog appears.
					StatisticsManager.getInstance(context).sendErrorEvent("error_network_backend_not_authenticated");

					Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network_not_authenticated);
				} else {
					if (NetworkUtils.isMobileConnected(getActivity())) {
						Utils.displayAlertDialog(context, R.string.error_unknown_title, R.string.error_unknown);
					} else {
						Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network);
					}
				}
			}  else if (status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {

				// When the SIM country, upper-cased, matches the configured country code, the host
				// is cast to MyOrangeActivity and its auth manager shows a switch-network dialog.
				if (NetworkManager.getInstance().getSimCountryCodeIso().toUpperCase().equals(ConfigManager.getInstance(context).getCountryCode())) {
					((MyOrangeActivity)getActivity()).getAuthManager().showAlertSwitchNetworkDialog(R.string.error_authent_title, R.string.error_authent_wifi);	
				} else {
					Utils.displayAlertDialog(context, R.string.error_network_title, R.string.error_network);
				}

			} else if (status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT) {
				Utils.displayAlertDialog(context, R.string.error_network_title, R.string.error_network);
			} else {
				Utils.displayAlertDialog(context, R.string.error_unknown_title, R.string.error_unknown);
			}
		} 
	}
	
	@Override
	public void notifyRefresh() {
		MyLog.v(TAG, "notifyRefresh");
		// Only re-enables fetching; the fetch waits for the next init, from onResume or from the
		// fragment being shown again.
		skipRefresh = false;
	}


	/*
	 * (non-Javadoc)
	 * @see shared.ui.actionscontentview.ActionsContentListener#onActionsShown()
	 */
	@Override
	public void onActionsShown() {
		
	}

	/*
	 * (non-Javadoc)
	 * @see shared.ui.actionscontentview.ActionsContentListener#onContentShown()
	 */
	@Override
	public void onContentShown() {
		// Restores this fragment's title each time the content view is reported as shown.
		setTitle();
	}

	/*
	 * (non-Javadoc)
	 * @see shared.ui.actionscontentview.ActionsContentListener#onStartSwipe()
	 */
	@Override
	public void onStartSwipe() {
		
	}

	/*
	 * (non-Javadoc)
	 * @see shared.ui.actionscontentview.ActionsContentListener#onEndSwipe()
	 */
	@Override
	public void onEndSwipe() {
		
	}
	
	/**
	 * getAdapter may return null, and init then skips the adapter refresh; getDataFromCache is not
	 * called from this class.
	 */
	protected abstract BaseAdapter getAdapter();
	
	protected abstract void parseResponse(EdenResponse response);
	
	protected abstract void getData();

	protected abstract void setData();

	protected abstract void getDataFromCache();

	protected abstract void sendStats();
		
	
}
