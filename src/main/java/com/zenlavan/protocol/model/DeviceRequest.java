/*
 * Request sending a whole Device, account and item list together, under the key "device".
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceRequest extends RequestBase {

	@JsonProperty("device")
	private Device device;
	
	public DeviceRequest(Type type) {
		super(type);
	}

	public void setDevice(Device device) {
		this.device = device;
	}
	
}
