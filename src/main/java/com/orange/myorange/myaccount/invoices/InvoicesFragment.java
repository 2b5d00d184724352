/*
 * Shows the user's bills in a list, with the invoice options appended after them, and lets the
 * user open a bill's detail, an option's detail or, by turning the device, a landscape histogram.
 * Data comes first from the Eden cache in onActivityCreated and later from getData. Both use the
 * same "get" method and the same properties. parseResponse rebuilds datas, invoiceOptions and
 * billCycleDate, and setData reads those three fields to choose what is visible. Screen rotation
 * is locked to portrait while there are no bills or a request is starting. The allowScreenRotation
 * and disableScreenRotation runnables, posted on mHandler, are the only code that changes the lock
 * during display.
 */
package com.orange.myorange.myaccount.invoices;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.Invoice;
import com.orange.eden.data.model.get.Invoices;
import com.orange.eden.data.model.get.Option;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.invoices.data.Data;
import com.orange.myorange.myaccount.invoices.data.Data.Payment_status;
import com.orange.myorange.myaccount.options.OptionsDetailActivity;
import com.orange.myorange.myaccount.options.data.OptionData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ListHeader;
import com.orange.myorange.util.ui.ViewLoader;
import com.orange.myorange.util.ui.ViewLoader.LIST_STATUS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the Bill list {@link ListFragment}
 */
public class InvoicesFragment extends MyOrangeAbstractFragment implements EdenListener {
	// Keys used to get informations from the bundle:
	public final static String DATAS = "datas";
	/**
	 * Milliseconds (3 × 1000 = 3000) to wait after returning to portrait before rotation is
	 * unlocked again.
	 */
	private static final int DELAY_BEFORE_ALLOWING_ROTATION = 3 * 1000;

	// Display
	protected MyAdapter adapter;

	private View headerView;
	private View displayedFooterView;
	/**
	 * Inflated without a parent and attached to the ListView as a non-selectable footer; setData
	 * never changes its visibility, unlike displayedFooterView.
	 */
	private View footerView;
	private View noBillView;
	/** Date displayed in list header. */
	protected ListHeader listHeader;
	/** Next bill apparent date */
	protected String billCycleDate;
    
	/** Contains the bills list. */
	protected List<Data> datas = new ArrayList<Data>();
	/** Options displayed after the bills in the list. */
	protected List<OptionData> invoiceOptions = new ArrayList<OptionData>();

	/** Indicate if detail view should be activate. */
	protected boolean displayDetail = false;

 
	private ListView listView;
    
	/**
	 * Request properties holding "subsection" = "invoices"; the same object is passed to the cache
	 * lookup and to the network request, so both address the same data.
	 */
	private Properties properties;
	/**
	 * onActivityResult relocks portrait for any request code, not only this one.
	 */
	public static final int LANDSCAPEVIEW_REQUEST_CODE = 0;

	// **********************************************************************
	// Fragment lifecycle
	// **********************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = "InvoicesFragment";
		// getArguments() must be non-null, so the fragment has to be created with a bundle holding
		// "MENU_CODE"; the refresh listener is registered under that code.
		MENU_CODE = getArguments().getString("MENU_CODE");
		MyOrangeApplication.addRefreshListener(MENU_CODE, this);
        
