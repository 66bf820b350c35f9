package com.zenlavan.protocol.model;

/**
 * Binds a device id to an account; the progress comes back as BindState.result.
 */
public class Bind {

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

	/**
	 * Values of BindState.result.
	 */
	public static class Status {
		public static final int SUCCESS = 0;
		public static final int BINDING = 1;
		public static final int BINDED = 2;
		public static final int OFFLINE = 3;
	}

}
