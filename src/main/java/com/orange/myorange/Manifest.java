/*
 * Declares the app's custom maps-receive permission name as a constant.
 */
package com.orange.myorange;

public final class Manifest {
	public static final class permission {
        public static final String MAPS_RECEIVE="com.orange.myorange.permission.MAPS_RECEIVE";
    }
	
}
