package com.nokia.android.gms.maps.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileOverlayTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final MapView mMapView = new MapView(RuntimeEnvironment.getApplication());
    private final Map mMap = (Map) mMapView.getMap();

    /** Each tile's bytes are its name and the provider's version. */
    private static class NamingProvider implements TileProvider {
        String mVersion = "v1";

        public Tile getTile(int x, int y, int zoom) {
            return new Tile(bytes(zoom + "/" + x + "/" + y + " " + mVersion));
        }
    }

    @Test
    public void providerTilesReachTheMapUntilHiddenOrRemoved() {
        NamingProvider provider = new NamingProvider();
        TileOverlay overlay = add(provider, 0);
        assertArrayEquals(bytes("5/3/4 v1"), mMap.getTile(3, 4, 5));

        // the map keeps its tiles until the overlay's cache is cleared
        provider.mVersion = "v2";
        assertArrayEquals(bytes("5/3/4 v1"), mMap.getTile(3, 4, 5));
        overlay.clearTileCache();
        idle();
        assertArrayEquals(bytes("5/3/4 v2"), mMap.getTile(3, 4, 5));

        overlay.setVisible(false);
        idle();
        assertNull(mMap.getTile(3, 4, 5));
        overlay.setVisible(true);
        idle();
        assertArrayEquals(bytes("5/3/4 v2"), mMap.getTile(3, 4, 5));

        overlay.remove();
        idle();
        assertNull(mMap.getTile(3, 4, 5));
    }

    @Test
    public void urlProviderTilesAreReadFromTheirUrlAndTheHigherZIndexWins() throws Exception {
        final File dir = mFolder.newFolder();
        FileOutputStream out = new FileOutputStream(new File(dir, "7-1-2.png"));
        out.write(bytes("from file"));
        out.close();
        TileOverlay fromFiles = add(new UrlTileProvider() {
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    return new File(dir, zoom + "-" + x + "-" + y + ".png").toURI().toURL();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 1.2f);
        add(new NamingProvider(), 1.5f);
        assertArrayEquals(bytes("7/1/2 v1"), mMap.getTile(1, 2, 7));

        fromFiles.setZIndex(1.7f);
        idle();
        assertArrayEquals(bytes("from file"), mMap.getTile(1, 2, 7));
    }

    private TileOverlay add(TileProvider provider, float zIndex) {
        TileOverlay overlay = new TileOverlay();
        overlay.m_mapView = mMapView;
        overlay.m_option = new TileOverlayOptions().tileProvider(provider).zIndex(zIndex);
        overlay.addTileOverlay();
        idle();
        return overlay;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(String s) {
        return s.getBytes();
    }
}
