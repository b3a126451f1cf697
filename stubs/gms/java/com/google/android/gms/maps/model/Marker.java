// Stand-in for Play Services' Marker: a marker on the stand-in map; no rendering.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;

    private final LatLng position;

    private final BitmapDescriptor icon;

    private final String title;

    private View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.getMarkers().remove(this);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Asks the map's info window adapter for the window, then for its contents, and keeps the view
     * it returns (null without an adapter).
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The view kept by the last showInfoWindow(), or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
