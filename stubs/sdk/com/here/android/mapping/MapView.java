// Stand-in for the HERE Android SDK (com.here.android.mapping.MapView): no registry serves the SDK.
package com.here.android.mapping;

import android.content.Context;
import android.view.View;

import com.here.android.restricted.mapping.Map;

/** The view of a HERE map; it draws nothing and holds the map its tile layers are added to. */
public class MapView extends View {

    private final Map mMap = new Map();

    public MapView(Context context) {
        super(context);
    }

    /** The view's map, a com.here.android.restricted.mapping.Map. */
    public Object getMap() {
        return mMap;
    }
}
