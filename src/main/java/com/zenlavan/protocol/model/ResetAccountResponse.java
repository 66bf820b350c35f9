/*
 * Response whose "password_reset" JSON object holds a ResetAccount, returned by getReset.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetAccountResponse extends ResponseBase {
	@JsonProperty("password_reset")
	private ResetAccount reset;

	public ResetAccount getReset() {
		return reset;
	}
}
