/*
 * Shows points of interest on a Google map. Depending on a static configuration flag, they are
 * either grouped by a Clusterer or drawn as one plain marker each. Each camera move calls
 * refreshMapSource, which compares the visible area with the last search region. When the view
 * leaves that region, it computes a wider region and asks the IPoiRequester for POIs there. The
 * requester answers through updatePoiList, which redraws the markers. Listeners set before the map
 * exists are kept in fields and applied by initUIComponents once the view is created. Marker
 * clicks either zoom into a large cluster or go to the click listener.
 */
package com.orange.soft.d4m.clusteredmaplib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orange.soft.d4m.clustererlib.Clusterer;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Map fragment that displays POIs, optionally grouped into clusters,
 * and requests new POIs when the camera leaves the current search region.
 */
public class ClusteredMapFragment extends SupportMapFragment implements Clusterer.OnMarkerOnScreenListener, IPoiRequestListener {
    private final static String TAG = ClusteredMapFragment.class.getName();


    /**
     * Created only when clustering is enabled at view setup and null otherwise, so getMarker and
     * getPoiList then return null.
     */
    Clusterer mClusterer;

    Paint mTextPaint;

    IPoiRequester mPoiRequester;

    /**
     * Last list passed to updatePoiList, never null after that call; it is kept so that a
     * recreated view or reinit can draw it again.
     */
    List<? extends IClusterablePOI> mPoiList;

    /**
     * Builds the MarkerOptions for each POI, in both clustered and plain mode.
     */
    Clusterer.OnPaintingClusterableMarkerListener mPaintingClustearableListeners;
    Clusterer.OnPaintingClusterListener mPaintingClusterListeners;

    IOnPoiMarkerClickListener mMakerClickListener;
    Clusterer.OnMarkerOnScreenListener mOnMarkerOnScreenListener;

    GoogleMap.InfoWindowAdapter mInfoWindowAdapter;
    GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;

    /**
     * POI targeted by zoomIn(IClusterablePOI), cleared by onMarkerOnScreen once the camera has
     * reached it and its info window is shown.
     */
    IClusterablePOI mZoomingOnPoi = null;
    float mZoomingOnPoiLevel;

    private GoogleMap mMap;
    /**
     * Bounds of the last request; null until the first refresh, so the first camera change always
     * triggers a request.
     */
    private LatLngBounds searchRegion;

