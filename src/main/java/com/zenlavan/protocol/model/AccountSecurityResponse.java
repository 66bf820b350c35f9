/*
 * Response reading the "account_security" member into an AccountSecurity, returned by
 * getAccountSecurity.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountSecurityResponse extends ResponseBase {

	@JsonProperty("account_security")
	private AccountSecurity security;
	
	public AccountSecurity getAccountSecurity() {
		return security;
	}

}
