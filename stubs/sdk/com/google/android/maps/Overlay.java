// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): no registry serves the SDK.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map, told of taps on the map. */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the overlay handled the tap. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
