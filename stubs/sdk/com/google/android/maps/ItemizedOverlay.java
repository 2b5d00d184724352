// Stand-in for the Google Maps v1 add-on (com.google.android.maps.ItemizedOverlay): no registry serves the SDK.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items drawn with one marker drawable. The subclass gives size() and createItem(i);
 * populate() reads them. A tap inside an item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the drawable's bounds so that it is drawn centred above its point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return mItems.get(position);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point p = new Point();
        for (Item item : mItems) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(tapped, null);
        Point p = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
            Rect bounds = mDefaultMarker.getBounds();
            if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
