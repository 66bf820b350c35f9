/*
 * Request carrying a SecurityInfo under "pull_security_info"; the push variant uses the same type
 * under a different key.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PullSecurityInfoRequest extends RequestBase {
	
	@JsonProperty("pull_security_info")
	private SecurityInfo info;
	
	public PullSecurityInfoRequest(Type type) {
		super(type);
	}

	public void setInfo(SecurityInfo info) {
		this.info = info;
	}

}
