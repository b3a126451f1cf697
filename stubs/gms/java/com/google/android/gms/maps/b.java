// Stand-in for Play Services' CameraUpdateFactory: builds camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {

    /** newLatLngZoom */
    public static a a(LatLng target, float zoom) {
        return new a(target, zoom);
    }

    /** zoomTo */
    public static a a(float zoom) {
        return new a(null, zoom);
    }

    /** newLatLng */
    public static a a(LatLng target) {
        return new a(target, null);
    }
}
