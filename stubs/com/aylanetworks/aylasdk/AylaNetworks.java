/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The SDK's entry point, started once by the app with its settings. */
public class AylaNetworks {
    private static AylaNetworks sInstance;

    private final AylaSystemSettings settings;
    private final AylaLoginManager loginManager = new AylaLoginManager();
    private final RequestQueue queue;

    private AylaNetworks(AylaSystemSettings settings) {
        this.settings = settings;
        queue = Volley.newRequestQueue(settings.context);
    }

    public static void initialize(AylaSystemSettings settings) {
        sInstance = new AylaNetworks(settings);
    }

    public static AylaNetworks sharedInstance() {
        return sInstance;
    }

    public Context getContext() {
        return settings.context;
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }

    public AylaSystemSettings getSystemSettings() {
        return settings;
    }

    /** Sends a request the app built over HTTP to the address it names. */
    void send(Request<?> request) {
        queue.add(request);
    }
}
