package com.orange.soft.d4m.clustererlib;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the POIs shown on a map into clusters. The visible POIs are placed on a grid of square
 * cells in screen pixels; a cell holding one POI gets the POI's own marker, a cell holding more
 * gets one cluster marker. The clusterer listens to the map's camera: each move, and each
 * forceUpdate, redraws the markers and then passes the move on to its own camera listener.
 */
public class Clusterer {

    /**
     * Told the POIs on screen after each redraw.
     */
    public interface OnMarkerOnScreenListener {
        void onMarkerOnScreen(List<? extends IClusterablePOI> markersOnScreen);
    }

    /**
     * Told each camera move, after the markers are redrawn.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * Gives the marker of a single POI.
     */
    public interface OnPaintingClusterableMarkerListener {
        MarkerOptions onCreateMarkerOptions(IClusterablePOI aPoi);

        void onMarkerCreated(Marker aMarker, IClusterablePOI aPoi);
    }

    /**
     * Gives the marker of a cluster.
     */
    public interface OnPaintingClusterListener {
        MarkerOptions onCreateClusterMarkerOptions(Cluster aCluster);

        void onMarkerCreated(Marker aMarker, Cluster aCluster);
    }

    private final GoogleMap mMap;
    private final int mGridSize;

    private final List<IClusterablePOI> mPoiList = new ArrayList<IClusterablePOI>();
    private final Map<Marker, List<IClusterablePOI>> mMarkerToPoi = new HashMap<Marker, List<IClusterablePOI>>();
    /** Keyed by position: a copy of a POI (one that went through a Parcel) finds its marker too. */
    private final Map<LatLng, Marker> mPositionToMarker = new HashMap<LatLng, Marker>();

    private OnMarkerOnScreenListener mOnMarkerOnScreenListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnPaintingClusterListener mOnPaintingClusterListener;
    private OnPaintingClusterableMarkerListener mOnPaintingMarkerListener;

    /**
     * @param gridSize side of a grid cell in dp
     */
    public Clusterer(Context context, GoogleMap map, int gridSize) {
        mMap = map;
        mGridSize = Math.max(1, Math.round(gridSize * context.getResources().getDisplayMetrics().density));
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                update();
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public void setOnMarkerOnScreenListener(OnMarkerOnScreenListener aListener) {
        mOnMarkerOnScreenListener = aListener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener aListener) {
        mOnCameraChangeListener = aListener;
    }

    public void setOnPaintingClusterListener(OnPaintingClusterListener aListener) {
        mOnPaintingClusterListener = aListener;
    }

    public void setOnPaintingMarkerListener(OnPaintingClusterableMarkerListener aListener) {
        mOnPaintingMarkerListener = aListener;
    }

    /**
     * Adds POIs; they are drawn on the next camera move or forceUpdate.
     */
    public void addAll(List<? extends IClusterablePOI> aPoiList) {
        mPoiList.addAll(aPoiList);
    }

    /**
     * Drops every POI; their markers go on the next camera move or forceUpdate.
     */
    public void clear() {
        mPoiList.clear();
    }

    /**
     * Redraws the markers now.
     */
    public void forceUpdate() {
        update();
    }

    /**
     * The marker that shows the POI at this POI's position, alone or in a cluster, or null when
     * none is drawn.
     */
    public Marker getMarker(IClusterablePOI aPoi) {
        return mPositionToMarker.get(new LatLng(aPoi.getLatitude(), aPoi.getLongitude()));
    }

    /**
     * The POIs a marker stands for, or null for a marker the clusterer did not draw.
     */
    public List<IClusterablePOI> getPoiList(Marker aMarker) {
        return mMarkerToPoi.get(aMarker);
    }

    private void update() {
        Projection projection = mMap.getProjection();
        LatLngBounds visible = projection.getVisibleRegion().latLngBounds;
        // The grid is fixed to the world (its origin is the 0,-180 point), so panning does not
        // move POIs from one cell to another.
        Point origin = projection.toScreenLocation(new LatLng(0, -180));

        List<IClusterablePOI> onScreen = new ArrayList<IClusterablePOI>();
        Map<Long, List<IClusterablePOI>> cells = new LinkedHashMap<Long, List<IClusterablePOI>>();
        for (IClusterablePOI poi : mPoiList) {
            LatLng position = new LatLng(poi.getLatitude(), poi.getLongitude());
            if (!visible.contains(position)) {
                continue;
            }
            onScreen.add(poi);
            Point p = projection.toScreenLocation(position);
            long column = (long) Math.floor((p.x - origin.x) / (double) mGridSize);
            long row = (long) Math.floor((p.y - origin.y) / (double) mGridSize);
            long cell = (column << 32) + (row & 0xffffffffL);
            List<IClusterablePOI> cellPois = cells.get(cell);
            if (cellPois == null) {
                cellPois = new ArrayList<IClusterablePOI>();
                cells.put(cell, cellPois);
            }
            cellPois.add(poi);
        }

        // An open info window is opened again on the marker that replaces its own.
        List<IClusterablePOI> infoWindowPois = null;
        for (Map.Entry<Marker, List<IClusterablePOI>> entry : mMarkerToPoi.entrySet()) {
            if (entry.getKey().isInfoWindowShown()) {
                infoWindowPois = entry.getValue();
            }
            entry.getKey().remove();
        }
        mMarkerToPoi.clear();
        mPositionToMarker.clear();

        for (List<IClusterablePOI> cellPois : cells.values()) {
            Marker marker;
            if (cellPois.size() == 1) {
                IClusterablePOI poi = cellPois.get(0);
                MarkerOptions options = mOnPaintingMarkerListener != null ? mOnPaintingMarkerListener.onCreateMarkerOptions(poi)
                        : new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude())).snippet(poi.toString());
                marker = mMap.addMarker(options);
                if (mOnPaintingMarkerListener != null) {
                    mOnPaintingMarkerListener.onMarkerCreated(marker, poi);
                }
            } else {
                Cluster cluster = new Cluster(cellPois);
                MarkerOptions options = mOnPaintingClusterListener != null ? mOnPaintingClusterListener.onCreateClusterMarkerOptions(cluster)
                        : new MarkerOptions().position(cluster.getCenter());
                marker = mMap.addMarker(options);
                if (mOnPaintingClusterListener != null) {
                    mOnPaintingClusterListener.onMarkerCreated(marker, cluster);
                }
            }
            mMarkerToPoi.put(marker, cellPois);
            for (IClusterablePOI poi : cellPois) {
                mPositionToMarker.put(new LatLng(poi.getLatitude(), poi.getLongitude()), marker);
            }
            if (cellPois.equals(infoWindowPois)) {
                marker.showInfoWindow();
            }
        }

        if (mOnMarkerOnScreenListener != null) {
            mOnMarkerOnScreenListener.onMarkerOnScreen(onScreen);
        }
    }
}
