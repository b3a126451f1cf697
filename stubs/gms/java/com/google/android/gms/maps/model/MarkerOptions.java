// Stand-in for Play Services' MarkerOptions: position, icon and title of a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;

    BitmapDescriptor icon;

    String title;

    public void position(LatLng position) {
        this.position = position;
    }

    public void icon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void title(String title) {
        this.title = title;
    }
}
