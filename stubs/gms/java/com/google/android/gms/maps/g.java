// Stand-in for Play Services' UiSettings: keeps the one flag the app sets; no rendering.
package com.google.android.gms.maps;

public class g {

    private boolean myLocationButtonEnabled = true;

    /** setMyLocationButtonEnabled (the app has its own my-location button and turns this off) */
    public void a(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
