package com.orange.myorange.assistance.shops.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.orange.myorange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BubbleOverlayItemTest {

    private OverlayItem mTapped;

    @Test
    public void tappingAPinOpensItsBalloonAndTappingTheBalloonReportsTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity, null);
        activity.setContentView(mapView);
        mapView.getController().setZoom(15);
        mapView.getController().animateTo(new GeoPoint(48871000, 2331000));
        ShapeDrawable pin = new ShapeDrawable();
        pin.setIntrinsicWidth(20);
        pin.setIntrinsicHeight(30);
        BubbleOverlayItem overlay = new BubbleOverlayItem(pin, mapView, new ArrayList<OverlayItem>(), new BalloonTapListener() {
            public void onBalloonTap(int index, OverlayItem item) {
                mTapped = item;
            }
        });
        overlay.addOverlay(new OverlayItem(new GeoPoint(48872000, 2331600), "Opera", "1 rue Auber"));
        overlay.addOverlay(new OverlayItem(new GeoPoint(48870000, 2330000), "Madeleine", "2 place de la Madeleine"));
        mapView.getOverlays().add(overlay);
        shadowOf(Looper.getMainLooper()).idle();

        Point p = mapView.getProjection().toPixels(new GeoPoint(48870000, 2330000), null);
        tap(mapView, p.x, p.y - 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapView.getChildCount());
        TextView title = (TextView) mapView.getChildAt(0).findViewById(R.id.title);
        assertEquals("Madeleine", title.getText().toString());

        mapView.getChildAt(0).performClick();
        assertNotNull(mTapped);
        assertEquals("2 place de la Madeleine", mTapped.getSnippet());

        tap(mapView, 1, 1);
        assertEquals(0, mapView.getChildCount());
    }

    private static void tap(MapView mapView, int x, int y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
