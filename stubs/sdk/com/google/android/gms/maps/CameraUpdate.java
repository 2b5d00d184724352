// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.CameraUpdate): no registry serves the SDK.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and worked out against the map it is applied to. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(GoogleMap map);
}
