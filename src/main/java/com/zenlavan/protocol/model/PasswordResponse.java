/*
 * Response holding a Password for the "password" member, read through getPassword.
 */
package com.zenlavan.protocol.model;

public class PasswordResponse extends ResponseBase {
	
	private Password password;

	public Password getPassword() {
		return password;
	}
	
}
