/*
 * Response reading the "bindstate" member into a BindState returned by getBindState.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BindStateResponse extends ResponseBase {

	@JsonProperty("bindstate")
	private BindState bindstate;
	
	public BindState getBindState() {
		return bindstate;
	}

}
