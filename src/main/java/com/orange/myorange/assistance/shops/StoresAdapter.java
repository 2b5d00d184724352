/*
 * Lists stores with the same row layout and view holder as the sections list. setData swaps the
 * whole list and refreshes the view.
 */
package com.orange.myorange.assistance.shops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.myorange.R;
import com.orange.myorange.assistance.shops.data.Store;

import java.util.ArrayList;

/**
 * Lists stores, one row each, in the order given.
 */
public class StoresAdapter extends BaseAdapter {

	private ArrayList<Store> datas = new ArrayList<Store>();
	private Context mContext;

	public StoresAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Store> datas) {
		// The caller's list is kept, not copied, so later changes to it show after the next
		// refresh; a null list would make getCount throw.
		this.datas = datas;
		notifyDataSetChanged();
	}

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
		// The position doubles as the id, so ids are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; the holder is cached in the view's tag and
		// reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.assistance_shops_list_item, null);
		}
		ListItemViewHolder holder = (ListItemViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ListItemViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.update((Store) getItem(position));
		return convertView;
	}
}
