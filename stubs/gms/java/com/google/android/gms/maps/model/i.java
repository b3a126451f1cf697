// Stand-in for Play Services' PolylineOptions: points, width and colour of a line to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class i {

    private final List<LatLng> points = new ArrayList<LatLng>();

    private float width;

    private int color;

    /** addAll: appends the points. */
    public void a(List<LatLng> points) {
        this.points.addAll(points);
    }

    /** width */
    public void a(float width) {
        this.width = width;
    }

    /** color */
    public void a(int color) {
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
