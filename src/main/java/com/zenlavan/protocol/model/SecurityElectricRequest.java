/*
 * Request that sends a SecurityElectric bean under the "security_electric" key, with method
 * derived from the Type passed in.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityElectricRequest extends RequestBase {
	@JsonProperty("security_electric")
	private SecurityElectric electric;

	public SecurityElectricRequest(Type type) {
		super(type);
	}

	public void setElectric(SecurityElectric electric) {
		this.electric = electric;
	}
}
