/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import android.content.Context;

/** The app's identity towards the cloud, given to AylaNetworks.initialize. */
public class AylaSystemSettings {
    public Context context;
    public String appId;
    public String appSecret;
}
