/*
 * Response reading the "push_security_timer" member into a Timer returned by getTimer.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSecurityTimerResponse extends ResponseBase {

	@JsonProperty("push_security_timer")
	private Timer timer;

	public Timer getTimer() {
		return timer;
	}
	
}
