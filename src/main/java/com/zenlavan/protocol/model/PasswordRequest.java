/*
 * Request carrying a Password; with no annotation, its JSON key "password" comes from getPassword.
 */
package com.zenlavan.protocol.model;

public class PasswordRequest extends RequestBase {
	
	private Password password;
	
	public PasswordRequest(Type type) {
		super(type);
	}
	
	public Password getPassword() {
		return password;
	}

	public void setPassword(Password password) {
		this.password = password;
	}
	
}
