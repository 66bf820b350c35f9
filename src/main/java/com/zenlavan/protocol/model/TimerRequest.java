/*
 * Request that serializes its Timer payload under the "timer" key, with the method string taken
 * from the constructor's Type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimerRequest extends RequestBase {

	@JsonProperty("timer")
	private Timer timer;

	public TimerRequest(Type type) {
		super(type);
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
}
