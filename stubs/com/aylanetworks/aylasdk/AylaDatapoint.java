/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

/** A value written to a device property. */
public class AylaDatapoint {
    private final Object value;

    AylaDatapoint(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AylaDatapoint " + value;
    }
}
