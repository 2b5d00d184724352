// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.CameraPosition): no registry serves the SDK.
package com.google.android.gms.maps.model;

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
