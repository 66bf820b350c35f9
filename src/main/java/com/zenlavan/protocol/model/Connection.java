package com.zenlavan.protocol.model;

/**
 * A device answering the local "connection" broadcast: the request names the account,
 * the reply the device id.
 */
public class Connection {

	private String account;
	private String id;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
