/*
 * Shows the favourite numbers grouped by type, with one row for each available slot, and lets the
 * user delete a filled slot or fill an empty one. Data comes from the Eden "get" call for the
 * favoriteNumbers subsection: first from the cache in onActivityCreated, and later from the
 * network through getData. parseResponse flattens the groups into two parallel lists,
 * listItemsIndex and listItemTypeIndex, which MyAdapter reads. setData updates the header count
 * and looks each number up in the contacts to attach a name and photo. Tapping a filled slot
 * confirms and then calls removeFreeNumber, and a successful removal reloads the data; tapping an
 * empty slot opens FavnumActivity with the slot index, type and menu code.
 */
package com.orange.myorange.myaccount.favnum;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.data.model.get.TypedNumbers;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeAbstractFragment;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.favnum.data.NumberData;
import com.orange.myorange.myaccount.favnum.data.TypedNumbersData;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.CustomDialog;
import com.orange.myorange.util.ui.ViewLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * To display favorite number
 */
public class FavnumFragment extends MyOrangeAbstractFragment {

	private MyAdapter adapter;
	private List<TypedNumbersData> listOfTypedNumbers;
	/**
	 * The same request properties are used for the cache lookup and the network call, so both
	 * address the same response.
	 */
	private Properties properties;
	/**
	 * Sum of getTotalAvailable over all groups; it is shown in the header text.
	 */
	private Integer nbFavnum = 0;
	private TextView headerTextview;
	/**
	 * Kept the same length as listItemsIndex; entry i is the view type of row i.
	 */
	private List<Integer> listItemTypeIndex = new ArrayList<Integer>();
	/**
	 * Row i holds one of three things: a String header (the group's item type), a NumberData for a
	 * filled slot, or null for an empty slot.
	 */
	private List<Object> listItemsIndex = new ArrayList<Object>();
	/**
	 * Kept so the success message can still name the number after the asynchronous removal
	 * returns.
	 */
	private String justRemovedPhoneNumber;
	private ListView listView;
	
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = "FavnumFragment";
		MENU_CODE = getArguments().getString("MENU_CODE");
		// Registered under MENU_CODE, so FavnumActivity's notifyRefresh with the same code reaches
		// this fragment.
		MyOrangeApplication.addRefreshListener(MENU_CODE,this);

