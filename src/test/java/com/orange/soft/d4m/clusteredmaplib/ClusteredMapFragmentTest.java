/*
 * Under Robolectric, attaches the clustered map fragment to an activity with clustering on and a
 * starting centre in Paris. It feeds the fragment a POI requester that records each requested
 * region and answers with whichever of three fixed shops lie inside it. The tests read markers by
 * POI, tap a marker through touch events, move the camera to Lyon, or zoom to a copy of a POI, and
 * each time they idle the main looper so that posted camera changes and the requests they cause
 * run before the checks.
 */
package com.orange.soft.d4m.clusteredmaplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClusteredMapFragmentTest {

    private static class Poi implements IClusterablePOI {
        final double lat;
        final double lng;

        Poi(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lng;
        }
    }

    // two shops 200 m apart in Paris, one in Lyon
    private final Poi mOpera = new Poi(48.8720, 2.3316);
    private final Poi mMadeleine = new Poi(48.8700, 2.3300);
    private final Poi mLyon = new Poi(45.7640, 4.8357);
    /**
     * One entry per POI request, in call order, so its size counts the requests made so far.
     */
    private final List<LatLngBounds> mRequests = new ArrayList<LatLngBounds>();
    private ClusteredMapFragment mFragment;

    @Before
    public void setUp() {
        ClusteredMapConfiguration.sIsClusteringEnabled = true;
        // Starting centre near the two Paris shops; both static fields outlive a test, and
        // tearDown resets only this one.
        ClusteredMapConfiguration.sCurrentCoordinates = new LatLng(48.871, 2.331);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = ClusteredMapFragment.createNewInstance(new GoogleMapOptions().compassEnabled(true));
        mFragment.setPoiRequester(new IPoiRequester() {
            @Override
            public void requestPoiForBounds(LatLngBounds bounds, IPoiRequestListener listener) {
                mRequests.add(bounds);
                List<IClusterablePOI> found = new ArrayList<IClusterablePOI>();
                for (Poi poi : Arrays.asList(mOpera, mMadeleine, mLyon)) {
                    if (bounds.contains(new LatLng(poi.lat, poi.lng))) {
                        found.add(poi);
                    }
                }
                // The answer comes back synchronously, inside the request, and holds the same Poi
                // instances, so getMarker can look them up; a region around Paris at zoom 10 lets
                // Opera and Madeleine through and not Lyon.
                listener.updatePoiList(found);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        // Runs the posted fragment commit and the map's posted work, during which the first POI
        // request is made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ClusteredMapConfiguration.sCurrentCoordinates = null;
    }

    @Test
    public void nearbyPoisMergeAtLowZoomAndSplitWhenTheClusterIsTapped() {
        // zoom 10 around Paris: the search region (3x3 screens) holds both Paris shops, not Lyon
        assertEquals(1, mRequests.size());
        Marker cluster = mFragment.getMarker(mOpera);
        assertSame(cluster, mFragment.getMarker(mMadeleine));
        assertNull(mFragment.getMarker(mLyon));
        assertEquals(2, mFragment.getPoiList(cluster).size());
        assertTrue(mFragment.getPoiList(cluster).containsAll(Arrays.asList(mOpera, mMadeleine)));

        // a tap on the cluster zooms onto its POIs, where each gets its own marker
        tap(cluster);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the cluster is expected to zoom past 15, where the 200 m between the two shops
        // keeps them apart.
        assertTrue(mFragment.getMap().getCameraPosition().zoom > 15);
        Marker opera = mFragment.getMarker(mOpera);
        assertNotSame(opera, mFragment.getMarker(mMadeleine));
        assertEquals(Arrays.asList(mOpera), mFragment.getPoiList(opera));
    }

    @Test
    public void movingFarAwayRequestsTheNewRegion() {
        mFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.764, 4.836), 10));
        shadowOf(Looper.getMainLooper()).idle();
        // One request comes from setUp and one from the Lyon region, which lies outside the first
        // region; the Paris markers go with the old region.
        assertEquals(2, mRequests.size());
        assertNull(mFragment.getMarker(mOpera));
        assertEquals(Arrays.asList(mLyon), mFragment.getPoiList(mFragment.getMarker(mLyon)));
    }

    @Test
    public void zoomingOnACopyOfAPoiOpensItsMarkersInfoWindow() {
        // getInfoWindow gives null, so the map frames what getInfoContents returns; returning a
        // view lets the window open even though these markers have no title.
        mFragment.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                return null;
            }

            public View getInfoContents(Marker marker) {
                return new TextView(mFragment.getActivity());
            }
        });
        // a POI that came through an intent is an equal copy, not the instance the map holds
        mFragment.zoomIn(new Poi(mOpera.lat, mOpera.lng));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17.1f, mFragment.getMap().getCameraPosition().zoom, 0.001f);
        // The marker is looked up by the original mOpera, so the fragment must have tied the copy
        // to it; Poi keeps Object's equals, which leaves the matching coordinates as the only link
        // between them.
        assertTrue(mFragment.getMarker(mOpera).isInfoWindowShown());
    }

    /**
     * Taps like a finger: projects the marker's position to screen pixels and sends a DOWN and
     * then an UP at the same instant, 5 px above that point. That spot is inside the map's hit
     * box, which runs from the anchor point up the height of the pin. The DOWN makes the map view
     * the touch target so that the UP reaches it, and the map acts only on the UP.
     */
    private void tap(Marker marker) {
        Point p = mFragment.getMap().getProjection().toScreenLocation(marker.getPosition());
        View map = mFragment.getView();
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    }
}
