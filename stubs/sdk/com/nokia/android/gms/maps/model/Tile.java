// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.Tile): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/** One encoded (PNG or JPEG) map tile image. */
public final class Tile {

    public final byte[] data;

    public Tile(byte[] data) {
        this.data = data;
    }
}
