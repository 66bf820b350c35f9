/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.setup;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.error.ErrorListener;

import standin.Cloud;

/** Registers a device that joined the cloud with a setup token to the signed-in account. */
public class AylaRegistration {
    private final AylaDeviceManager deviceManager;

    public AylaRegistration(AylaDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void registerCandidate(AylaRegistrationCandidate candidate, Response.Listener<AylaDevice> listener,
                                  ErrorListener errorListener) {
        Cloud.async(() -> deviceManager.register(candidate.dsn, candidate.setupToken), listener, errorListener);
    }
}
