/*
 * Placeholder fragment that only shows the configured label for its menu code; all of its data
 * hooks are empty and getAdapter returns null. It calls onPreRefresh on the host while creating
 * its view and onPostRefresh once the activity is created, wrapping a refresh that loads nothing.
 */
package com.orange.myorange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.eden.EdenResponse;
import com.orange.myorange.util.ConfigManager;

public class UnderConstructionFragment extends MyOrangeAbstractFragment implements MyOrangeApplication.RefreshListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.myorange_under_construction, container, false);
		((OnFragmentRefreshedListener) getActivity()).onPreRefresh();
		// Requires a "MENU_CODE" argument; the code selects the label shown and is compared in
		// onResume.
		MENU_CODE = getArguments().getString("MENU_CODE");

		TextView nameView = (TextView) v.findViewById(R.id.menu_name);

		menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);
		nameView.setText(menuLabel);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((OnFragmentRefreshedListener) getActivity()).onPostRefresh();
	}

	@Override
    public void onResume() {
        super.onResume();
        // The second check sets the title when the host's current menu code is this fragment's,
        // even if isVisible() is false.
        boolean visible = isVisible() || ((MyOrangeActivity) getActivity())
				.getCurrentMenuCode().equals(MENU_CODE);
        if (visible) {
            getActivity().setTitle(menuLabel);
        }
    }

	@Override
	protected void getData() {
	}

	@Override
	protected void setData() {
	}

	@Override
	protected void sendStats() {
	}

	@Override
	protected void parseResponse(EdenResponse response) {
	}

	@Override
	protected void getDataFromCache() {
	}

	@Override
	protected BaseAdapter getAdapter() {
		return null;
	}

}
