package com.orange.soft.d4m.hereclusteredmaplib;

import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.List;

/**
 * Receives the pois found by an IPoiRequester.
 */
public interface IPoiRequestListener {
	
	/**
	 * ClusteredMapFragment treats null as an empty list.
	 */
	public void updatePoiList(List<? extends IClusterablePOI> aPoiList);

}
