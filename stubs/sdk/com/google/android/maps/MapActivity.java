// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapActivity): no registry serves the SDK.
package com.google.android.maps;

import android.app.Activity;

/** The activity a MapView lives in. */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
