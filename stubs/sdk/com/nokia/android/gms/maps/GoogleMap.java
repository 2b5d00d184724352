// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.GoogleMap): no registry serves the SDK.
package com.nokia.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.here.android.mapping.MapView;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;
import com.nokia.android.gms.maps.model.TileOverlay;
import com.nokia.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: a plain view that holds the markers and the camera and draws no tiles. Markers are
 * drawn as their icons on a flat background; a tap on a marker calls the marker-click listener
 * and, unless it consumes the tap, opens the marker's info window, a view placed above the
 * marker whose click calls the info-window-click listener. Camera changes reach the camera
 * listener on the main looper once the view has a size, and once when the view is first sized.
 * Tile overlays go on the HERE map view that lies under the markers.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * The zoom range is fixed at 2 to 20 in this stub, while Google Maps reports a maximum zoom
     * that varies with map type and location.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 20f;
    /** Size of the hit box and of the drawn pin of a marker without an icon. */
    private static final int DEFAULT_PIN = 24;

    private final MapSurface mSurface;
    private final MapView mHereMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MapMarker> mMarkers = new ArrayList<MapMarker>();
    private int mNextMarkerId = 0;
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean mCameraChangePending = false;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private MapMarker mInfoMarker;
    private View mInfoWindow;

    private final Runnable mDispatchCameraChange = new Runnable() {
        @Override
        public void run() {
            mCameraChangePending = false;
            placeInfoWindow();
            mSurface.invalidate();
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(mCamera);
            }
        }
    };

    GoogleMap(Context context) {
        mSurface = new MapSurface(context);
        mHereMapView = new MapView(context);
        mSurface.addView(mHereMapView);
    }

    View getView() {
        return mSurface;
    }

    int getWidth() {
        return mSurface.getWidth();
    }

    int getHeight() {
        return mSurface.getHeight();
    }

    float getDensity() {
        return mSurface.getResources().getDisplayMetrics().density;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        mSurface.invalidate();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new HereTileOverlay(options);
    }

    /**
     * Only markers and the open info window are removed; tile overlays stay on the HERE map view,
     * unlike Google Maps, whose clear also removes tile overlays.
     */
    public void clear() {
        hideInfoWindow();
        mMarkers.clear();
        mSurface.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        mCamera = CameraPosition.fromLatLngZoom(position.target, zoom);
        if (!mCameraChangePending) {
            mCameraChangePending = true;
            if (getWidth() > 0) {
                mHandler.post(mDispatchCameraChange);
            }
        }
    }

    /** The stand-in does not animate: the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight(), getDensity());
    }

    /** The stand-in has no location source. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    private void onTap(int x, int y) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            MapMarker marker = mMarkers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIconBitmap(mSurface.getResources());
            int w = icon == null ? DEFAULT_PIN : icon.getWidth();
            int h = icon == null ? DEFAULT_PIN : icon.getHeight();
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                // When the listener is absent or returns false, this stub only opens the info
                // window, whereas Google Maps also moves the camera to centre the tapped marker.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow();
    }

    private void showInfoWindow(final MapMarker marker) {
        hideInfoWindow();
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            LinearLayout contents = new LinearLayout(mSurface.getContext());
            contents.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mSurface.getContext());
            title.setText(marker.getTitle());
            contents.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(mSurface.getContext());
                snippet.setText(marker.getSnippet());
                contents.addView(snippet);
            }
            window = frame(contents);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoMarker = marker;
        mInfoWindow = window;
        // The window is a live child view here, whereas Google Maps renders the adapter's view as
        // a static image, so child views that handle clicks themselves take touches in this stub.
        mSurface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        placeInfoWindow();
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(mSurface.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * getDensity());
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    private void placeInfoWindow() {
        if (mInfoWindow == null || mInfoMarker.getPosition() == null) {
            return;
        }
        Point p = getProjection().toScreenLocation(mInfoMarker.getPosition());
        Bitmap icon = mInfoMarker.getIconBitmap(mSurface.getResources());
        int iconHeight = icon == null ? DEFAULT_PIN : icon.getHeight();
        mInfoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInfoWindow.getLayoutParams();
        lp.leftMargin = p.x - mInfoWindow.getMeasuredWidth() / 2;
        lp.topMargin = p.y - iconHeight - mInfoWindow.getMeasuredHeight();
        mInfoWindow.setLayoutParams(lp);
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mSurface.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoMarker = null;
    }

    private class MapMarker extends Marker {

        MapMarker(String id, MarkerOptions options) {
            super(id, options);
        }

        @Override
        public void showInfoWindow() {
            if (mMarkers.contains(this)) {
                GoogleMap.this.showInfoWindow(this);
            }
        }

        @Override
        public boolean isInfoWindowShown() {
            return mInfoMarker == this;
        }

        @Override
        public void remove() {
            if (mInfoMarker == this) {
                hideInfoWindow();
            }
            mMarkers.remove(this);
            mSurface.invalidate();
        }

        @Override
        protected Bitmap getIconBitmap(Resources res) {
            return super.getIconBitmap(res);
        }
    }

    private class HereTileOverlay extends TileOverlay {

        HereTileOverlay(TileOverlayOptions options) {
            m_mapView = mHereMapView;
            m_option = options;
            addTileOverlay();
        }
    }

    private class MapSurface extends FrameLayout {

        private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
            mPinPaint.setColor(Color.RED);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                mCameraChangePending = true;
                mHandler.removeCallbacks(mDispatchCameraChange);
                mHandler.post(mDispatchCameraChange);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = getProjection();
            for (MapMarker marker : mMarkers) {
                if (marker.getPosition() == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIconBitmap(getResources());
                if (icon != null) {
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y - icon.getHeight(), null);
                } else {
                    canvas.drawCircle(p.x, p.y - DEFAULT_PIN / 2, DEFAULT_PIN / 2, mPinPaint);
                }
            }
        }

        /**
         * Every finger lift counts as a tap at its point, even after a drag; there are no pan,
         * pinch-zoom or rotate gestures, so the camera moves only through moveCamera or
         * animateCamera.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onTap((int) event.getX(), (int) event.getY());
            }
            return true;
        }
    }
}
