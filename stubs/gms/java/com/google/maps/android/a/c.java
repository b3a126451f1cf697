// Stand-in for the maps utility library's ClusterManager: groups its items by grid cell at the
// map's zoom and puts one marker per cluster or lone item on the map.
package com.google.maps.android.a;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c<T extends com.google.maps.android.a.d> {

    /** OnClusterClickListener */
    public interface b<T extends com.google.maps.android.a.d> {

        /** onClusterClick: true when the click is handled. */
        boolean a(a_2<T> cluster);
    }

    /** OnClusterItemClickListener */
    public interface d<T extends com.google.maps.android.a.d> {

        /** onClusterItemClick: true when the click is handled. */
        boolean a(T item);
    }

    private final com.google.android.gms.maps.c map;

    private final List<T> items = new ArrayList<T>();

    private final Map<e, a_2<T>> clusterMarkers = new HashMap<e, a_2<T>>();

    private final Map<e, T> itemMarkers = new HashMap<e, T>();

    private com.google.maps.android.a.b.b<T> renderer;

    private b<T> clusterClickListener;

    private d<T> itemClickListener;

    public c(Context context, com.google.android.gms.maps.c map) {
        this.map = map;
        this.renderer = new com.google.maps.android.a.b.b<T>(context, map, this);
    }

    /** setRenderer */
    public void a(com.google.maps.android.a.b.b<T> renderer) {
        this.renderer = renderer;
        renderer.a(clusterClickListener);
    }

    /** setOnClusterClickListener (handed on to the renderer too) */
    public void a(b<T> listener) {
        clusterClickListener = listener;
        renderer.a(listener);
    }

    /** setOnClusterItemClickListener */
    public void a(d<T> listener) {
        itemClickListener = listener;
    }

    /** addItem: shown from the next a(). */
    public void a(T item) {
        items.add(item);
    }

    /** clearItems: also takes this manager's markers off the map. */
    public void e() {
        items.clear();
        removeMarkers();
    }

    /**
     * cluster (called on camera idle): replaces the markers placed before. Each item not yet
     * grouped takes the other ungrouped items within 100 pixels of it at the map's zoom (256
     * pixels span 360 degrees at zoom 0); a group of at least the renderer's minimum size is one
     * cluster marker at its centre, a smaller one a marker per item.
     */
    public void a() {
        removeMarkers();
        double reach = 100 * 360 / (256 * Math.pow(2, map.getCameraZoom()));
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            LatLng first = left.get(0).a();
            List<T> group = new ArrayList<T>();
            for (T item : left) {
                if (Math.abs(item.a().latitude - first.latitude) <= reach
                        && Math.abs(item.a().longitude - first.longitude) <= reach)
                    group.add(item);
            }
            left.removeAll(group);
            if (group.size() >= renderer.getMinClusterSize()) {
                a_2<T> cluster = new a_2<T>(group);
                clusterMarkers.put(renderer.addClusterMarker(cluster, centre(group)), cluster);
            } else {
                for (T item : group) {
                    itemMarkers.put(renderer.addItemMarker(item), item);
                }
            }
        }
    }

    /** onMarkerClick: the matching listener's answer, false for a marker that is not this manager's. */
    public boolean c(e marker) {
        a_2<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.a(cluster);
        }
        T item = itemMarkers.get(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.a(item);
        }
        return false;
    }

    private void removeMarkers() {
        for (e marker : clusterMarkers.keySet()) {
            marker.a();
        }
        for (e marker : itemMarkers.keySet()) {
            marker.a();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
    }

    private LatLng centre(List<T> group) {
        double latitude = 0;
        double longitude = 0;
        for (T item : group) {
            latitude += item.a().latitude;
            longitude += item.a().longitude;
        }
        return new LatLng(latitude / group.size(), longitude / group.size());
    }
}
