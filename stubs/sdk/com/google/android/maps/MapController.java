// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): no registry serves the SDK.
package com.google.android.maps;

/** Moves a MapView's centre and zoom. The stand-in does not animate. */
public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }
}
