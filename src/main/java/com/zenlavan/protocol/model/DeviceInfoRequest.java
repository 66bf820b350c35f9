/*
 * Request carrying a DeviceInfo; with no annotation its JSON key comes from getInfo, giving
 * "info".
 */
package com.zenlavan.protocol.model;

public class DeviceInfoRequest extends RequestBase {

	private DeviceInfo info;
	
	public DeviceInfoRequest(Type type) {
		super(type);
	}
	
	public DeviceInfo getInfo() {
		return info;
	}

	public void setInfo(DeviceInfo info) {
		this.info = info;
	}

}
