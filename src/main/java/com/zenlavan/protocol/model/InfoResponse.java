/*
 * Response reading the "info" member into an Info returned by getInfo.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InfoResponse extends ResponseBase {

	@JsonProperty("info")
	private Info info;

	public Info getInfo() {
		return info;
	}
	
}
