/*
 * Response whose "timer" JSON object holds the Timer returned by getTimer.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimerResponse extends ResponseBase {

	@JsonProperty("timer")
	private Timer timer;

	public Timer getTimer() {
		return timer;
	}
}
