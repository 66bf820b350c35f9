/*
 * Request carrying an Online object under the JSON key "online"; its type goes to RequestBase.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OnlineRequest extends RequestBase {

	@JsonProperty("online")
	private Online online;
	
	public OnlineRequest(Type type) {
		super(type);
	}

	public void setOnline(Online online) {
		this.online = online;
	}

}
