// Stand-in for the HERE Android SDK (com.here.android.mapping.MapOverlayType): no registry serves the SDK.
package com.here.android.mapping;

/** Where a raster tile layer is drawn. */
public enum MapOverlayType {
    FOREGROUND_OVERLAY
}
