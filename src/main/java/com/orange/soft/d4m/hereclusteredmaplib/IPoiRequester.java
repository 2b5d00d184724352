package com.orange.soft.d4m.hereclusteredmaplib;

import com.nokia.android.gms.maps.model.LatLngBounds;

/**
 * Interface to implement the listener of the IPoiRequestList requested by Clustere component
 * - Call to web service
 * - call to local "poi" repository (sqlite db ?)
 * 
 *
 */
public interface IPoiRequester {

	/**
	 * Results are delivered through aPoiRequestListener.updatePoiList, which may run after this
	 * call returns.
	 */
	public void requestPoiForBounds(LatLngBounds aSearchRegion, IPoiRequestListener aPoiRequestListener);
}
