// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.MapEventQueue): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.here.android.restricted.mapping.Map;

/** Runs map events one after the other, in the order posted, on the main thread. */
final class MapEventQueue {

    private static MapEventQueue sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MapEventQueue() {
    }

    static synchronized MapEventQueue getInstance() {
        if (sInstance == null) {
            sInstance = new MapEventQueue();
        }
        return sInstance;
    }

    void post(final MapEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                event.run(event.mMapView, (Map) event.mMapView.getMap());
            }
        });
    }
}
