// Stand-in for Play Services' OnMapReadyCallback.
package com.google.android.gms.maps;

public interface e {

    /** onMapReady */
    void a(c map);
}
