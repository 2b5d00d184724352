/*
 * Checks that tiles from a tile overlay's provider reach the map as a fragment adds them, stay
 * cached until the overlay's cache is cleared, vanish while the overlay is hidden and return when
 * it is shown again, and vanish for good once it is removed. Each step through the fragment is
 * followed by idle, so pending main-looper work runs before the map is asked for a tile.
 */
package com.nokia.android.gms.maps.model;

import static com.orange.appsplus.widget.Screens.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileOverlayTest {

    /** Each tile's bytes are its name and the provider's version. */
    private static class NamingProvider implements TileProvider {
        /**
         * Changed during the test so that a tile fetched again can be told from a cached one.
         */
        String mVersion = "v1";

        public Tile getTile(int x, int y, int zoom) {
            // The name puts zoom first, so getTile(3, 4, 5) yields "5/3/4 v1".
            return new Tile(bytes(zoom + "/" + x + "/" + y + " " + mVersion));
        }
    }

    @Test
    public void providerTilesReachTheMapUntilHiddenOrRemoved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle();
        NamingProvider provider = new NamingProvider();
        TileOverlay overlay = fragment.getMap().addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        idle();
        Map map = (Map) find(fragment.getView(), MapView.class).getMap();
        // The map is asked with the same x, y, zoom order as the provider.
        assertArrayEquals(bytes("5/3/4 v1"), map.getTile(3, 4, 5));

        // the map keeps its tiles until the overlay's cache is cleared
        provider.mVersion = "v2";
        assertArrayEquals(bytes("5/3/4 v1"), map.getTile(3, 4, 5));
        overlay.clearTileCache();
        idle();
        assertArrayEquals(bytes("5/3/4 v2"), map.getTile(3, 4, 5));

        overlay.setVisible(false);
        idle();
        assertNull(map.getTile(3, 4, 5));
        overlay.setVisible(true);
        idle();
        assertArrayEquals(bytes("5/3/4 v2"), map.getTile(3, 4, 5));

        overlay.remove();
        idle();
        assertNull(map.getTile(3, 4, 5));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(String s) {
        // Both sides use the default charset, so the bytes compare equal.
        return s.getBytes();
    }
}
