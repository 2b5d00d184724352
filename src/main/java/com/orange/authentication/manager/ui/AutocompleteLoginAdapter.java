/*
 * Suggests logins for a text field from the user-given logins of stored cookie identities. The
 * filter builds two parallel lists: the text shown in each row and the full value getItem returns
 * for that row. Input containing '@' instead proposes known mail domains after the last '@'. The
 * result lists are set only by publishResults.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLUssoCookieIdentity;

import java.util.ArrayList;
import java.util.List;

class AutocompleteLoginAdapter extends ArrayAdapter<String> implements Filterable {

	static  final String[] EMAIL_DOMAINS = new String[] { "orange.fr", "wanadoo.fr"};
	
	/**
	 * Holds, at each row index, the complete value handed back by getItem.
	 */
	private ArrayList<String> mResultListValues;
	/**
	 * Holds the text displayed in each row, which may be only a domain suffix.
	 */
	private ArrayList<String> mResultList;
	/**
	 * Logins are read once at construction, so identities stored later do not appear.
	 */
	private ArrayList<String> mLogins;
	
	AutocompleteLoginAdapter(Context context, int textViewResourceId) { 
		super(context, textViewResourceId);
		List<OLUssoCookieIdentity> identities = 
			 	OLAuthenticationManager.getInstance().getAllIdentities(context,OLUssoCookieIdentity.class);
		mLogins = new ArrayList<String>();
		for (OLUssoCookieIdentity identity : identities){
			// Null identities are skipped, but a null login is kept and dropped later during
			// matching.
			if (identity!=null){
				mLogins.add(identity.getUserGivenLogin());
			}
		}
	}
	   
	@Override
	public int getCount() {
		return mResultList.size();
	}

	@Override
	public String getItem(int index) {
		return mResultListValues.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row text is replaced with the label from mResultList because getCount and getItem
		// are driven by these lists rather than by the adapter's own items.
		View view = super.getView(position, convertView, parent);
		if (view instanceof TextView){
			((TextView)view).setText(mResultList.get(position));
		}
		return view;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {				
			private ArrayList<String> mFilteredList;
			private ArrayList<String> mFilteredValues;

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint returns empty results with count 0, which leads to
				// invalidation.
				if (constraint != null) {
					autocomplete(constraint.toString());
					filterResults.values = new Object[] { mFilteredList, mFilteredValues };
					filterResults.count = mFilteredList.size();
				}
				return filterResults;
			}
			
			private void autocomplete(String input){
				mFilteredList = new ArrayList<String>();
				mFilteredValues = new ArrayList<String>();
				// Blank or whitespace-only input lists every login, using one list object for both
				// labels and values.
				if (TextUtils.isEmpty(input) || input.trim().length()<1){
					mFilteredList = new ArrayList<String>(mLogins);
					mFilteredValues = mFilteredList;
				}
				else{
					if (input.contains("@")){
						// suggest known mail domains after the last '@'
						int index = input.lastIndexOf('@');
						String lo = input.substring(0,index);
						String tmp = input.substring(index+1);
						for (String ext : EMAIL_DOMAINS){
							if (tmp.length()==0 || ext.startsWith(tmp)==true) {
								mFilteredList.add(ext);
								mFilteredValues.add(lo+'@'+ext);
							}
						}
					}
					else{
						// Without '@', a login matches when it contains the input anywhere,
						// case-sensitively.
						for (String item : mLogins){
							if (item!=null && (input!=null && item.contains(input)==true)) {
								mFilteredList.add(item);
								mFilteredValues.add(item);
							}
						}
					}
				}
			}
				
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The lists are replaced only when filtering produced them. A null constraint
				// keeps the previous lists but still invalidates the data set.
				if (results != null && results.values instanceof Object[]) {
					Object[] lists = (Object[]) results.values;
					mResultList = (ArrayList<String>) lists[0];
					mResultListValues = (ArrayList<String>) lists[1];
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				}
				else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}	
}
