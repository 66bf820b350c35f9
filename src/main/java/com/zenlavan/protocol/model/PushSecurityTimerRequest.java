/*
 * Request sending a Timer under "push_security_timer"; only the key separates it from the pull
 * variant.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSecurityTimerRequest extends RequestBase {

	@JsonProperty("push_security_timer")
	private Timer timer;
	
	public PushSecurityTimerRequest(Type type) {
		super(type);
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
}
