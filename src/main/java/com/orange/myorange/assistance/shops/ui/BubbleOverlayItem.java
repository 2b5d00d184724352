/*
 * Pin overlay backed by a list the caller owns, with populate run after each change so the base
 * class reads items through size and createItem. At most one balloon exists at a time.
 * onTap(index) removes the current balloon before adding a new one to the map view at the pin, and
 * onTap(point) removes it when no pin was hit.
 */
package com.orange.myorange.assistance.shops.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.orange.myorange.R;

import java.util.ArrayList;

/**
 * The store pins of the v1 map. Tapping a pin opens a balloon above it with the item's title and
 * snippet; tapping the balloon calls the BalloonTapListener, tapping the map elsewhere closes it.
 */
public class BubbleOverlayItem extends ItemizedOverlay<OverlayItem> {

	private final MapView mMapView;
	/**
	 * Shared with the caller, not copied; addOverlay appends to it and repopulates.
	 */
	private final ArrayList<OverlayItem> mOverlays;
	private final BalloonTapListener mListener;
	/**
	 * Intrinsic height of the marker, used to lift the balloon above the pin.
	 */
	private final int mMarkerHeight;
	private View mBalloon = null;

	public BubbleOverlayItem(Drawable defaultMarker, MapView mapView, ArrayList<OverlayItem> overlays, BalloonTapListener listener) {
		super(boundCenterBottom(defaultMarker));
		mMapView = mapView;
		mOverlays = overlays;
		mListener = listener;
		mMarkerHeight = defaultMarker.getIntrinsicHeight();
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(final int index) {
		// Removes the previous balloon first, so only one stays open.
		hideBalloon();
		final OverlayItem item = mOverlays.get(index);
		mBalloon = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.mapsv2_bubble, mMapView, false);
		((TextView) mBalloon.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) mBalloon.findViewById(R.id.address)).setText(item.getSnippet());
		mBalloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onBalloonTap(index, item);
			}
		});
		// Anchors the balloon's bottom centre at the pin's point with a y offset of minus the
		// marker height. Example: a 40 px marker puts the balloon 40 px above the point, on top of
		// the pin.
		mMapView.addView(mBalloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0, -mMarkerHeight, MapView.LayoutParams.BOTTOM_CENTER));
		// Returning true consumes the tap.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// The base class calls onTap(index) when a pin is hit; false means the tap landed on empty
		// map, so the balloon closes.
		boolean handled = super.onTap(p, mapView);
		if (!handled) {
			hideBalloon();
		}
		return handled;
	}

	private void hideBalloon() {
		if (mBalloon != null) {
			mMapView.removeView(mBalloon);
			mBalloon = null;
		}
	}
}
