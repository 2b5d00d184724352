// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor): no registry serves the SDK.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, or a drawable resource decoded when the map first draws it. */
public final class BitmapDescriptor {

    private Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    Bitmap getBitmap(Resources res) {
        if (mBitmap == null && mResourceId != 0) {
            mBitmap = BitmapFactory.decodeResource(res, mResourceId);
        }
        return mBitmap;
    }
}
