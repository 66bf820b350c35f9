package com.zenlavan.protocol.model;

/**
 * Bind progress of one device for an account; result is one of Bind.Status.
 */
public class BindState {

	private String account;
	private String id;
	private int result;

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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
