/*
 * Response whose "unbind" JSON object holds the Unbind returned by getUnbind.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UnbindResponse extends ResponseBase {

	@JsonProperty("unbind")
	private Unbind unbind;

	public Unbind getUnbind() {
		return unbind;
	}

}
