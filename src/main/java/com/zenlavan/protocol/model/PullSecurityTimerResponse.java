/*
 * Response reading the "pull_security_timer" member into a Timer returned by getTimer.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PullSecurityTimerResponse extends ResponseBase {

	@JsonProperty("pull_security_timer")
	private Timer timer;

	public Timer getTimer() {
		return timer;
	}
	
}
