package com.nokia.android.gms.maps.model;

import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;
import com.here.android.restricted.mapping.MapRasterTileSource;
import com.here.android.restricted.mapping.UrlMapRasterTileSourceBase;

/**
 * Wraps one raster tile source on the map. Setters update m_option at once, while every map change
 * is posted to MapEventQueue and applied later.
 */
public class TileOverlay {

    /**
     * This counter is shared by all instances, so ids run TileOverlay-0, TileOverlay-1 and so on
     * in creation order.
     */
    private static int count = 0;
    protected MapView m_mapView = null;
    protected MapRasterTileSource m_source = null;
    protected TileOverlayOptions m_option = null;
    private MapEventQueue mQueue = MapEventQueue.getInstance();
    private String m_id = null;

    protected TileOverlay() {
        m_id = "TileOverlay-" + count;
        ++count;
    }

    private Map map() {
        return (Map) m_mapView.getMap();
    }

    /**
     * Clears the tile cache so that all tiles will be requested again from the {@link TileProvider}.
     */
    public void clearTileCache() {
        mQueue.post(new MapEvent(m_mapView) {
            public void run(Object arg, Map map) {
                doClearTleCache();                    
            }
        });
    }

    private void doClearTleCache() {
        if (m_source != null) {
            // Removing and re-adding the source makes the map request its tiles again
            this.map().removeRasterTileSource(m_source);
            // An interrupt during the pause is swallowed, and the source is re-added anyway.
            try { Thread.sleep(100);} catch (Exception e) {}
            this.map().addRasterTileSource(m_source);
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = false;

        if ((other != null) && (other instanceof TileOverlay)) {
            // Equality compares the hashes of the ids, not the id strings themselves.
            if (hashCode() == other.hashCode()) {
                ret = true;
            }
            else {
                ret = false;
            }
        }
        else {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the unique id for this tile overlay.
     */
    public String getId() {
        return m_id;
    }

    /**
     * Return the tile overlay's zIndex value.
     */
    public float getZIndex() {
        // m_option is null until assigned, and these getters need it set.
        return m_option.getZIndex();
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }

    /**
     * Return the visibility of this tile overlay.
     */
    public boolean isVisible() {
        return m_option.isVisible();
    }

    /**
     * Removes this tile overlay from the map.
     */
    public void remove() {
        mQueue.post(new MapEvent(m_mapView) {
            public void run(Object arg, Map map) {
                doRemove();
            }
        });
    }

    private void doRemove() {
        if (m_source != null) {
            this.map().removeRasterTileSource(m_source);
        }
    }

    /**
     * Sets the visibility of this tile overlay.
     * 
     * @param visible Whether the tile overlay should display on the map: true to display false to hide.
     */
    public void setVisible(boolean visible) {
        m_option.visible(visible);

        // The queued task reads the option when it runs, not the argument, so after several quick
        // calls the last value set wins.
        mQueue.post(new MapEvent(m_mapView) {
            public void run(Object arg, Map map) {
                doVisible();
            }
        });
    }

    private void doVisible() {
        if (m_source != null) {
            if (m_option.isVisible()) {
                m_source.showAtZoomRange(1, 20);
            }
            else {
                m_source.hideAtZoomRange(1, 20);
            }
        }
    }

    /**
     * Sets the zIndex for this tile overlay.
     * <p>
     * Overlays with higher zIndices are drawn above those with lower indices.
     * </p>
     * 
     * @param zIndex The zIndex value.
     */
    public void setZIndex(float zIndex) {
        m_option.zIndex(zIndex);
        mQueue.post(new MapEvent(m_mapView) {
            public void run(Object arg, Map map) {
                doSetZIndex();
            }
        });

    }

    /**
     * Does nothing until doAddTileOverlay has created the source. The options still keep the
     * value, and doAddTileOverlay applies it then.
     */
    private void doSetZIndex() {

        if (m_source != null) {
            // The z-index is scaled by 1000 before the cast, so 1.5 becomes 1500. The cast drops
            // the fraction, so 0.0004 becomes 0, and products beyond the int range clamp to the
            // int limits.
            float zFinal = m_option.getZIndex() * 1000;
            m_source.setZIndex((int) zFinal);
        }
    }

    protected void addTileOverlay() {

        mQueue.post(new MapEvent(m_mapView) {
            public void run(Object arg, Map map) {
                doAddTileOverlay();
            }
        });
    }

    protected void doAddTileOverlay() {
        Class<?> clazz = UrlTileProvider.class;

        if (clazz.isInstance(m_option.getTileProvider())) {
            m_source = new HereUrlTileSource();
        }
        else {
            m_source = new HereTileSource();
        }
        
        // A null provider fails here, since isInstance above is false for null and the else branch
        // does not check it.
        String clazzName = m_option.getTileProvider().toString();
        m_source.setCachePrefix(clazzName);
        // Z-index and visibility are set on the source before it is added to the map.
        doSetZIndex();
        doVisible();

        m_source.setOverlayType(MapOverlayType.FOREGROUND_OVERLAY);
        this.map().addRasterTileSource(m_source);
    }

    private class HereTileSource extends MapRasterTileSource {

        @Override
        public boolean hasTile(int x, int y, int z) {
            // Every tile is reported present, so the provider is asked for each x, y, z the map
            // requests.
            return true;
        }

        @Override
        public byte[] getTile(int x, int y, int z) {
            return m_option.getTileProvider().getTile(x, y, z).data;
        }

    }

    private class HereUrlTileSource extends UrlMapRasterTileSourceBase {
        @Override
        public String getUrl(int x, int y, int z) {
            return ((UrlTileProvider)m_option.getTileProvider()).getTileUrl(x, y, z).toExternalForm();
        }
        
    }

}
