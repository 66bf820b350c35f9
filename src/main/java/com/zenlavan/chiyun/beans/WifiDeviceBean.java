/*
 * Wi-Fi search result: the constructor presets the inherited search type to WiFi, and the bean
 * adds the network SSID.
 */
package com.zenlavan.chiyun.beans;

import com.zenlavan.chiyun.enums.DeviceSearchType;

public class WifiDeviceBean extends DeviceSearchBean{

    private String ssid;

    public WifiDeviceBean() {
        deviceSearchType = DeviceSearchType.WiFi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
