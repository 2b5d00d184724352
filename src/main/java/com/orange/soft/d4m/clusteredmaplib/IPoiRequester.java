/*
 * Fetches POIs inside the given bounds and delivers them to the listener passed in.
 */
package com.orange.soft.d4m.clusteredmaplib;

import com.google.android.gms.maps.model.LatLngBounds;

public interface IPoiRequester {

    void requestPoiForBounds(LatLngBounds aLatLngBounds, IPoiRequestListener aIRequestListener);

}
