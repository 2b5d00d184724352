// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.LatLngBounds): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/**
 * A latitude/longitude rectangle given by its south-west and north-east corners. When the west
 * longitude is greater than the east one, the rectangle crosses the 180th meridian.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        }
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }

    /** Grows a rectangle to the smallest one holding every included point. */
    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
