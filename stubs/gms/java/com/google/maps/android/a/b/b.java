// Stand-in for the maps utility library's DefaultClusterRenderer: builds the marker of each
// cluster or lone item through overridable hooks and adds it to the map.
package com.google.maps.android.a.b;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.model.f;
import com.google.maps.android.a.a_2;
import com.google.maps.android.a.d;

public class b<T extends d> {

    private final com.google.android.gms.maps.c map;

    private int minClusterSize = 4;

    /** The cluster manager is not needed here; it calls the two add methods below. */
    public b(Context context, com.google.android.gms.maps.c map, com.google.maps.android.a.c<T> clusterManager) {
        this.map = map;
    }

    /** setMinClusterSize: smaller groups are shown item by item. */
    public void c(int size) {
        minClusterSize = size;
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    /** onBeforeClusterRendered: may change the options of a cluster's marker. */
    protected void a(a_2<T> cluster, f markerOptions) {
    }

    /** onBeforeClusterItemRendered: may change the options of an item's marker. */
    protected void a(T item, f markerOptions) {
    }

    /** setOnClusterClickListener: told by the cluster manager, which handles the clicks itself. */
    public void a(com.google.maps.android.a.c.b<T> listener) {
    }

    public e addClusterMarker(a_2<T> cluster, LatLng position) {
        f options = new f();
        options.a(position);
        a(cluster, options);
        return map.a(options);
    }

    public e addItemMarker(T item) {
        f options = new f();
        options.a(item.a());
        a(item, options);
        return map.a(options);
    }
}
