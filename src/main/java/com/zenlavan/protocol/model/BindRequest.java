/*
 * Request carrying a Bind object under the JSON key "bind".
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BindRequest extends RequestBase {

	@JsonProperty("bind")
	private Bind bind;

	public BindRequest(Type type) {
		super(type);
	}

	public void setBind(Bind bind) {
		this.bind = bind;
	}
	
}
