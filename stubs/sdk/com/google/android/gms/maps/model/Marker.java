// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.Marker): no registry serves the SDK.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A marker on the map, made by GoogleMap.addMarker. The map subclasses it to show its info
 * window and to take it off the map.
 */
public class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    protected Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    public void remove() {
    }

    /** The icon's bitmap, or null for the default pin. */
    protected Bitmap getIconBitmap(Resources res) {
        return mIcon == null ? null : mIcon.getBitmap(res);
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " " + mPosition + "}";
    }
}
