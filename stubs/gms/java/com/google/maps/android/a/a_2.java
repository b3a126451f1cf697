// Stand-in for the maps utility library's Cluster: a group of items shown as one marker.
package com.google.maps.android.a;

import java.util.Collection;
import java.util.List;

public class a_2<T extends d> {

    private final List<T> items;

    a_2(List<T> items) {
        this.items = items;
    }

    /** getItems */
    public Collection<T> b() {
        return items;
    }
}
