// Stand-in for the HERE Android SDK (com.here.android.restricted.mapping.Map): no registry serves the SDK.
package com.here.android.restricted.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A HERE map's raster tile layers. getTile is what the renderer draws at a tile position: the
 * tile of the highest z-index layer shown at that zoom that has one. Tiles are cached per layer
 * while the layer is on the map; removing the layer drops its cache.
 */
public class Map {

    private final List<MapRasterTileSource> mSources = new ArrayList<MapRasterTileSource>();
    private final java.util.Map<MapRasterTileSource, java.util.Map<String, byte[]>> mCache =
            new HashMap<MapRasterTileSource, java.util.Map<String, byte[]>>();

    public void addRasterTileSource(MapRasterTileSource source) {
        if (!mSources.contains(source)) {
            mSources.add(source);
            mCache.put(source, new HashMap<String, byte[]>());
        }
    }

    public void removeRasterTileSource(MapRasterTileSource source) {
        mSources.remove(source);
        mCache.remove(source);
    }

    public byte[] getTile(int x, int y, int zoom) {
        MapRasterTileSource top = null;
        for (MapRasterTileSource source : mSources) {
            if (source.isShownAt(zoom) && source.hasTile(x, y, zoom)
                    && (top == null || source.getZIndex() > top.getZIndex())) {
                top = source;
            }
        }
        if (top == null) {
            return null;
        }
        java.util.Map<String, byte[]> cache = mCache.get(top);
        String key = top.getCachePrefix() + "/" + zoom + "/" + x + "/" + y;
        if (!cache.containsKey(key)) {
            cache.put(key, top.getTile(x, y, zoom));
        }
        return cache.get(key);
    }
}
