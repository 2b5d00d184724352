// Stand-in for the HERE Android SDK (com.here.android.restricted.mapping.MapRasterTileSource): no registry serves the SDK.
package com.here.android.restricted.mapping;

import com.here.android.mapping.MapOverlayType;

/** A raster tile layer: says which tiles it has and gives their images. */
public abstract class MapRasterTileSource {

    private static final int MAX_ZOOM = 20;

    private final boolean[] mShown = new boolean[MAX_ZOOM + 1];
    private int mZIndex = 0;
    private String mCachePrefix = "";

    public MapRasterTileSource() {
        java.util.Arrays.fill(mShown, true);
    }

    public abstract boolean hasTile(int x, int y, int zoom);

    public abstract byte[] getTile(int x, int y, int zoom);

    public void setCachePrefix(String prefix) {
        mCachePrefix = prefix;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    /**
     * The overlay type is ignored in this stub; in the HERE SDK it sets where the layer's tiles
     * draw relative to the map's own content.
     */
    public void setOverlayType(MapOverlayType type) {
    }

    public void showAtZoomRange(int minZoom, int maxZoom) {
        setShown(minZoom, maxZoom, true);
    }

    public void hideAtZoomRange(int minZoom, int maxZoom) {
        setShown(minZoom, maxZoom, false);
    }

    private void setShown(int minZoom, int maxZoom, boolean shown) {
        for (int z = Math.max(0, minZoom); z <= Math.min(MAX_ZOOM, maxZoom); z++) {
            mShown[z] = shown;
        }
    }

    boolean isShownAt(int zoom) {
        return zoom >= 0 && zoom <= MAX_ZOOM && mShown[zoom];
    }

    int getZIndex() {
        return mZIndex;
    }

    String getCachePrefix() {
        return mCachePrefix;
    }
}
