// Stand-in for Play Services' UiSettings: there are no built-in map controls to show.
package com.google.android.gms.maps;

public class UiSettings {

    /** The app has its own my-location button and turns this off. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
