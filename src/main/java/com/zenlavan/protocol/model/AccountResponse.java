/*
 * Response whose "account" JSON member is read into an Account and exposed through a getter.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountResponse extends ResponseBase {

	@JsonProperty("account")
	private Account account;

	public Account getAccount() {
		return account;
	}
	
}
