/*
 * Request carrying an Account under the JSON key "account"; the type is handed unchanged to
 * RequestBase.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountRequest extends RequestBase {

	@JsonProperty("account")
	private Account account;
	
	public AccountRequest(Type type) {
		super(type);
	}

	public void setAccount(Account account) {
		this.account = account;
	}

}
