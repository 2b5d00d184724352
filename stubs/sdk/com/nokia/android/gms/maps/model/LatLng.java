// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.LatLng): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

/**
 * A point on the earth in degrees. The latitude is clamped to [-90, 90]; a longitude outside
 * [-180, 180] is wrapped into it.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude < -180.0 || longitude > 180.0) {
            longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
