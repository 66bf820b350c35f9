/*
 * Request sending a Priv object under the JSON key "priv"; the constructor only forwards its type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrivRequest extends RequestBase {

	@JsonProperty("priv")
	private Priv priv;
	
	public PrivRequest(Type type) {
		super(type);
	}

	public void setPriv(Priv priv) {
		this.priv = priv;
	}
	
}
