/*
 * Bluetooth search result: the constructor presets the inherited search type to BlueTooth, and the
 * bean adds the device's MAC address.
 */
package com.zenlavan.chiyun.beans;

import com.zenlavan.chiyun.enums.DeviceSearchType;

public class BlueToothDeviceBean extends DeviceSearchBean{

    private String mac;

    public BlueToothDeviceBean() {
        deviceSearchType = DeviceSearchType.BlueTooth;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
