/*
 * Request that carries a CheckSecurity object, written under the JSON key "check_security" rather
 * than the field name.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckSecurityRequest extends RequestBase {

	@JsonProperty("check_security")
	private CheckSecurity security;
	
	public CheckSecurityRequest(Type type) {
		super(type);
	}

	public void setCheckSecurity(CheckSecurity security) {
		this.security = security;
	}

}
