/*
 * Response exposing the Ota read from the "ota" member.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtaResponse extends ResponseBase {

	@JsonProperty("ota")
	private Ota ota;

	public Ota getOta() {
		return ota;
	}
	
}
