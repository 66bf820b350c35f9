/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.setup;

import standin.Cloud;

/** The device whose hotspot the phone joined during setup. */
public class AylaSetupDevice {
    private final Cloud.Device device;

    AylaSetupDevice(Cloud.Device device) {
        this.device = device;
    }

    public String getDsn() {
        return device.dsn;
    }

    public String getLanIp() {
        return device.lanIp;
    }

    /** True when the device names this feature, e.g. its maker (property oem_mfg_name of its model). */
    public boolean hasFeature(String feature) {
        return feature.equals(device.spec("oem_mfg_name"));
    }
}
