/*
 * Request that serializes its Verify payload under the "verify" key, with the method string taken
 * from the constructor's Type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerifyRequest extends RequestBase {

	@JsonProperty("verify")
	private Verify verify;

	public VerifyRequest(Type type) {
		super(type);
	}

	public void setVerify(Verify verify) {
		this.verify = verify;
	}
}
