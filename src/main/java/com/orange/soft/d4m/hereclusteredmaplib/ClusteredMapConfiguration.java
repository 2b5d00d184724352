package com.orange.soft.d4m.hereclusteredmaplib;

import com.nokia.android.gms.maps.model.LatLng;

/**
 * Settings of the clustered map, read by ClusteredMapFragment when it sets up its map. The app
 * sets them before the fragment is shown.
 */
public class ClusteredMapConfiguration {

    /** Where the camera starts; null leaves the camera where the map puts it. */
    public static LatLng sCurrentCoordinates = null;

    /** Markers are grouped into clusters, or drawn one per POI. */
    public static boolean sIsClusteringEnabled = true;

    /** Side of a clustering grid cell, in dp. */
    public static int sClusterGridSize = 60;

    /** A click on a cluster of at least this many POIs zooms onto them. */
    public static int sNbPoiInCLusterForZoomin = 2;

    /** Above this zoom level a click on a cluster no longer zooms in. */
    public static float sMaxZoomForClusterZoomIn = 18f;
}
