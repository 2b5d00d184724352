// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.TileProvider): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/** Gives the tile image at x, y for a zoom level, in the usual 2^zoom by 2^zoom tile grid. */
public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
