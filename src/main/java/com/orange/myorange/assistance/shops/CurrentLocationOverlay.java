package com.orange.myorange.assistance.shops;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * Shows the user's location as a single marker; each new location replaces the previous one.
 */
public class CurrentLocationOverlay extends ItemizedOverlay<OverlayItem> {

	private OverlayItem mLocation = null;

	public CurrentLocationOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		populate();
	}

	public void addOverlay(GeoPoint point) {
		mLocation = new OverlayItem(point, "", "");
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mLocation;
	}

	@Override
	public int size() {
		return mLocation == null ? 0 : 1;
	}
}
