/*
 * Flattens the sections into one list that mixes header names and Store objects. setData rebuilds
 * that list and refreshes the view, and getView picks the holder update from each item's runtime
 * type. Headers and stores share one row layout and one view holder, which is cached in each row's
 * tag.
 */
package com.orange.myorange.assistance.shops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Section;
import com.orange.myorange.assistance.shops.data.Store;

import java.util.ArrayList;

/**
 * Lists each section as a header row (its name, a String item) followed by its stores (Store
 * items).
 */
public class SectionsAdapter extends BaseAdapter {

	/**
	 * Header names (String) and stores (Store) sit side by side here, and an index in this list is
	 * the row position.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private Context mContext;

	public SectionsAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Section> sections) {
		// The list is replaced, not appended to, so each call shows only the sections passed.
		// Example: section A with 2 stores and section B with 1 give [A, s1, s2, B, s3], 5 rows.
		items = new ArrayList<Object>();
		for (Section section : sections) {
			items.add(section.sectionName);
			items.addAll(section.stores);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a layout is inflated only when no view is given, and the holder kept
		// in the tag spares later calls from building it again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.assistance_shops_list_item, null);
		}
		ListItemViewHolder holder = (ListItemViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ListItemViewHolder(convertView);
			convertView.setTag(holder);
		}
		Object item = getItem(position);
		// Any item that is not a Store is taken as a header name; an item of any other type would
		// make the String cast throw.
		if (item instanceof Store) {
			holder.update((Store) item);
		} else {
			holder.update((String) item);
		}
		return convertView;
	}
}
