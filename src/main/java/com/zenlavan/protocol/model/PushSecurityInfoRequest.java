/*
 * Request carrying a SecurityInfo under "push_security_info", the counterpart of the
 * pull_security_info request.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSecurityInfoRequest extends RequestBase {
	
	@JsonProperty("push_security_info")
	private SecurityInfo info;

	public PushSecurityInfoRequest(Type type) {
		super(type);
	}
	
	public void setInfo(SecurityInfo info) {
		this.info = info;
	}
	
}
