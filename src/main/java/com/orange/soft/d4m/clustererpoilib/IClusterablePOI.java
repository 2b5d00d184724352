package com.orange.soft.d4m.clustererpoilib;

/**
 * Interface to implement on the POI object that will be added to the Clusterer
 * 
 *
 */
public interface IClusterablePOI {

	public double getLongitude();
	public double getLatitude();
}
