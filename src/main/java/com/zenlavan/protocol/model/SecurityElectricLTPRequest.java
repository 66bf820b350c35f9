package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request sending a "security_electric_ltp" object, which stays null until set.
 */
public class SecurityElectricLTPRequest extends RequestBase {
	@JsonProperty("security_electric_ltp")
	private SecurityElectricLTP electricltp;

	public SecurityElectricLTPRequest(Type type) {
		super(type);
	}

	/**
	 * The setter name differs from the usual bean pattern, so bean tools will not treat it as a
	 * property setter.
	 */
	public void seSecurityElectricLTP(SecurityElectricLTP electricltp) {
		this.electricltp = electricltp;
	}
}
