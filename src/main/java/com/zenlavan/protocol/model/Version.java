package com.zenlavan.protocol.model;

/**
 * Software version of one device: sv is the version string, version its number.
 */
public class Version {

	private String account;
	private String id;
	private String sv;
	private int version;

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

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
