/*
 * Request sending a Timer under "pull_security_timer"; PushSecurityTimerRequest sends the same
 * Timer type under its own key.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PullSecurityTimerRequest extends RequestBase {

	@JsonProperty("pull_security_timer")
	private Timer timer;
	
	public PullSecurityTimerRequest(Type type) {
		super(type);
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
}
