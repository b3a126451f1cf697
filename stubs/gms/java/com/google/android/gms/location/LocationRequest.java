// Stand-in for Play Services' LocationRequest: keeps what is set on it.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    long fastestInterval;

    int numUpdates = Integer.MAX_VALUE;

    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Play Services rejects a count of zero or less; this stub keeps any value.
     */
    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
    }

    /** In milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** In milliseconds. */
    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }
}
