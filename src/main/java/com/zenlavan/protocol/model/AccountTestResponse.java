/*
 * Response reading the "account_test" member into an AccountTest for the caller.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountTestResponse extends ResponseBase {
	
	@JsonProperty("account_test")
	private AccountTest accountTest;

	public AccountTest getAccountTest() {
		return accountTest;
	}

}