		MyLog.d(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.myaccount_favnum, container, false);
		Utils.switchToUserLocale(getActivity());
		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);

		adapter = new MyAdapter();
		listView = (ListView) v.findViewById(android.R.id.list);
		viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout),v.findViewById(R.id.no_item), listView);
		
		properties = new Properties();
		properties.put("subsection", "favoriteNumbers");
		
		headerTextview = (TextView) v.findViewById(R.id.header);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached before the cache read, so cached rows can be shown straight
		// away.
		setListAdapter(adapter);
		getDataFromCache();
	}

	@Override
	protected void sendStats() {
		MyLog.d(TAG, "sendStats");
		StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(), "ff_main");
	}

	@Override
	protected void getDataFromCache() {
		MyLog.d(TAG, "getDataFromCache");
		EdenManager manager = EdenManager.getInstance(getActivity());
		EdenResponse response = manager.getFromCache("get", EdenLibManager.getEdenProperties(getActivity(), properties), EdenLibManager.getEdenHeaderProperties());
		// On a cache miss, or when the content is null, nothing is parsed and the list keeps its
		// current rows.
		if (response != null && response.getContent() != null) {
			treatResponse(response);
		}
	}
	
	protected void getData() {
		MyLog.d(TAG, "getData");
		((OnFragmentRefreshedListener)getActivity()).onPreRefresh();
		EdenLibManager.getData(getActivity(), "get", properties, this);
	}
	
	@Override
	protected void setData() {
		MyLog.d(TAG, "setData");
		headerTextview.setText(getString(R.string.favnum_header_text, nbFavnum));
		adapter.notifyDataSetChanged();
		viewLoader.setData(listItemsIndex);
		fetchContactNameAndImage();
	}

	/**
	 * Each NumberData row is matched through PhoneLookup; the first match gives a display name and
	 * a contact id, and the id gives the contact URI whose photo stream is decoded into image.
	 * Rows with no match keep name null, so they show the bare number.
	 */
	private void fetchContactNameAndImage() {
		for (int i = 0; i < listItemsIndex.size(); i++) {
			Object numberEntry = listItemsIndex.get(i);
			// Headers are skipped, only numbers are looked up in the contacts
			if (numberEntry instanceof NumberData) {
				NumberData currentNumberData = (NumberData) numberEntry;
				// The number is URI-encoded before being appended to the filter URI.
				Uri uri = android.net.Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(currentNumberData.number));
				ContentResolver contentResolver = getActivity().getContentResolver();				
				Cursor c = contentResolver.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					String name = c.getString(c.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
					String contactId = c.getString(c.getColumnIndexOrThrow(PhoneLookup._ID));
					Uri personUri = android.net.Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
					InputStream inputStream = Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), personUri);
					currentNumberData.image = BitmapFactory.decodeStream(inputStream);
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							MyLog.e(TAG, "Error closing photo stream for msisdn " + currentNumberData.number);
						}
					}
					MyLog.d(TAG, "i="+i+",name="+name + " for msisdn "+ currentNumberData.number );
					currentNumberData.name = name;
					adapter.notifyDataSetChanged();
				} else {
					MyLog.e(TAG, "No name found for msisdn "+ currentNumberData.number );
				}
				// The cursor is closed whether or not a match was found.
				c.close();
			}
		}
	}

	@Override
	protected void parseResponse(EdenResponse edenResponse) {
		MyLog.d(TAG, "parseResponse");
		GetResponse getResponse = (GetResponse) edenResponse.getContent();
		List<? extends TypedNumbers> edenTypedNumbers = getResponse.getTypedNumbers();
		// All three lists are rebuilt rather than appended to, so parsing again replaces the
		// previous rows.
		listOfTypedNumbers = new ArrayList<TypedNumbersData>();
		listItemsIndex = new ArrayList<Object>();
		listItemTypeIndex = new ArrayList<Integer>();

		nbFavnum = 0;
		
		if (edenTypedNumbers != null) {
			for (TypedNumbers tn : edenTypedNumbers) {
				// Each group adds one header row and then nbMaxItems slot rows, filled from items
				// in order and padded with null. For example, nbMaxItems 3 with one item gives
				// rows [type, item0, null, null] with types [0, 1, 1, 1].
				listItemTypeIndex.add(VIEW_TYPE_HEADER);
				listItemsIndex.add(tn.getItemType());
				TypedNumbersData item = new TypedNumbersData(tn);
				MyLog.v(TAG, item.toString());
				listOfTypedNumbers.add(item);
				// The header count adds up available slots, not filled ones.
				nbFavnum += tn.getTotalAvailable();
				for (int i = 0; i < item.nbMaxItems; i++) {
					NumberData data = null;
					if (i < item.items.size()) {
						data = item.items.get(i);
					}
					listItemsIndex.add(data);
					listItemTypeIndex.add(VIEW_TYPE_ITEM);
				}
			}
		} else {
			MyLog.e(TAG, "No items in Numbers");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		MyLog.v(TAG, "Pressed item " + position);
		final Object data = adapter.getItem(position);

		// Only filled slots reach this branch as NumberData; headers are disabled by isEnabled, so
		// the else branch handles empty slots.
		if (data != null && data instanceof NumberData) {// Touching an added number
			CustomDialog.Builder customdialogBuilder = new CustomDialog.Builder(getActivity());
			customdialogBuilder.setTitle(R.string.favnum_delete_ff_title);
			NumberData number = (NumberData) data;
			// Uses the contact name when the lookup found one, and otherwise the number.
			String contactName = number.name != null ? number.name : number.number;
			customdialogBuilder.setMessage(getString(R.string.favnum_confirm_delete_message, contactName));
			customdialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					justRemovedPhoneNumber = ((NumberData) data).number;
					StatisticsManager.getInstance(getActivity()).sendClickEvent("ff_fflistitem_delete_clic");					
					
					EdenLibManager.removeFreeNumber(getActivity(), justRemovedPhoneNumber, FavnumFragment.this);
				}
			});

			customdialogBuilder.setNegativeButton(R.string.cancel, null);
			customdialogBuilder.setCancelable(true);
			customdialogBuilder.create().show();
		} else { // Touching a free space, try to add a number
			Intent intent = new Intent(getActivity(), FavnumActivity.class);
			// The slot index is the adapter item id, a 1-based count of slot rows across all
			// groups.
			intent.putExtra(FavnumActivity.FAVOURITE_NUMBER, (int)adapter.getItemId(position));
			// The type comes from the nearest header above the tapped row.
			intent.putExtra(FavnumActivity.TYPE, getItemType(position));
			intent.putExtra(MENU_CODE_EXTRA, MENU_CODE);
			startActivity(intent);
			Utils.overridePendingTransitionLaunch(getActivity());
		}
	}

	private String getItemType(int position) {
		int i = position;
		// Walks upward until it reaches a String row; every slot row has its group header above
		// it.
		while (!(adapter.getItem(i) instanceof String)) {i--;}
		return (String) adapter.getItem(i);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItemTypeIndex.size();
		}
		
		public int getViewTypeCount() {
			return 2;
		}
		
		public int getItemViewType(int position) {
			return listItemTypeIndex.get(position);
		}

		@Override
		public Object getItem(int position) {
			return listItemsIndex.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Counts the slot rows before position and adds one, so numbering continues across
			// groups. For rows [H, I, I, H, I], position 4 has two slot rows before it and gets id
			// 3.
			int counter = 1;
			for (int i = 0; i < position; i++) {
				if (listItemTypeIndex.get(i) == VIEW_TYPE_ITEM) {
					counter++;
				}
			}
			MyLog.v(TAG, "Item at position " + position +" has id:" + counter);
			return counter;
		}

		public boolean isEnabled(int position) {
			// A slot is enabled only when the row above is non-null, meaning a header or a filled
			// slot. This makes a group's first slot and the first empty slot after a filled one
			// tappable, so slots are filled in order; headers are never enabled.
			if (getItemViewType(position) == VIEW_TYPE_ITEM) {
				boolean isItemPreviousSet = false;
				if (position > 0 && getItem(position - 1) != null) {
					isItemPreviousSet = true;
				}
				boolean isEnabled = position == 0 || (isItemPreviousSet);
				return isEnabled;
			} else {
				return false;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				// There are two view types, so the ListView recycles header and slot views
				// separately, and convertView always matches this row's type.
				if (getItemViewType(position) == VIEW_TYPE_ITEM) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_favnum_list_item, null);
				} else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_favnum_list_header, null);
				}
			}

			// The holder is created on first use and stored as the view's tag, so later rebinds
			// skip the findViewById lookups.
			viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			}

			if (isEnabled(position)) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}

			if (isHeader(position)) {
				viewHolder.updateHeader((String) getItem(position), position);
			} else {
				// The item id is passed on as the slot number for the empty-slot label.
				viewHolder.updateItem((NumberData) getItem(position), position, getItemId(position));
			}

			return view;
		}

		protected boolean isHeader(int position) {
			return getItemViewType(position) == VIEW_TYPE_HEADER;
		}

		private class ViewHolder {
			private TextView headerTextView;
			private TextView text1;
			private TextView text2;
			private ImageView image;
			private View topSeparator;
			private View bottomSeparator;

			public ViewHolder(View view) {
				headerTextView = (TextView) view.findViewById(R.id.header);
				text1 = (TextView) view.findViewById(R.id.text1);
				text2 = (TextView) view.findViewById(R.id.text2);
				topSeparator = view.findViewById(R.id.top_separator);
				bottomSeparator = view.findViewById(R.id.bottom_separator);
				image = (ImageView) view.findViewById(R.id.image);
			}

			/**
			 * Hides the bottom separator when the next row is a header
			 */
			private void handleSeparators(int position) {

				// The bound check keeps the last row from looking past the end of the list.
				if (position < listItemTypeIndex.size() - 1 && isHeader(position + 1)) {
					bottomSeparator.setVisibility(View.GONE);
				} else {
					bottomSeparator.setVisibility(View.VISIBLE);
				}
			}

			public void updateHeader(String value, int position) {
				headerTextView.setText(value);
			}

			private void updateItem(NumberData value, int position, long i) {
				handleSeparators(position);
				if (value == null) {
					// An empty slot shows its slot number, a grey icon and no second line.
					text1.setText(getString(R.string.favnum_select_favorite, i));
					text2.setVisibility(View.GONE);
					image.setImageResource(R.drawable.icon_freecall_grey);
				} else {
					text2.setVisibility(View.VISIBLE);
					if (value.image != null) {
						image.setImageBitmap(value.image);
					} else {
						image.setImageResource(R.drawable.icon_freecall);
					}
					// With a name, the name goes on the first line and the number on the second;
					// without one, only the number is shown.
					if (value.name != null) {
						text1.setText(value.name);
						text2.setText(value.number);
						text2.setVisibility(View.VISIBLE);
					} else {
						text1.setText(value.number);
						text2.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected android.widget.BaseAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void onPreExecuteCall(String method) {
		MyLog.d(TAG, "method="+method);
		// manageFreeNumbers calls only disable the list; every other method goes to the base class
		// handling.
		if (method.equalsIgnoreCase("manageFreeNumbers")) {
			MyLog.e(TAG, "OK pre");
			listView.setEnabled(false);
		} else {
			super.onPreExecuteCall(method);
		}
	}

	@Override
	public void onPostExecuteCall(String method, EdenResponse result) {
		MyLog.d(TAG, "method="+method);
		if (method.equalsIgnoreCase("manageFreeNumbers")) {
			EdenManager.getInstance(getActivity()).consumeResponse(method);
			MyLog.e(TAG, "OK post");

			int status = result.getStatus();
			MyLog.i(TAG, "Favnum remove status = " + status);
			listView.setEnabled(true);
			MyLog.i(TAG, "Response content=" + result.getStringResponse());

			String textMessage = result.getAckMessage();

			if (textMessage == null || textMessage.equals("")) {
				// The fallback message names the number removed in the delete dialog.
				textMessage = getString(R.string.favnum_delete_ff_ok_message, justRemovedPhoneNumber);
			}

			Utils.displayEdenResponseDialog(getActivity(), result.getStatus(), textMessage, result.getErrorMessage());
			// On success, the data is fetched again from the network so the freed slot shows up; a
			// failure leaves the list unchanged.
			if (status == 0) {
				getData();
			}
		} else {
			super.onPostExecuteCall(method, result);
		}
	}
}
