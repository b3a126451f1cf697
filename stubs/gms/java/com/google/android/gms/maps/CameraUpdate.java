// Stand-in for Play Services' CameraUpdate: an optional camera target and an optional zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    /** null leaves the target as it is. */
    final LatLng target;

    /** null leaves the zoom as it is. */
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
