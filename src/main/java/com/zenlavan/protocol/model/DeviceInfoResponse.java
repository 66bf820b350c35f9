/*
 * Response holding a DeviceInfo for the "info" member, exposed only by getInfo.
 */
package com.zenlavan.protocol.model;

public class DeviceInfoResponse extends ResponseBase {

	private DeviceInfo info;
	
	public DeviceInfo getInfo() {
		return info;
	}

}
