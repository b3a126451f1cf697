// Stand-in for Play Services' PolylineOptions: points, width and colour of a line to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    private float width;

    private int color;

    /** Appends the points. */
    public void addAll(List<LatLng> points) {
        this.points.addAll(points);
    }

    public void width(float width) {
        this.width = width;
    }

    public void color(int color) {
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
