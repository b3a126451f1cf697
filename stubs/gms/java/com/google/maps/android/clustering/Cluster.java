// Stand-in for the maps utility library's Cluster: a group of items shown as one marker.
package com.google.maps.android.clustering;

import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> items;

    Cluster(List<T> items) {
        this.items = items;
    }

    public Collection<T> getItems() {
        return items;
    }
}