		MyLog.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.myaccount_invoices_list, container, false);
		Utils.switchToUserLocale(getActivity());
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);

		// setData, onHiddenChanged and onPreExecuteCall post to this handler without a null check,
		// so they depend on onCreateView having run first.
		mHandler = new Handler();
		// The screen starts locked; only allowScreenRotation releases it.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Retain fragment on screen rotation :
		setRetainInstance(true);

		// Set the adapter:
		adapter = new MyAdapter();
        
		noBillView = v.findViewById(R.id.no_billview);
        
		listView = (ListView) v.findViewById(android.R.id.list);
        
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), v.findViewById(R.id.empty_view), listView);
		listHeader = new ListHeader(v, R.string.invoices_next_bill_date);
		headerView = v.findViewById(R.id.header_layout);
		footerView = inflater.inflate(R.layout.myaccount_invoices_list_footer, null);
		displayedFooterView = v.findViewById(R.id.footer_view);
        
        
		properties = new Properties();
		properties.put("subsection", "invoices");
        
		return v;
	}


	/**
	 * displayDetail is set before the adapter is attached, because ViewHolder reads it once when a
	 * bill row is first built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// Init bill detail case:
		displayDetail = ConfigManager.getInstance(getActivity()).displayBillsDetail();

		// Add the list footer:
		getListView().addFooterView(footerView, null, false);

		// Set the adapter:
		setListAdapter(adapter);

		// Only the cache is read here; no network request is made from this method.
		getDataFromCache();
	}

	/**
	 * Positions below datas.size() are bills and open the detail screen only when displayDetail is
	 * true. Higher positions are options, whose index is shifted by the bill count in getItem.
	 */
	@Override
	public void onListItemClick(final ListView l, final View v, int position, long id) {
		MyLog.i(TAG, "position clicked:" + position);

		if (position < datas.size()) {
			// Bill case
			if (displayDetail) {
				super.onListItemClick(l, v, position, id);
				Data data = (Data) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), InvoicesDetailActivity.class);
				intent.putExtra("data", data);
				// The cast holds because datas is created as an ArrayList and is only cleared and
				// appended to, never reassigned; the whole list is sent along with the clicked
				// bill.
				intent.putParcelableArrayListExtra(DATAS, (ArrayList<? extends Parcelable>) datas);
				startActivity(intent);
				Utils.overridePendingTransitionLaunch(getActivity());
			}
		}
		else {
			MyLog.i(TAG, "Options case");
			OptionData data = (OptionData) adapter.getItem(position);
			Intent intent = new Intent(getActivity(), OptionsDetailActivity.class);
			intent.putExtra("data", data);
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}
	}

	@Override
	public void sendStats() {
		StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), "invoices_view");
	}


	/**
	 * Both pending runnables are removed first, so a delayed allowScreenRotation scheduled by
	 * onConfigurationChanged cannot unlock rotation after the fragment is hidden. When the
	 * fragment is shown again, rotation is unlocked only if bills exist.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			MyLog.i(TAG, "InvoicesFragment is hidden");
			mHandler.removeCallbacks(disableScreenRotation);
			mHandler.removeCallbacks(allowScreenRotation);
			mHandler.post(disableScreenRotation);
		}
		else {
			MyLog.i(TAG, "InvoicesFragment is shown");
			mHandler.removeCallbacks(disableScreenRotation);
			mHandler.removeCallbacks(allowScreenRotation);
			mHandler.post((datas != null && !datas.isEmpty()) ? allowScreenRotation : disableScreenRotation);
		}
	}

	@Override
	public void onDestroyView() {
		MyLog.d(TAG, "onDestroyView");
		// Relocks portrait so the host activity is not left rotatable once this list is gone.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroyView();
	}

    
	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		// Rotation is unlocked only with at least one bill, since turning the device opens the
		// landscape screen built from datas.
		if (datas != null && !datas.isEmpty()) {
			mHandler.removeCallbacks(allowScreenRotation);
			mHandler.post(allowScreenRotation);
		}
		else {
			mHandler.removeCallbacks(disableScreenRotation);
			mHandler.post(disableScreenRotation);
		}


		// Bills: list, header and footer shown. No bills but options or a cycle date: the no-bill
		// message is shown, with the header only when a date exists. Nothing at all: empty state,
		// with the list still told that its rows are gone.
		if (datas != null && !datas.isEmpty()) {
			viewLoader.setStatus(LIST_STATUS.LOADED);
			noBillView.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
			displayedFooterView.setVisibility(View.VISIBLE);
		}
		else if ((invoiceOptions != null && !invoiceOptions.isEmpty()) || (billCycleDate != null)) {
			// Without a cycle date, listHeader never received a date, so the header is hidden.
			if (billCycleDate == null) {
				viewLoader.setStatus(LIST_STATUS.LOADED);
				noBillView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
				displayedFooterView.setVisibility(View.GONE);
			}
			else {
				viewLoader.setStatus(LIST_STATUS.LOADED);
				listView.setVisibility(View.VISIBLE);
				noBillView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.VISIBLE);
				displayedFooterView.setVisibility(View.GONE);
			}
		}
		else {
			viewLoader.setStatus(LIST_STATUS.EMPTY);
			headerView.setVisibility(View.GONE);
			displayedFooterView.setVisibility(View.GONE);
			// Called before the early return so rows from a previous response disappear from the
			// list.
			adapter.notifyDataSetChanged();
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On retour du menu landscape
		super.onActivityResult(requestCode, resultCode, data);
		// After the landscape screen closes, the device is forced back to portrait; the following
		// portrait configuration change schedules the delayed unlock.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Opens the landscape histogram when rotating to landscape,
	 * and allows rotation again a while after coming back to portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The user locale is reapplied on each configuration change, as in onCreateView.
		Utils.switchToUserLocale(getActivity());
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				MyLog.i(TAG, "onConfigurationChanged to landscape");
			}
			else {
				MyLog.i(TAG, "onConfigurationChanged to portrait");
			}
			// Each change to landscape starts a new InvoicesLandscapeActivity with the current
			// bills and waits for its result.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Intent intent = new Intent(getActivity(), InvoicesLandscapeActivity.class);
				intent.putParcelableArrayListExtra(DATAS, (ArrayList<? extends Parcelable>) datas);
				startActivityForResult(intent, LANDSCAPEVIEW_REQUEST_CODE);
			}
			else {
				// allow rotation some time after switching to portrait:
				if (mHandler == null) {
					mHandler = new Handler();
				}
				mHandler.removeCallbacks(allowScreenRotation);
				// Example: back in portrait at time t, rotation unlocks at t + 3000 ms. A second
				// portrait change within that window restarts the wait because the earlier post is
				// removed first.
				mHandler.postDelayed(allowScreenRotation, DELAY_BEFORE_ALLOWING_ROTATION);
			}
		}
	}

	@Override
	public void onPreExecuteCall(String method) {
		// Locks portrait as soon as a request starts, so no landscape screen opens while data may
		// be incomplete.
		mHandler.removeCallbacks(disableScreenRotation);
		mHandler.post(disableScreenRotation);
		super.onPreExecuteCall(method);
	}

	// **********************************************************************
	// Data
	// **********************************************************************

	@Override
	protected void parseResponse(EdenResponse response) {
		// All three fields are reset, so a response without invoices ends in setData's empty state
		// rather than showing stale rows.
		datas.clear();
		invoiceOptions.clear();
		billCycleDate = null;
		GetResponse content = (GetResponse) response.getContent();
		Invoices invoices = (content != null) ? content.getInvoices() : null;
		if ((content != null) && (invoices != null)) {
            
			// Options are collected here but are shown after the bills, because the adapter places
			// them at positions datas.size() and above.
			for (Option option : invoices.getOptions()) {
				invoiceOptions.add(new OptionData(option));
			}
            
			for (Invoice gsonInvoice : invoices.getInvoices()) {
				Data invoice = new Data(gsonInvoice);
				datas.add(invoice);
			}
			// get next bill date if present
			billCycleDate = invoices.getBillCycleDate();
			if (billCycleDate != null) {
				// The date is formatted with invoices_list_dateformat. When no date is present,
				// the header text is left unchanged.
				listHeader.setDate(Utils.getBackendDateAsFormattedString(getActivity(), R.string.invoices_list_dateformat, billCycleDate));
			}
            
		}
		else {
			MyLog.e(TAG, "Response content is null");
		}
	}

	@Override
	protected void getDataFromCache() {
		EdenManager edenManager = EdenManager.getInstance(getActivity());
		EdenResponse edenResponse = edenManager.getFromCache("get", EdenLibManager.getEdenProperties(getActivity(), properties), EdenLibManager.getEdenHeaderProperties());

		// If there is no cached response or it has no content, setData runs directly on the lists
		// as they stand, which are empty on first load.
		if ((edenResponse == null) || (edenResponse.getContent() == null)) {
			setData();
		}
		else {
			treatResponse(edenResponse);
		}
	}

	@Override
	protected void getData() {
		viewLoader.setEmptyViewText(getResources().getString(R.string.invoices_empty));
		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		// Passes this fragment as the EdenListener, so onPreExecuteCall is called when the request
		// starts.
		EdenLibManager.getData(getActivity(), "get", properties, this);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	// **********************************************************************
	// List Adapter
	// **********************************************************************
	protected class MyAdapter extends BaseAdapter {
		@Override
		public int getViewTypeCount() {
			// Type 0 is a bill row and type 1 is an option row, so ListView only recycles a
			// convertView into a row of the same layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isOption(position) ? 1 : 0;
		}

		@Override
		public int getCount() {
			// Bills come first, then options. Example: 3 bills and 2 options give 5 rows; the
			// footer is counted by ListView, not here.
			int count = 0;
            
			if (invoiceOptions == null) {
				count = datas.size();
			}
			else if (datas == null) {
				count = invoiceOptions.size();
			}
			else {
				count = datas.size() + invoiceOptions.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item;
            
			// Example with 3 bills: position 4 is an option and maps to invoiceOptions.get(4 - 3),
			// the second option.
			if (isOption(position)) {
				int start = 0;
                
				if (datas != null) {
					start = datas.size();
				}
				item = invoiceOptions.get(position - start);
			}
			else {
				item = datas.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * If datas is null, every position counts as a bill.
		 */
		private boolean isOption(int position) {
			// Check if data at position is for Option or for Bill item
			return (datas != null) && (position >= datas.size());
		}

		@Override
		public boolean isEnabled(int position) {
			// Options are always clickable; bill rows are clickable only in detail mode, which
			// matches the check in onListItemClick.
			return isOption(position) ? true : displayDetail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
            
			// If not recycled, inflate the layout matching the item type
			if (view == null) {
				// The layout is chosen by row type; a recycled view already has the matching
				// layout thanks to getItemViewType.
				if (isOption(position)) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_invoices_list_option, null);
				}
				else {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_invoices_list_item, null);
				}
			}
			// Option rows never get a tag, so the holder is only used and created for bill rows;
			// option rows look up text1 and text2 on every call.
			ViewHolder holder = (ViewHolder) view.getTag();
            
			if (!isOption(position)) {
				// Use the cached views to set the list values
				if (holder == null) {
					holder = new ViewHolder(view);
					view.setTag(holder);
				}
				holder.update((Data) getItem(position), position);
			}
			else {
				OptionData data = (OptionData) getItem(position);
				TextView text1 = (TextView) view.findViewById(R.id.text1);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
                
				text1.setText(data.name);
				text2.setText(data.shortDescription);
			}
            
			return view;
		}

		/**
		 * Caches a bill row's child views. In detail mode the constructor hides the paid label and
		 * shows the arrow once; displayDetail is only set in onActivityCreated.
		 */
		private class ViewHolder {
			TextView date;
			TextView amount;
			TextView paid;
			ImageView arrow;

			public ViewHolder(View convertView) {
				date = (TextView) convertView.findViewById(R.id.invoiceDate);
				amount = (TextView) convertView.findViewById(R.id.invoiceAmount);
				paid = (TextView) convertView.findViewById(R.id.invoicePaid);
				arrow = (ImageView) convertView.findViewById(R.id.arrow);
                
				if (displayDetail) {
					paid.setVisibility(View.GONE);
					arrow.setVisibility(View.VISIBLE);
				}
			}

			public void update(Data data, int position) {
				if (data != null) {
					// Set data
					if (!displayDetail) {
						// Unpaid and partially paid bills are bolded in non-detail mode. The else
						// branch is needed because a recycled row may still be bold from another
						// bill.
						if ((data.payStatus == Payment_status.UNPAID) || (data.payStatus == Payment_status.PARTIAL)) {
							date.setTypeface(date.getTypeface(), Typeface.BOLD);
                            
							paid.setTypeface(paid.getTypeface(), Typeface.BOLD);
							amount.setTypeface(amount.getTypeface(), Typeface.BOLD);
						}
						else {
							// Typeface.create with NORMAL derives a non-bold face from the
							// current, possibly bold, one.
							date.setTypeface(Typeface.create(date.getTypeface(), Typeface.NORMAL));
							paid.setTypeface(Typeface.create(paid.getTypeface(), Typeface.NORMAL));
							amount.setTypeface(Typeface.create(amount.getTypeface(), Typeface.NORMAL));
						}
					}
					else {
						if ((data.payStatus == Payment_status.UNPAID) || (data.payStatus == Payment_status.PARTIAL)) {
							// In detail mode, unpaid and partial bills get the warning arrow
							// instead of being bolded.
							arrow.setImageResource(R.drawable.list_warn_arrow_selector);
						}
						else {
							arrow.setImageResource(R.drawable.list_arrow_selector);
						}
					}
					date.setText(data.getPortraitDate(getActivity()));
					amount.setText(data.getFormattedAmount(getActivity(), data.amount));
                    
					// CREDIT is treated like PAID, and PARTIAL like UNPAID. UNKNOWN hides the paid
					// label and leaves the amount colour as it was.
					switch (data.payStatus) {
						case CREDIT:
						case PAID:
							if (displayDetail) {
								try {
									// The amount colour is parsed from a selector XML into a
									// ColorStateList, so it follows the row's pressed and selected
									// states. On a parse or read error, the error is logged and
									// the amount keeps its previous colour.
									XmlResourceParser xrp = getResources().getXml(R.drawable.list_brand_selector);
									ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
									xrp.close();
									amount.setTextColor(csl);
								}
								catch (XmlPullParserException e) {
									MyLog.e(TAG, "error parsing list_brand_selector", e);
								}
								catch (IOException e) {
									MyLog.e(TAG, "error reading list_brand_selector", e);
								}
							}
							else {
								paid.setVisibility(View.VISIBLE);
								paid.setText(getString(R.string.invoices_paid));
								paid.setTextColor(getResources().getColor(R.color.paid_text));
							}
							break;
						case UNPAID:
						case PARTIAL:
							if (displayDetail) {
								try {
									XmlResourceParser xrp = getResources().getXml(R.drawable.list_red_selector);
									ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
									xrp.close();
									amount.setTextColor(csl);
								}
								catch (XmlPullParserException e) {
									MyLog.e(TAG, "error parsing list_brand_selector", e);
								}
								catch (IOException e) {
									MyLog.e(TAG, "error reading list_brand_selector", e);
								}
							}
							else {
								paid.setVisibility(View.VISIBLE);
								paid.setText(getString(R.string.invoices_unpaid));
								paid.setTextColor(getResources().getColor(R.color.unpaid_text));
							}
							break;
						case UNKNOWN:
							paid.setVisibility(View.GONE);
							break;
					}
				}
			}
		}
	}

    
	/**
	 * UNSPECIFIED lets the system pick the orientation again. The getActivity() check covers a
	 * post that runs after the fragment is detached, such as the delayed one.
	 */
	private Runnable allowScreenRotation = new Runnable()
	{
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	};
	/**
	 * Locks the host activity to portrait, skipping the call when the fragment is no longer
	 * attached.
	 */
	private Runnable disableScreenRotation = new Runnable()
	{
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};
	/**
	 * Shared by every post of the two rotation runnables.
	 */
	private Handler mHandler;

}
