/*
 * Request that sends an AccountTest under the JSON key "account_test"; the constructor passes its
 * type straight to RequestBase.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountTestRequest extends RequestBase {

	@JsonProperty("account_test")
	private AccountTest accountTest;
	
	public AccountTestRequest(Type type) {
		super(type);
	}

	public void setAccountTest(AccountTest accountTest) {
		this.accountTest = accountTest;
	}

}
