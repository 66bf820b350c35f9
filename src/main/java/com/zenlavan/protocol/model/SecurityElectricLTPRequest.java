/*
 * Request whose SecurityElectricLTP payload goes under the JSON key "security_electric_ltp";
 * setSecurityElectricLTP fills it, and the constructor's Type becomes the method field.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityElectricLTPRequest extends RequestBase {
	@JsonProperty("security_electric_ltp")
	private SecurityElectricLTP electricltp;

	public SecurityElectricLTPRequest(Type type) {
		super(type);
	}

	public void setSecurityElectricLTP(SecurityElectricLTP electricltp) {
		this.electricltp = electricltp;
	}
}
