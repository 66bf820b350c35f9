/*
 * Response reading the "check_security" member into a CheckSecurity exposed by getCheckSecurity.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckSecurityResponse extends ResponseBase {

	@JsonProperty("check_security")
	private CheckSecurity security;
	
	public CheckSecurity getCheckSecurity() {
		return security;
	}

}
