// Stand-in for Play Services' GoogleMap: keeps camera, type, traffic, markers and polylines; no rendering.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {

        /** The whole window, or null to ask getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The window's contents, or null for none. */
        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMarkerClickListener {

        /** True when the click is handled. */
        boolean onMarkerClick(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final List<Marker> markers = new ArrayList<Marker>();

    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    private final UiSettings uiSettings = new UiSettings();

    private LatLng cameraTarget = new LatLng(0, 0);

    private float cameraZoom = 2f;

    private int mapType = MAP_TYPE_NORMAL;

    private boolean trafficEnabled;

    private InfoWindowAdapter infoWindowAdapter;

    private OnCameraIdleListener cameraIdleListener;

    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    /**
     * Changes only what the update carries, then the camera idle listener runs on the main looper
     * (once for moves made before it runs).
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    /** Done at once, like a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** There is no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Keeps the options as the line. */
    public void addPolyline(PolylineOptions options) {
        // Returns nothing, unlike Play Services, whose addPolyline returns a Polyline.
        polylines.add(options);
    }

    /** Drops markers and polylines, and a camera idle call not yet run. */
    public void clear() {
        markers.clear();
        polylines.clear();
        // Unlike Play Services, clearing also cancels a camera idle call that is still pending.
        handler.removeCallbacks(idle);
    }

    /** A tap on a marker: the marker click listener's answer, false without one. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** The markers on the map, in the order added (the live list). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The polylines on the map, in the order added. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }
}
