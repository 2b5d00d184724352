// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.MarkerOptions): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/** What a marker is made of; each setter returns this so calls chain. */
public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
