// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.BitmapDescriptorFactory): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
