/*
 * Response whose "security_electric" JSON object holds a SecurityElectric bean.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityElectricResponse extends ResponseBase {
	@JsonProperty("security_electric")
	private SecurityElectric electric;

	public SecurityElectric getElectric() {
		return electric;
	}
}
