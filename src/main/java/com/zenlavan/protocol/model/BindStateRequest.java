/*
 * Request sending a BindState under the lowercase key "bindstate", with no underscore unlike other
 * multiword keys.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BindStateRequest extends RequestBase {

	@JsonProperty("bindstate")
	private BindState bindstate;
	
	public BindStateRequest(Type type) {
		super(type);
	}

	public void setBindState(BindState bindstate) {
		this.bindstate = bindstate;
	}

}
