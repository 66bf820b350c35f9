/*
 * Response that flattens a device listing: the "account" string and the "device" item list sit
 * directly on the response, not inside a nested Device object.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DeviceResponse extends ResponseBase {

	@JsonProperty("account")
    private String account;

    @JsonProperty("device")
    private List<Device.Item> device;

    public List<Device.Item> getDevice() {
        return device;
    }

    public void setDevice(List<Device.Item> device) {
        this.device = device;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
    
}
