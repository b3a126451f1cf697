// Stand-in for Play Services' LocationServices: the location API token and the fused location API.
package com.google.android.gms.location;

public class e {

    /** API */
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a();

    /** FusedLocationApi */
    public static final c b = new c();
}
