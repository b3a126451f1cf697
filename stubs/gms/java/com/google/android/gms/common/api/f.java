// Stand-in for Play Services' GoogleApiClient: connects at once and reports it to its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class f {

    /** GoogleApiClient.Builder */
    public static class a {

        private final Context context;

        private final List<b> callbacks = new ArrayList<b>();

        public a(Context context) {
            this.context = context;
        }

        /** addApi: nothing to keep, every API is at hand. */
        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        /** addConnectionCallbacks */
        public a a(b callback) {
            callbacks.add(callback);
            return this;
        }

        /** build */
        public f b() {
            return new f(context, callbacks);
        }
    }

    /** ConnectionCallbacks */
    public interface b {

        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    private final Context context;

    private final List<b> callbacks;

    private boolean connected;

    private f(Context context, List<b> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<b>(callbacks);
    }

    /** connect: connected at once; each callback's onConnected gets a null hint. */
    public void b() {
        connected = true;
        for (b callback : callbacks) {
            callback.a((Bundle) null);
        }
    }

    /** disconnect: location updates requested through this client stop. */
    public void c() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }
}
