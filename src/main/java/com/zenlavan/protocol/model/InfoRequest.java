/*
 * Request sending an Info, an account plus device readings, under the key "info".
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InfoRequest extends RequestBase {

	@JsonProperty("info")
	private Info info;
	
	public InfoRequest(Type type) {
		super(type);
	}

	public void setInfo(Info info) {
		this.info = info;
	}

}
