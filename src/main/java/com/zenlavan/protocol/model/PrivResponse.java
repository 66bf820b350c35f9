/*
 * Response reading the "priv" member into a Priv returned by getPriv.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrivResponse extends ResponseBase {

	@JsonProperty("priv")
	private Priv priv;

	public Priv getPriv() {
		return priv;
	}
	
}
