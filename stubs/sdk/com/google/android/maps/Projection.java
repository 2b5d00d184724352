// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Projection): no registry serves the SDK.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between GeoPoints and the map view's pixels. */
public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
