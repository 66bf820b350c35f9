/*
 * Response reading the "pull_security_info" member into a SecurityInfo via getInfo.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PullSecurityInfoResponse extends ResponseBase {

	@JsonProperty("pull_security_info")
	private SecurityInfo info;

	public SecurityInfo getInfo() {
		return info;
	}
	
}
