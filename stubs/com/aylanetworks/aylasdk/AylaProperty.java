/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

import standin.Cloud;

/** One property of a device as last read: integers are Integer, texts String. */
public class AylaProperty {
    private final AylaDevice device;
    private final String name;
    private final Object value;

    AylaProperty(AylaDevice device, String name, Object value) {
        this.device = device;
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** Writes a new value to the device through the cloud. */
    public void createDatapoint(Object value, Response.Listener<AylaDatapoint> listener, ErrorListener errorListener) {
        Cloud.async(() -> device.setDatapoint(name, value), listener, errorListener);
    }
}
