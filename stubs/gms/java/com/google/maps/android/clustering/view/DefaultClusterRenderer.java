// Stand-in for the maps utility library's DefaultClusterRenderer: builds the marker of each
// cluster or lone item through overridable hooks and adds it to the map.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap map;

    private int minClusterSize = 4;

    /** The cluster manager is not needed here; it calls the two add methods below. */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /** Smaller groups are shown item by item. */
    public void setMinClusterSize(int size) {
        minClusterSize = size;
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    /** May change the options of a cluster's marker. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /** May change the options of an item's marker. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Told by the cluster manager, which handles the clicks itself. */
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
    }

    public Marker addClusterMarker(Cluster<T> cluster, LatLng position) {
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        onBeforeClusterRendered(cluster, options);
        return map.addMarker(options);
    }

    public Marker addItemMarker(T item) {
        MarkerOptions options = new MarkerOptions();
        options.position(item.getPosition());
        onBeforeClusterItemRendered(item, options);
        return map.addMarker(options);
    }
}
