// Stand-in for Play Services' BitmapDescriptorFactory: wraps a bitmap as a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class b {

    /** fromBitmap */
    public static a a(Bitmap bitmap) {
        return new a(bitmap);
    }
}
