/*
 * Response whose "info" JSON object holds a SetTemperature payload.
 */
package com.zenlavan.protocol.model;

public class SetTemperatureResponse extends ResponseBase {
	private SetTemperature info;

	public SetTemperature getInfo() {
		return info;
	}
}
