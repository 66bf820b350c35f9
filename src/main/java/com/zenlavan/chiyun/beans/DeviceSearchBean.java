/*
 * Serializable base for device search results, holding a display name and a search type. Subclass
 * constructors preset the type, while a plain instance leaves it null until setDeviceSearchType is
 * called.
 */
package com.zenlavan.chiyun.beans;

import com.zenlavan.chiyun.enums.DeviceSearchType;

import java.io.Serializable;

public class DeviceSearchBean implements Serializable{

    private String deviceName;
    protected DeviceSearchType deviceSearchType;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceSearchType getDeviceSearchType() {
        return deviceSearchType;
    }

    public void setDeviceSearchType(DeviceSearchType deviceSearchType) {
        this.deviceSearchType = deviceSearchType;
    }

}
