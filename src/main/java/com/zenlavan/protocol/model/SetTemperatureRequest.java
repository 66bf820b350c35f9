/*
 * Request carrying a SetTemperature payload, written under the key "info" from getInfo, with
 * method taken from its Type.
 */
package com.zenlavan.protocol.model;

public class SetTemperatureRequest extends RequestBase {
	private SetTemperature info;

	public SetTemperatureRequest(Type type) {
		super(type);
	}

	public SetTemperature getInfo() {
		return info;
	}

	public void setInfo(SetTemperature info) {
		this.info = info;
	}

}
