// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.CameraUpdate): no registry serves the SDK.
package com.nokia.android.gms.maps;

import com.nokia.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and worked out against the map it is applied to. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(GoogleMap map);
}
