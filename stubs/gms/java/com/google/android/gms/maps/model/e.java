// Stand-in for Play Services' Marker: a marker on the stand-in map; no rendering.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.c;

public class e {

    private final c map;

    private final LatLng position;

    private final a icon;

    private final String title;

    private View infoWindow;

    public e(c map, f options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
    }

    /** remove: takes the marker off its map. */
    public void a() {
        map.getMarkers().remove(this);
    }

    /** getTitle */
    public String c() {
        return title;
    }

    /**
     * showInfoWindow: asks the map's info window adapter for the window, then for its contents,
     * and keeps the view it returns (null without an adapter).
     */
    public void d() {
        c.a adapter = map.getInfoWindowAdapter();
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.a(this);
            if (infoWindow == null) {
                infoWindow = adapter.b(this);
            }
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public a getIcon() {
        return icon;
    }

    /** The view kept by the last d(), or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
