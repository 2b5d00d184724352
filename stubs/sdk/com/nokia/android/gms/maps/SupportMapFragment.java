// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.SupportMapFragment): no registry serves the SDK.
package com.nokia.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A support-library fragment whose view is the map; getMap() is null until the view exists. */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        return mMap.getView();
    }

    public final GoogleMap getMap() {
        return mMap;
    }
}
