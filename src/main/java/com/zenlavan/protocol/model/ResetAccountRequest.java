/*
 * Request whose ResetAccount payload is written under the JSON key "password_reset", with method
 * set from the given Type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetAccountRequest extends RequestBase {
	@JsonProperty("password_reset")
	private ResetAccount reset;

	public ResetAccountRequest(Type type) {
		super(type);
	}

	public void setReset(ResetAccount reset) {
		this.reset = reset;
	}
}
