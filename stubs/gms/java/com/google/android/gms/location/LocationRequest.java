// Stand-in for Play Services' LocationRequest: keeps what is set on it.
package com.google.android.gms.location;

public class LocationRequest {

    long interval;

    long fastestInterval;

    int numUpdates = Integer.MAX_VALUE;

    int priority;

    /** create */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setNumUpdates */
    public void b(int numUpdates) {
        this.numUpdates = numUpdates;
    }

    /** setInterval, in milliseconds */
    public void a(long interval) {
        this.interval = interval;
    }

    /** setPriority (100 is high accuracy) */
    public void a(int priority) {
        this.priority = priority;
    }

    /** setFastestInterval, in milliseconds */
    public void b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }
}
