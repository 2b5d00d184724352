/*
 * Callback through which a requester delivers the POIs found for requested bounds.
 */
package com.orange.soft.d4m.clusteredmaplib;

import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.List;

public interface IPoiRequestListener {
    void updatePoiList(List<? extends IClusterablePOI> aPoiList);
}
