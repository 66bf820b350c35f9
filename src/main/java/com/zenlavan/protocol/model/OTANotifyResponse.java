/*
 * Response reading the "ota_notify" member into an OTANotify via getOta.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OTANotifyResponse extends ResponseBase {

	@JsonProperty("ota_notify")
	private OTANotify ota;
	
	public OTANotify getOta() {
		return ota;
	}
	
}
