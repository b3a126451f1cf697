// Stand-in for Play Services' MarkerOptions: position, icon and title of a marker to add.
package com.google.android.gms.maps.model;

public class f {

    LatLng position;

    a icon;

    String title;

    /** position */
    public void a(LatLng position) {
        this.position = position;
    }

    /** icon */
    public void a(a icon) {
        this.icon = icon;
    }

    /** title */
    public void a(String title) {
        this.title = title;
    }
}
