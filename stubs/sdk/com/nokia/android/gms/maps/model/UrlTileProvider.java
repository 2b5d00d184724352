// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.model.UrlTileProvider): no registry serves the SDK.
package com.nokia.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A tile provider that names where each tile image is; the tile is read from that URL. */
public abstract class UrlTileProvider implements TileProvider {

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return null;
        }
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new Tile(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
