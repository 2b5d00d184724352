// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.CameraUpdateFactory): no registry serves the SDK.
package com.nokia.android.gms.maps;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return newCameraPosition(CameraPosition.fromLatLngZoom(target, zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return CameraPosition.fromLatLngZoom(map.getCameraPosition().target, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit in the map view less the
     * padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                double tile = Projection.TILE_SIZE * map.getDensity();
                double west = Projection.worldX(bounds.southwest.longitude, tile);
                double east = Projection.worldX(bounds.northeast.longitude, tile);
                if (east < west) {
                    east += tile;
                }
                double north = Projection.worldY(bounds.northeast.latitude, tile);
                double south = Projection.worldY(bounds.southwest.latitude, tile);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2, tile),
                        Projection.longitude((west + east) / 2, tile));

                double width = map.getWidth() - 2 * padding;
                double height = map.getHeight() - 2 * padding;
                float zoom;
                // With no room left after padding, or before the view is laid out, this stub falls
                // back to the minimum zoom, while the Google Maps API this layer follows throws
                // IllegalStateException for a map that has no size yet.
                if (width <= 0 || height <= 0) {
                    zoom = map.getMinZoomLevel();
                } else {
                    double scale = Math.min(east - west > 0 ? width / (east - west) : Double.MAX_VALUE,
                            south - north > 0 ? height / (south - north) : Double.MAX_VALUE);
                    zoom = scale == Double.MAX_VALUE ? map.getMaxZoomLevel() : (float) (Math.log(scale) / Math.log(2));
                }
                return CameraPosition.fromLatLngZoom(center, zoom);
            }
        };
    }
}
