/*
 * Request that serializes its Unbind payload under the "unbind" key, with the method string taken
 * from the constructor's Type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UnbindRequest extends RequestBase {

	@JsonProperty("unbind")
	private Unbind unbind;

	public UnbindRequest(Type type) {
		super(type);
	}

	public void setUnbind(Unbind unbind) {
		this.unbind = unbind;
	}
}
