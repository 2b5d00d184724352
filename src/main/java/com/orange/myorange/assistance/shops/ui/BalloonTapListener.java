/*
 * Callback for a tap on a map balloon, given the view id and the overlay item.
 */
package com.orange.myorange.assistance.shops.ui;

import com.google.android.maps.OverlayItem;

/**
 * BalloonTapListener
 */
public interface BalloonTapListener {
    public void onBalloonTap(int viewId, OverlayItem item);
}
