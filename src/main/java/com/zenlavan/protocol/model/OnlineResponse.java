/*
 * Response reading the "online" member into an Online returned by getOnline.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OnlineResponse extends ResponseBase {

	@JsonProperty("online")
	private Online online;

	public Online getOnline() {
		return online;
	}
	
}
