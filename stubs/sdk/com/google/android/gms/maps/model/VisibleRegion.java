// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.VisibleRegion): no registry serves the SDK.
package com.google.android.gms.maps.model;

/** The part of the map the camera shows. */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
