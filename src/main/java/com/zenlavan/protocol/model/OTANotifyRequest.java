/*
 * Request sending an OTANotify under the key "ota_notify", distinct from the "ota" key of
 * OtaRequest.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OTANotifyRequest extends RequestBase {

	@JsonProperty("ota_notify")
	private OTANotify ota;

	public OTANotifyRequest(Type type) {
		super(type);
	}

	public void setOta(OTANotify ota) {
		this.ota = ota;
	}

}
