/*
 * Request sending an Ota under the key "ota", not the "ota_notify" key.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtaRequest extends RequestBase {

	@JsonProperty("ota")
	private Ota ota;
	
	public OtaRequest(Type type) {
		super(type);
	}

	public void setOta(Ota ota) {
		this.ota = ota;
	}
	
}
