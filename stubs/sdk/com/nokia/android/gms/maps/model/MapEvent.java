// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.MapEvent): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

/** A change to apply to a HERE map view's map, run by MapEventQueue. */
abstract class MapEvent {

    final MapView mMapView;

    MapEvent(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * @param arg the map view the event was made for
     * @param map that view's map
     */
    public abstract void run(Object arg, Map map);
}
