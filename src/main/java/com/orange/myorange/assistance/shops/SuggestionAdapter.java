/*
 * Filters a fixed list of string maps for autocomplete. performFiltering always scans allDatas,
 * which never changes after construction, so each filter starts from the full list. publishResults
 * then swaps in datas, which getCount, getItem and getView read.
 */
package com.orange.myorange.assistance.shops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Search suggestions: keeps the entries where one of the search keys contains the typed text,
 * ignoring case, and shows the "from" keys in the "to" text views. An entry's text is its map's
 * toString ("{..., id=7, ...}"), from which CustomAutocompleteTextView reads the id.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	/**
	 * The full list given to the constructor; every filter pass reads it.
	 */
	private List<HashMap<String, String>> allDatas;
	/**
	 * The rows shown. It starts as the same list object as allDatas and is replaced by each filter
	 * result.
	 */
	private List<HashMap<String, String>> datas;
	private int resource;
	/**
	 * Keys are searched in this order. from and to are parallel arrays: from[i] is shown in view
	 * to[i], and getView walks to.length entries.
	 */
	private String[] search;
	private String[] from;
	private int[] to;

	private Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			// A null constraint becomes an empty string, which every non-null value contains, so
			// every entry with a non-null search key passes.
			String text = (constraint == null) ? "" : constraint.toString().toLowerCase(Locale.getDefault());
			for (HashMap<String, String> map : allDatas) {
				for (String key : search) {
					String value = map.get(key);
					// Example: typing "par" keeps a map whose value is "Paris Opera". The break
					// stops at the first matching key, so a map is added once even when several
					// keys match.
					if (value != null && value.toLowerCase(Locale.getDefault()).contains(text)) {
						result.add(map);
						break;
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			datas = (List<HashMap<String, String>>) results.values;
			// An empty result invalidates the data set rather than notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	public SuggestionAdapter(Context context, List<HashMap<String, String>> list, int resource, String[] search,
			String[] from, int[] to) {
		mContext = context;
		allDatas = list;
		datas = list;
		this.resource = resource;
		this.search = search;
		this.from = from;
		this.to = to;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses a recycled row when one is given; otherwise inflates the given resource
			// without attaching it to the parent.
			convertView = LayoutInflater.from(mContext).inflate(resource, parent, false);
		}
		HashMap<String, String> map = datas.get(position);
		for (int i = 0; i < to.length; i++) {
			((TextView) convertView.findViewById(to[i])).setText(map.get(from[i]));
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
