/*
 * Response whose "verify" JSON object holds the Verify returned by getVerify.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerifyResponse extends ResponseBase {

	@JsonProperty("verify")
	private Verify verify;

	public Verify getVerify() {
		return verify;
	}
}