    public static ClusteredMapFragment createNewInstance(GoogleMapOptions options) {
        ClusteredMapFragment fragment = new ClusteredMapFragment();
        Bundle args = new Bundle();
        // The options go into the arguments, which must be set before the fragment is attached.
        args.putParcelable("MapOptions", options);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, such as mPoiList and the listeners, across
        // configuration changes, so onViewCreated can redraw the earlier POIs.
        setRetainInstance(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Map setup runs once the view exists; if getMap still returns null, initUIComponents does
        // nothing.
        initUIComponents();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }



    public Clusterer getClusterer() {
        return mClusterer;
    }

    public void setPoiRequester(IPoiRequester aPoiRequester) {
        this.mPoiRequester = aPoiRequester;
    }

    public void setOnMarkerOnScreenListener(Clusterer.OnMarkerOnScreenListener onMarkerOnScreenListener) {
        this.mOnMarkerOnScreenListener = onMarkerOnScreenListener;
    }

    public void setOnPaintingClusterableMarkerListener(Clusterer.OnPaintingClusterableMarkerListener aPaintingClustearableListeners) {
        this.mPaintingClustearableListeners = aPaintingClustearableListeners;
        // If the clusterer already exists, the listener is pushed now; otherwise initClusterer
        // applies the stored field later.
        if (mClusterer != null) {
            mClusterer.setOnPaintingMarkerListener(mPaintingClustearableListeners);
        }
    }


    public void setOnPoiMarkerClickListener(IOnPoiMarkerClickListener aMakerClickListener) {
        this.mMakerClickListener = aMakerClickListener;
    }

    public void setOnPaintingClusterListener(Clusterer.OnPaintingClusterListener aPaintingClusterListeners) {
        this.mPaintingClusterListeners = aPaintingClusterListeners;
        if (mClusterer != null) {
            mClusterer.setOnPaintingClusterListener(mPaintingClusterListeners);
        }
    }

    /**
     * Projects screen points one view width and height beyond each edge. For a 1080x1920 view, the
     * corners are (-1080, 3840) and (2160, -1920), so the region spans a 3x3 block of screens
     * centred on the visible one.
     */
    private LatLngBounds getNewSearchRegion() {

        // Uses the laid-out size of the view; before measurement both values are 0, and the
        // corners then collapse onto the map's top-left point.
        int mapHeight = getView().getMeasuredHeight();
        int mapWidth = getView().getMeasuredWidth();


        Projection p = mMap.getProjection();

        // Extend the search region by one screen on every side of the visible map
        LatLng extraBottomLeftCorner = p.fromScreenLocation(new Point(-mapWidth, mapHeight * 2));

        LatLng extraTopRightCorner = p.fromScreenLocation(new Point(mapWidth * 2, -mapHeight));


        LatLngBounds.Builder b = LatLngBounds.builder();

        // Only non-null corners are added; if both are null, the visible bounds are used instead.
        if (extraBottomLeftCorner != null) {
            b.include(extraBottomLeftCorner);
        }

        if (extraTopRightCorner != null) {
            b.include(extraTopRightCorner);
        }

        LatLngBounds newSearchRegion = (extraBottomLeftCorner == null && extraTopRightCorner == null)
                ? p.getVisibleRegion().latLngBounds : b.build();

        // On peut aussi vérifier que les var longitude et latitude ne sont pas égales entre SW et NE, sinon c'est qu'il y a un pb.
        if (newSearchRegion.northeast.latitude == newSearchRegion.southwest.latitude
                || newSearchRegion.northeast.longitude == newSearchRegion.southwest.longitude) {
            // Bounds built from a single corner, or from a zero-size view, have no height or width
            // and fall back to the visible bounds here.
            newSearchRegion = p.getVisibleRegion().latLngBounds;
        }

        return newSearchRegion;
    }

    /**
     * Clears the map, moves the camera to the configured coordinates at zoom 10 if they are set,
     * and installs the click and info-window listeners. It then picks clustered or plain mode; in
     * both modes, camera changes lead to refreshMapSource(false).
     */
    private void initUIComponents() {

        mMap = getMap();
        if (mMap != null) {
            // Removes markers left by an earlier call such as reinit; in clustered mode a new
            // Clusterer then replaces the old one.
            mMap.clear();
            if (ClusteredMapConfiguration.sCurrentCoordinates != null) {
                CameraPosition camPos = CameraPosition.fromLatLngZoom(ClusteredMapConfiguration.sCurrentCoordinates,10f);
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(camPos);
                mMap.moveCamera(cu);
                mMap.setMyLocationEnabled(true);
            }
            this.initOnMarkerClickListener();

            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);

            if (ClusteredMapConfiguration.sIsClusteringEnabled) {
                mClusterer = new Clusterer(getActivity(), mMap, ClusteredMapConfiguration.sClusterGridSize);
                initClusterer();
                if (mPoiList != null) {
                    // In clustered mode the retained list goes straight into the clusterer; in
                    // plain mode updatePoiList draws it.
                    mClusterer.addAll(mPoiList);
                }
            } else {
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        refreshMapSource(false);
                    }
                });
                if (mPoiList != null) {
                    updatePoiList(mPoiList);
                }
            }
        }
    }

    public void reinit() {
        initUIComponents();
    }

    /**
     * Requests POIs when this is the first call, when force is set, or when the southwest or
     * northeast corner of the visible bounds lies outside searchRegion. With a region three
     * screens wide, panning by less than one screen keeps both corners inside and sends no
     * request. This needs mMap to have been set by initUIComponents.
     */
    public void refreshMapSource(boolean force) {
        boolean needRefresh = false;
        LatLngBounds vrBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        if (searchRegion == null || force || !searchRegion.contains(vrBounds.southwest) || !searchRegion.contains(vrBounds.northeast)) {
            needRefresh = true;
        }

        if (needRefresh) {
            searchRegion = getNewSearchRegion();
            // searchRegion is replaced even when the request is skipped because all four
            // coordinates are exactly zero.
            if ((searchRegion.northeast.latitude != 0 || searchRegion.northeast.longitude != 0 || searchRegion.southwest.latitude != 0 || searchRegion.southwest.longitude != 0)) {
                if (mPoiRequester != null) {
                    // Passes this fragment as the listener, so results come back through
                    // updatePoiList.
                    mPoiRequester.requestPoiForBounds(searchRegion, this);
                }
            }
        }
    }

    private void initClusterer() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        // The text size scales with screen density: at density 3.0, 12 becomes 36 px.
        mTextPaint.setTextSize(12f * density);

        // Registering here lets onMarkerOnScreen finish a pending zoomIn(IClusterablePOI) and
        // forward the event.
        mClusterer.setOnMarkerOnScreenListener(this);
        mClusterer.setOnCameraChangeListener(new Clusterer.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                refreshMapSource(false);
            }
        });
        mClusterer.setOnPaintingClusterListener(mPaintingClusterListeners);
        mClusterer.setOnPaintingMarkerListener(mPaintingClustearableListeners);
    }


    /**
     * In plain mode, the listener gets the marker and a null list. In clustered mode, a single POI
     * goes to the listener. A cluster goes to the listener too unless it is large enough and the
     * zoom is low enough, in which case the camera zooms in and the click is consumed. Returning
     * false leaves the map's default click handling in place.
     */
    private void initOnMarkerClickListener() {

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                boolean alreadyHandled = false;

                if (!ClusteredMapConfiguration.sIsClusteringEnabled) {
                    if (mMakerClickListener != null) {
                        alreadyHandled =  mMakerClickListener.onPoiMarkerClick(marker , null);
                    }
                } else {

                    // A marker the clusterer doesn't know, or an empty list, leaves alreadyHandled
                    // false.
                    List<IClusterablePOI> poiList = getPoiList(marker);
                    if (poiList != null) {

                        if (poiList.size() == 1) {
                            if (mMakerClickListener != null) {
                                alreadyHandled = mMakerClickListener.onPoiMarkerClick(marker, poiList);
                            }

                        } else if (poiList.size() > 1) {
                            float zoom = mMap.getCameraPosition().zoom;

                            // With a threshold of 5 and a max zoom of 15, a cluster of 8 at zoom
                            // 12 zooms in, while the same cluster at zoom 16 goes to the listener.
                            // A zoom equal to the max still zooms in.
                            if (poiList.size() >= ClusteredMapConfiguration.sNbPoiInCLusterForZoomin && !(zoom > ClusteredMapConfiguration.sMaxZoomForClusterZoomIn)) {
                                zoomIn(poiList);
                                alreadyHandled  = true;
                            } else {
                                if (mMakerClickListener != null) {
                                    alreadyHandled = mMakerClickListener.onPoiMarkerClick(marker, poiList);
                                }
                            }

                        }

                    }
                }
                return alreadyHandled;

            }
        });
    }



    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter aInfoWindowAdapter) {
        this.mInfoWindowAdapter = aInfoWindowAdapter;
        if(mMap!=null) {
            mMap.setInfoWindowAdapter(aInfoWindowAdapter);
        }
    }

    public Marker getMarker(IClusterablePOI aPoi) {
        return mClusterer == null ? null : mClusterer.getMarker(aPoi);
    }

    /**
     * Frames every given POI with padding and animates the camera there; a null or empty list does
     * nothing.
     */
    public void zoomIn(List<? extends IClusterablePOI> poiList) {

        if (poiList != null && !poiList.isEmpty()) {

            LatLngBounds.Builder b = LatLngBounds.builder();

            for (IClusterablePOI poi : poiList) {
                b.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
            }

            LatLngBounds bounds = b.build();

            // 75 dp converted to pixels, so 150 px at density 2.0.
            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics()));

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, px);
            mMap.animateCamera(cu);

        }
    }

    public void zoomIn(IClusterablePOI aPoi) {
        if (aPoi != null) {
            mZoomingOnPoi = aPoi;
            // Takes 90% of the span between min and max zoom, not an offset from min: a span of 2
            // to 21 gives 17.1.
            mZoomingOnPoiLevel = (getMap().getMaxZoomLevel() - getMap().getMinZoomLevel()) * 0.9f;
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(aPoi.getLatitude(), aPoi.getLongitude()),mZoomingOnPoiLevel);
            mMap.animateCamera(cu);
        }

    }

    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener aOnInfoWindowClickListener) {
        this.mOnInfoWindowClickListener = aOnInfoWindowClickListener;
        if(mMap!=null) {
            mMap.setOnInfoWindowClickListener(aOnInfoWindowClickListener);
        }

    }

    @Override
    public void updatePoiList(List<? extends IClusterablePOI> aPoiList) {
        this.mPoiList = aPoiList;

        if (this.mPoiList == null) {
            this.mPoiList = new ArrayList<IClusterablePOI>();
        }

        if (ClusteredMapConfiguration.sIsClusteringEnabled) {
            mClusterer.clear();
            mClusterer.addAll(this.mPoiList);
            mClusterer.forceUpdate();
        } else {
            // clear removes everything drawn on the map, not only POI markers.
            mMap.clear();

            if (mPaintingClustearableListeners != null) {
                MarkerOptions markerO;
                for (IClusterablePOI poi : this.mPoiList) {
                    markerO = mPaintingClustearableListeners.onCreateMarkerOptions(poi);
                    mMap.addMarker(markerO);
                }
            } else {
                for (IClusterablePOI poi : this.mPoiList) {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude())).snippet(poi.toString()));
                }
            }
        }
    }

    public List<IClusterablePOI> getPoiList(Marker marker) {
        return mClusterer == null ? null : mClusterer.getPoiList(marker);
    }


    @Override
    public void onMarkerOnScreen(List<? extends IClusterablePOI> markersOnScreen) {

        if (mZoomingOnPoi != null) {

            Marker marker = getMarker(mZoomingOnPoi);
            CameraPosition camPos = getMap().getCameraPosition();
            Log.d(TAG, "marker=" + marker);
            if (marker != null) {
                Projection p = getMap().getProjection();
                Point camPoint = p.toScreenLocation(camPos.target);
                Point markerPoint = p.toScreenLocation(marker.getPosition());
                // Show the info window once the camera has settled on the targeted POI
                if (camPos.zoom == mZoomingOnPoiLevel && camPoint.equals(markerPoint)) {
                    marker.showInfoWindow();
                    mZoomingOnPoi = null;
                }
            }
        }
        if(mOnMarkerOnScreenListener!=null){
            mOnMarkerOnScreenListener.onMarkerOnScreen(markersOnScreen);
        }
    }
}
