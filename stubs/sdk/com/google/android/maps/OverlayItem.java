// Stand-in for the Google Maps v1 add-on (com.google.android.maps.OverlayItem): no registry serves the SDK.
package com.google.android.maps;

/** One item of an ItemizedOverlay: a point with a title and a snippet. */
public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
