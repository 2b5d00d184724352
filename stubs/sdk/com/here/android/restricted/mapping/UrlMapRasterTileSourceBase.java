// Stand-in for the HERE Android SDK (com.here.android.restricted.mapping.UrlMapRasterTileSourceBase): no registry serves the SDK.
package com.here.android.restricted.mapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A raster tile layer whose tiles are read from the URL getUrl names. */
public abstract class UrlMapRasterTileSourceBase extends MapRasterTileSource {

    public abstract String getUrl(int x, int y, int zoom);

    @Override
    public boolean hasTile(int x, int y, int zoom) {
        return getUrl(x, y, zoom) != null;
    }

    @Override
    public byte[] getTile(int x, int y, int zoom) {
        try {
            InputStream in = new URL(getUrl(x, y, zoom)).openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
