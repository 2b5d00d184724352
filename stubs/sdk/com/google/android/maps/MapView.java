// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): no registry serves the SDK.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view: draws no tiles, only its overlays on a flat background, with the Web-Mercator
 * projection (256 pixel tiles, 2^zoom of them across). A tap goes to the overlays, topmost
 * first, until one handles it. Child views with MapView.LayoutParams are placed at their point.
 */
public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public MapController getController() {
        return mController;
    }

    public final List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** The stand-in shows no zoom controls. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public Projection getProjection() {
        final double worldSize = 256 * Math.pow(2, mZoom);
        final double centerX = worldX(mCenter, worldSize);
        final double centerY = worldY(mCenter, worldSize);
        final int width = getWidth();
        final int height = getHeight();
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.set((int) Math.round(worldX(in, worldSize) - centerX + width / 2.0),
                        (int) Math.round(worldY(in, worldSize) - centerY + height / 2.0));
                return out;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                double wx = Math.max(0, Math.min(worldSize, centerX + x - width / 2.0));
                double wy = Math.max(0, Math.min(worldSize, centerY + y - height / 2.0));
                double lon = wx / worldSize * 360.0 - 180.0;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / worldSize)));
                return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
            }
        };
    }

    private static double worldX(GeoPoint p, double worldSize) {
        return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(GeoPoint p, double worldSize) {
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays get one pass with shadow false; the real MapView calls draw twice, the shadow
        // pass first, so shadow drawing never shows here.
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is read, as a tap at the lifted point; the map never pans or flings as
        // the real MapView does, and every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Point p = projection.toPixels(lp.point, null);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = p.x + lp.x;
            int y = p.y + lp.y;
            // Only BOTTOM_CENTER shifts the child; with any other alignment its top-left corner
            // sits at the point, while the real MapView also honours other gravities.
            if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
                x -= w / 2;
                y -= h;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    /** Places a child view at a point of the map, moved by x, y pixels. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = 0x51;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
