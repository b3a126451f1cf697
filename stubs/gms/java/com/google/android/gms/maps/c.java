// Stand-in for Play Services' GoogleMap: keeps camera, type, traffic, markers and polylines; no rendering.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public class c {

    /** InfoWindowAdapter */
    public interface a {

        /** getInfoWindow: the whole window, or null to ask b. */
        View a(e marker);

        /** getInfoContents: the window's contents, or null for none. */
        View b(e marker);
    }

    /** OnCameraIdleListener */
    public interface b {

        /** onCameraIdle */
        void a();
    }

    /** OnMarkerClickListener */
    public interface d {

        /** onMarkerClick: true when the click is handled. */
        boolean c(e marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.a();
            }
        }
    };

    private final List<e> markers = new ArrayList<e>();

    private final List<i> polylines = new ArrayList<i>();

    private final g uiSettings = new g();

    private LatLng cameraTarget = new LatLng(0, 0);

    private float cameraZoom = 2f;

    private int mapType = 1;

    private boolean trafficEnabled;

    private a infoWindowAdapter;

    private b cameraIdleListener;

    private d markerClickListener;

    c() {
    }

    /**
     * moveCamera: changes only what the update carries, then the camera idle listener runs on the
     * main looper (once for moves made before it runs).
     */
    public void a(com.google.android.gms.maps.a update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    /** animateCamera: done at once, like a move. */
    public void b(com.google.android.gms.maps.a update) {
        a(update);
    }

    /** setMapType: 1 normal, 4 hybrid. */
    public void a(int type) {
        mapType = type;
    }

    /** getMapType */
    public int c() {
        return mapType;
    }

    /** setTrafficEnabled */
    public void a(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** setMyLocationEnabled: there is no location layer to show. */
    public void b(boolean enabled) {
    }

    /** getUiSettings */
    public g d() {
        return uiSettings;
    }

    /** setInfoWindowAdapter */
    public void a(a adapter) {
        infoWindowAdapter = adapter;
    }

    /** setOnCameraIdleListener */
    public void a(b listener) {
        cameraIdleListener = listener;
    }

    /** setOnMarkerClickListener */
    public void a(d listener) {
        markerClickListener = listener;
    }

    /** addMarker */
    public e a(f options) {
        e marker = new e(this, options);
        markers.add(marker);
        return marker;
    }

    /** addPolyline: keeps the options as the line. */
    public void a(i options) {
        polylines.add(options);
    }

    /** clear: drops markers and polylines, and a camera idle call not yet run. */
    public void b() {
        markers.clear();
        polylines.clear();
        handler.removeCallbacks(idle);
    }

    /** A tap on a marker: the marker click listener's answer, false without one. */
    public boolean clickMarker(e marker) {
        return markerClickListener != null && markerClickListener.c(marker);
    }

    /** The markers on the map, in the order added (the live list). */
    public List<e> getMarkers() {
        return markers;
    }

    /** The polylines on the map, in the order added. */
    public List<i> getPolylines() {
        return polylines;
    }

    public a getInfoWindowAdapter() {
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
