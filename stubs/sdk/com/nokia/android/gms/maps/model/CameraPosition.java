// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.CameraPosition): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/** Where the camera looks (the point at the centre of the map) and from which zoom level. */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
