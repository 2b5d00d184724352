package com.orange.soft.d4m.clusteredmaplib;

import com.google.android.gms.maps.model.Marker;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.List;

/**
 * Clustering off: the list is null. Clustering on: the list is a single POI or a cluster that was
 * not zoomed into. Returning true consumes the click.
 */
public interface IOnPoiMarkerClickListener {
    /**
     * return true if consume the event,
     * for instance :
     *                                 - no poi selected ,                   aMarker->not null  aCusterablePOIList->null
     *                                 - cluster ,taxi selected,             aMarker->not null  aCusterablePOIList->not null
     *
     *
     * initialized through method : {@link ClusteredMapFragment#setOnPoiMarkerClickListener(IOnPoiMarkerClickListener)}
     *
     * @see  ClusteredMapFragment
     **/
    public boolean onPoiMarkerClick (Marker aMarker , List<? extends IClusterablePOI> aCusterablePOIList);
}
