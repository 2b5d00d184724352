package com.orange.soft.d4m.hereclusteredmaplib;

import com.nokia.android.gms.maps.model.Marker;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.List;

/**
 * Interface that MUST be implemented to set the ClusteredMapFragment component 
 * OnPoiMarkerClickListener
 * That's listener is made to manage the IClusterablePOI(s) managed from the ClusteredMapFragment instance
 * 
 *
 * @see ClusteredMapFragment#setOnPoiMarkerClickListener()
 * @see IClusterablePOI
 */
public interface IOnPoiMarkerClickListener {

	/**
	 * 
	 * @param aMarker the marker on which the OnMarkerClick event was performed
     * @param aPoiList the list of the pois that are linked to the marker (mutliples if it is
     *        a cluster marker
	 */
	public boolean onPoiMarkerClick(final Marker aMarker, final List<? extends IClusterablePOI> aPoiList);
}
