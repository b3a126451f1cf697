// Stand-in for the maps utility library's ClusterManager: groups its items by grid cell at the
// map's zoom and puts one marker per cluster or lone item on the map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> {

    public interface OnClusterClickListener<T extends ClusterItem> {

        /** True when the click is handled. */
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {

        /** True when the click is handled. */
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;

    private final List<T> items = new ArrayList<T>();

    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();

    private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();

    private DefaultClusterRenderer<T> renderer;

    private OnClusterClickListener<T> clusterClickListener;

    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
        renderer.setOnClusterClickListener(clusterClickListener);
    }

    /** Handed on to the renderer too. */
    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /** Shown from the next cluster(). */
    public void addItem(T item) {
        items.add(item);
    }

    /** Also takes this manager's markers off the map. */
    public void clearItems() {
        items.clear();
        removeMarkers();
    }

    /**
     * Called on camera idle: replaces the markers placed before. Each item not yet grouped takes
     * the other ungrouped items within 100 pixels of it at the map's zoom (256 pixels span 360
     * degrees at zoom 0); a group of at least the renderer's minimum size is one cluster marker at
     * its centre, a smaller one a marker per item.
     */
    public void cluster() {
        removeMarkers();
        double reach = 100 * 360 / (256 * Math.pow(2, map.getCameraZoom()));
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            LatLng first = left.get(0).getPosition();
            List<T> group = new ArrayList<T>();
            for (T item : left) {
                if (Math.abs(item.getPosition().latitude - first.latitude) <= reach
                        && Math.abs(item.getPosition().longitude - first.longitude) <= reach)
                    group.add(item);
            }
            left.removeAll(group);
            if (group.size() >= renderer.getMinClusterSize()) {
                Cluster<T> cluster = new Cluster<T>(group);
                clusterMarkers.put(renderer.addClusterMarker(cluster, centre(group)), cluster);
            } else {
                for (T item : group) {
                    itemMarkers.put(renderer.addItemMarker(item), item);
                }
            }
        }
    }

    /** The matching listener's answer, false for a marker that is not this manager's. */
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = itemMarkers.get(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    private void removeMarkers() {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
    }

    private LatLng centre(List<T> group) {
        double latitude = 0;
        double longitude = 0;
        for (T item : group) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        return new LatLng(latitude / group.size(), longitude / group.size());
    }
}
