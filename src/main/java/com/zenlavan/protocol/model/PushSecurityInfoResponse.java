/*
 * Response reading the "push_security_info" member into a SecurityInfo via getInfo.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSecurityInfoResponse extends ResponseBase {

	@JsonProperty("push_security_info")
	private SecurityInfo info;

	public SecurityInfo getInfo() {
		return info;
	}
	
}
