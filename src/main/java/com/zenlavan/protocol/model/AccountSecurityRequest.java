/*
 * Request that writes its AccountSecurity under the key "account_security", which differs from the
 * field name security.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountSecurityRequest extends RequestBase {

	@JsonProperty("account_security")
	private AccountSecurity security;
	
	public AccountSecurityRequest(Type type) {
		super(type);
	}

	public void setAccountSecurity(AccountSecurity security) {
		this.security = security;
	}

}
