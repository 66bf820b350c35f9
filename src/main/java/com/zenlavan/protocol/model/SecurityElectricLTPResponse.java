/*
 * Response whose "security_electric_ltp" JSON object holds a SecurityElectricLTP, returned by
 * getSecurityElectricLTP.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityElectricLTPResponse extends ResponseBase {
	@JsonProperty("security_electric_ltp")
	private SecurityElectricLTP electricltp;

	public SecurityElectricLTP getSecurityElectricLTP() {
		return electricltp;
	}
}
