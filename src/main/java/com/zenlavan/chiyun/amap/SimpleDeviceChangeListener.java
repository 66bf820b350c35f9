/*
 * No-op adapter for AylaDevice.DeviceChangeListener: each of its three callbacks has an empty
 * body, so a subclass overrides only the events it needs and ignores the rest.
 */
package com.zenlavan.chiyun.amap;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;

public class SimpleDeviceChangeListener implements AylaDevice.DeviceChangeListener {
    @Override
    public void deviceChanged(AylaDevice aylaDevice, Change change) {

    }

    @Override
    public void deviceError(AylaDevice aylaDevice, AylaError aylaError) {

    }

    @Override
    public void deviceLanStateChanged(AylaDevice aylaDevice, boolean lanEnabled, AylaError aylaError) {

    }
}
