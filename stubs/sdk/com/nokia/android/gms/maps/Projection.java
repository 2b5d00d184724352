// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.Projection): no registry serves the SDK.
package com.nokia.android.gms.maps;

import android.graphics.Point;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.VisibleRegion;

/**
 * Converts between map coordinates and screen pixels with the Web-Mercator projection: the world
 * is a square of 256 dp * 2^zoom pixels, the camera target sits at the centre of the view.
 * Points past the edge of the world read back as its edge (latitude +-85.05, longitude +-180).
 */
public class Projection {

    static final double TILE_SIZE = 256;

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
        mCenterX = worldX(camera.target.longitude, mWorldSize);
        mCenterY = worldY(camera.target.latitude, mWorldSize);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude, mWorldSize) - mCenterX + mWidth / 2.0),
                (int) Math.round(worldY(location.latitude, mWorldSize) - mCenterY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCenterX + point.x - mWidth / 2.0;
        double y = mCenterY + point.y - mHeight / 2.0;
        return new LatLng(latitude(y, mWorldSize), longitude(x, mWorldSize));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static double longitude(double x, double worldSize) {
        x = Math.max(0, Math.min(worldSize, x));
        return x / worldSize * 360.0 - 180.0;
    }

    static double latitude(double y, double worldSize) {
        y = Math.max(0, Math.min(worldSize, y));
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
