/*
 * Shows points of interest on a map, either grouped by a Clusterer or as one plain marker each,
 * and fetches them for the area around the camera. Once the view exists, initUIComponents clears
 * the map, may center it, wires marker clicks and then either builds a Clusterer or sets a camera
 * listener; in both modes a camera change calls refreshMapSource. refreshMapSource passes a region
 * about three screens wide and tall to the IPoiRequester, with this fragment as the listener, and
 * updatePoiList stores the returned list and redraws it. Listeners set before the map exists are
 * kept in fields and applied during initialization. Static ClusteredMapConfiguration values choose
 * the clustering mode, grid size and zoom-on-click rule.
 */
package com.orange.soft.d4m.hereclusteredmaplib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.nokia.android.gms.maps.CameraUpdate;
import com.nokia.android.gms.maps.CameraUpdateFactory;
import com.nokia.android.gms.maps.GoogleMap;
import com.nokia.android.gms.maps.GoogleMapOptions;
import com.nokia.android.gms.maps.Projection;
import com.nokia.android.gms.maps.SupportMapFragment;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;
import com.orange.soft.d4m.clustererpoilib.IClusterablePOI;
import com.orange.soft.d4m.hereclustererlib.Clusterer;

import java.util.ArrayList;
import java.util.List;

public class ClusteredMapFragment extends SupportMapFragment  implements Clusterer.OnMarkerOnScreenListener,
                                                                         IPoiRequestListener {

    private static final String TAG = ClusteredMapFragment.class.getName();

    /**
     * When null, refreshMapSource makes no request.
     */
    IPoiRequester mPoiRequester;

    Clusterer mClusterer;

    Paint mTextPaint;

    private GoogleMap mMap;

    IOnPoiMarkerClickListener mMakerClickListener;
    Clusterer.OnPaintingClusterableMarkerListener mPaintingClustearableListeners;
    Clusterer.OnPaintingClusterListener mPaintingClusterListeners;
    GoogleMap.InfoWindowAdapter mInfoWindowAdapter;

    /**
     * Last list given to updatePoiList; because the instance is retained, it outlives the view and
     * is drawn again by initUIComponents.
     */
    List<? extends IClusterablePOI> mPoiList;

    /**
     * Region of the last request; null until the first refresh, which makes that refresh always
     * request.
     */
    private LatLngBounds searchRegion;

    GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;

    Clusterer.OnMarkerOnScreenListener mOnMarkerOnScreenListener;

    /**
     * Set by zoomIn(IClusterablePOI) and cleared in onMarkerOnScreen once the camera has reached
     * the POI and its info window is shown.
     */
    IClusterablePOI mZoomingOnPoi = null;
    float mZoomingOnPoiLevel;

    public static ClusteredMapFragment createNewInstance(GoogleMapOptions options) {

        ClusteredMapFragment mapFrag = new ClusteredMapFragment();

        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        mapFrag.setArguments(args);

        return mapFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes while the view is
        // rebuilt, so onViewCreated initializes the map again with the old list and listeners.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        mPoiRequester = aPoiRequester;
    }

    public void setOnMarkerOnScreenListener(Clusterer.OnMarkerOnScreenListener onMarkerOnScreenListener) {
        mOnMarkerOnScreenListener = onMarkerOnScreenListener;
    }

    /**
     * Without a clusterer yet, the listener waits in the field until initClusterer applies it.
     */
    public void setOnPaintingClusterableMarkerListener(Clusterer.OnPaintingClusterableMarkerListener aPaintingClustearableListeners) {
        this.mPaintingClustearableListeners = aPaintingClustearableListeners;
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
     * Projects screen points one map size beyond each edge, (-w, 2h) and (2w, -h), so the region
     * covers a 3x3 block of screens centered on the view; a 400x600 view gives corners (-400,
     * 1200) and (800, -600). It uses measured sizes, so the view must already be laid out.
     */
    private LatLngBounds getNewSearchRegion() {

        int mapHeight = getView().getMeasuredHeight();
        int mapWidth = getView().getMeasuredWidth();

        Projection p = mMap.getProjection();
        LatLng extraBottomLeftCorner = p.fromScreenLocation(new Point(-mapWidth, mapHeight * 2));
        LatLng extraTopRightCorner = p.fromScreenLocation(new Point(mapWidth * 2, -mapHeight));

        LatLngBounds.Builder b = LatLngBounds.builder();
        if (extraBottomLeftCorner != null) {
            b.include(extraBottomLeftCorner);
        }
        if (extraTopRightCorner != null) {
            b.include(extraTopRightCorner);
        }

        // With one corner null the builder holds a single point, whose equal latitudes and
        // longitudes are caught by the degenerate check below.
        LatLngBounds newSearchRegion = (extraBottomLeftCorner == null && extraTopRightCorner == null)
                ? p.getVisibleRegion().latLngBounds : b.build();
        if (newSearchRegion.northeast.latitude == newSearchRegion.southwest.latitude || newSearchRegion.northeast.longitude == newSearchRegion.southwest.longitude) {
            // degenerate bounds: fall back to the visible region
            newSearchRegion = p.getVisibleRegion().latLngBounds;
        }

        return newSearchRegion;
    }

    private void initUIComponents() {


        // When getMap returns null, nothing below runs and the fragment stays without a map or
        // clusterer.
        mMap = getMap();

        if (mMap != null) {

            // Clears markers left by a previous view before the retained list is added again.
            mMap.clear();

            if (ClusteredMapConfiguration.sCurrentCoordinates != null) {
                CameraPosition camPos = CameraPosition.fromLatLngZoom(ClusteredMapConfiguration.sCurrentCoordinates, 10.0f);
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(camPos);
                mMap.moveCamera(cu);
                mMap.setMyLocationEnabled(true);
            }

            initOnMarkerClickListener();

            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);

            if (ClusteredMapConfiguration.sIsClusteringEnabled) {
                // A new clusterer is made on every initialization, and the retained POIs are added
                // back to it.
                mClusterer = new Clusterer(getActivity(), mMap, ClusteredMapConfiguration.sClusterGridSize);
                initClusterer();
                if (mPoiList != null) mClusterer.addAll(mPoiList);
            } else {
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        refreshMapSource(false);
                    }
                });
                // A retained POI list is drawn again on the cleared map.
                if (mPoiList != null) updatePoiList(mPoiList);
            }
        }
    }

    public void reinit() {
        initUIComponents();
    }

    /**
     * Requests only when there is no region yet, force is true, or either visible corner has left
     * the stored region, so pans that stay inside the 3x3 area send nothing.
     */
    public void refreshMapSource(boolean force) {

        boolean needRefresh = false;
        LatLngBounds vrBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        if (searchRegion == null || force || !searchRegion.contains(vrBounds.southwest) || !searchRegion.contains(vrBounds.northeast)) {
            needRefresh = true;
        }

        if (needRefresh) {
            searchRegion = getNewSearchRegion();
            // No request is made when all four corner coordinates are 0 or no requester is set.
            if (((searchRegion.northeast.latitude != 0) || (searchRegion.northeast.longitude != 0)
                    || (searchRegion.southwest.latitude != 0) || (searchRegion.southwest.longitude != 0))
                    && mPoiRequester != null) {
                mPoiRequester.requestPoiForBounds(searchRegion, this);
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
        mTextPaint.setTextSize(12 * density);


        // The fragment takes on-screen updates itself so it can finish a pending zoomIn before
        // forwarding them.
        mClusterer.setOnMarkerOnScreenListener(this);

        mClusterer.setOnCameraChangeListener(new Clusterer.OnCameraChangeListener() {

           @Override
           public void onCameraChange(CameraPosition position) {
              refreshMapSource(false);
           }
        });

        // Applies listeners stored before the clusterer existed; either may still be null.
        mClusterer.setOnPaintingClusterListener(mPaintingClusterListeners);
        mClusterer.setOnPaintingMarkerListener(mPaintingClustearableListeners);
    }


    /**
     * Without clustering the listener gets a null list. With clustering, one POI goes to the
     * listener; for several, a small cluster or a high zoom goes to the listener, otherwise the
     * camera zooms to fit them. Example with threshold 5 and max zoom 15: eight POIs at zoom 12
     * trigger a zoom, but at zoom 16 they go to the listener.
     */
    private void initOnMarkerClickListener() {
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                boolean ret = false;

                if (!ClusteredMapConfiguration.sIsClusteringEnabled) {
                    if (mMakerClickListener != null) {
                        ret = mMakerClickListener.onPoiMarkerClick(marker, null);
                    }
                }
                else {
                    // A null list, when there is no clusterer or the marker is unknown, leaves ret
                    // false.
                    List<IClusterablePOI> poiList = getPoiList(marker);
                    if (poiList != null) {
                        if (poiList.size() == 1) {
                            if (mMakerClickListener != null) {
                                ret = mMakerClickListener.onPoiMarkerClick(marker, poiList);
                            }
                        }
                        else if (poiList.size() > 1) {
                            float zoom = mMap.getCameraPosition().zoom;
                            if (poiList.size() < ClusteredMapConfiguration.sNbPoiInCLusterForZoomin
                                    || zoom > ClusteredMapConfiguration.sMaxZoomForClusterZoomIn) {
                                if (mMakerClickListener != null) {
                                    ret = mMakerClickListener.onPoiMarkerClick(marker, poiList);
                                }
                            }
                            else {
                                // The click is consumed after zooming, so the listener is not
                                // called.
                                zoomIn(poiList);
                                ret = true;
                            }
                        }
                    }
                }
                // Returning false leaves the map's default click handling in place.
                return ret;
            }
        });
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter aInfoWindowAdapter) {
        this.mInfoWindowAdapter = aInfoWindowAdapter;
        if (mMap != null)
            mMap.setInfoWindowAdapter(aInfoWindowAdapter);
    }

    public Marker getMarker(IClusterablePOI aPoi) {
        return mClusterer == null ? null : mClusterer.getMarker(aPoi);
    }

    /**
     * method used to zoom on the pois in list, independent of clusterer state
     *
     * Poi in list shall be an all that pois that were used to build a cluster
     * (clustering state only)
     * or the pois of the marker
     * (clustering state only)
     * or all the pois in screen
     * @param poiList
     */
    public void zoomIn(List<? extends IClusterablePOI> poiList) {
        // A null or empty list is ignored, since a bounds builder needs at least one point.
        if (poiList != null && !poiList.isEmpty()) {

            LatLngBounds bounds;
            LatLngBounds.Builder b = LatLngBounds.builder();

            for (IClusterablePOI poi: poiList) {
                b.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
            }

            bounds = b.build();

            // 75 dp of padding in pixels, e.g. 150 px at density 2, keeps the edge POIs off the
            // screen border.
            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75.f, getResources().getDisplayMetrics()));
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, px);

            mMap.animateCamera(cu);
        }
    }

    /**
     * method used to zoom on given poi, independent of clusterer state nor current visible pois
     *
     * Poi in aPoi shall be an IClusterable from the added poi in the mClusterer
     * (clustering state only)
     * @param aPoi
     */
    public void zoomIn(IClusterablePOI aPoi) {
        if (aPoi != null ) {

            mZoomingOnPoi = aPoi;
            // Takes 90% of the zoom span rather than an offset from the minimum: min 2 and max 20
            // give 16.2.
            mZoomingOnPoiLevel = (getMap().getMaxZoomLevel() - getMap().getMinZoomLevel()) * 0.9f;

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(aPoi.getLatitude(), aPoi.getLongitude()),
                                                                            mZoomingOnPoiLevel);
            mMap.animateCamera(cu);
        }
    }


    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener aOnInfoWindowClickListener) {
        this.mOnInfoWindowClickListener = aOnInfoWindowClickListener ;
        if (mMap != null)
            mMap.setOnInfoWindowClickListener(aOnInfoWindowClickListener);
    }

    @Override
    public void updatePoiList(List<? extends IClusterablePOI> aPoiList) {
        // A null list becomes empty so both drawing paths below just draw nothing.
        mPoiList = aPoiList;
        if (mPoiList == null) {
            mPoiList = new ArrayList<IClusterablePOI>();
        }

        if (ClusteredMapConfiguration.sIsClusteringEnabled) {
            // Needs mClusterer, which initUIComponents creates only when the map is available and
            // clustering is on; the clusterer is emptied, refilled and forced to redraw.
            mClusterer.clear();
            mClusterer.addAll(mPoiList);
            mClusterer.forceUpdate();
        }
        else {
            // Every marker is removed first, so only POIs from the new list stay on the map.
            mMap.clear();
            if (mPaintingClustearableListeners != null) {
                for (IClusterablePOI poi: mPoiList) {
                    // The painting listener builds each marker; without one, a default marker uses
                    // the POI's toString as its snippet.
                    mMap.addMarker(mPaintingClustearableListeners.onCreateMarkerOptions(poi));
                }
            }
            else {
                for (IClusterablePOI poi: mPoiList) {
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

        // The info window opens only when the zoom equals mZoomingOnPoiLevel exactly and the
        // camera target and marker project to the same screen point; otherwise the zoom stays
        // pending for the next call.
        if (mZoomingOnPoi != null) {
            Marker marker = getMarker(mZoomingOnPoi);
            CameraPosition camPos = getMap().getCameraPosition();
            Log.d(TAG, "marker=" + marker);
            if (marker != null) {
                Projection p = getMap().getProjection();
                Point camPoint = p.toScreenLocation(camPos.target);
                Point markerPoint = p.toScreenLocation(marker.getPosition());
                if (camPos.zoom == mZoomingOnPoiLevel && camPoint.equals(markerPoint)) {
                    marker.showInfoWindow();
                    mZoomingOnPoi = null;
                }
            }
        }

        // Every update is forwarded to the outside listener, whether or not a pending zoom
        // finished.
        if (mOnMarkerOnScreenListener != null) {
            mOnMarkerOnScreenListener.onMarkerOnScreen(markersOnScreen);
        }
    }
}
