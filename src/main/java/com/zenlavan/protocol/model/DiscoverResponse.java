/*
 * Response reading the "discover" member into a Discover returned by getDiscover.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiscoverResponse extends ResponseBase {

	@JsonProperty("discover")
	private Discover discover;

	public Discover getDiscover() {
		return discover;
	}
	
}
