package com.orange.soft.d4m.hereclustererlib;

import com.nokia.android.gms.maps.model.LatLng;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.List;

/**
 * POIs close enough on screen to be drawn as one marker.
 */
public class Cluster {

    private final List<IClusterablePOI> mPoiList;
    private final LatLng mCenter;

    Cluster(List<IClusterablePOI> aPoiList) {
        mPoiList = aPoiList;
        double lat = 0;
        double lng = 0;
        for (IClusterablePOI poi : aPoiList) {
            lat += poi.getLatitude();
            lng += poi.getLongitude();
        }
        mCenter = new LatLng(lat / aPoiList.size(), lng / aPoiList.size());
    }

    /**
     * The mean position of the POIs.
     */
    public LatLng getCenter() {
        return mCenter;
    }

    /**
     * The number of POIs.
     */
    public int getWeight() {
        return mPoiList.size();
    }
}
