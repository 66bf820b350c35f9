/*
 * Request carrying a Discover object under the JSON key "discover"; its type goes straight to
 * RequestBase.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiscoverRequest extends RequestBase {

	@JsonProperty("discover")
	private Discover discover;
	
	public DiscoverRequest(Type type) {
		super(type);
	}

	public void setDiscover(Discover discover) {
		this.discover = discover;
	}
	
}
