/*
 * Response exposing the Bind read from the "bind" member.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BindResponse extends ResponseBase {

	@JsonProperty("bind")
	private Bind bind;
	
	public Bind getBind() {
		return bind;
	}
	
}
