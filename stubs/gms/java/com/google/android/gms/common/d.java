// Stand-in for Play Services' GoogleApiAvailability: Play Services are always available.
package com.google.android.gms.common;

import android.content.Context;

public class d {

    private static final d INSTANCE = new d();

    /** getInstance */
    public static d a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 is success. */
    public int a(Context context) {
        return 0;
    }
}
