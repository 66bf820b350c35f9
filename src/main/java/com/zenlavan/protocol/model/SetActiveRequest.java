/*
 * Request carrying a SetActive payload; without @JsonProperty it is written under the key "info",
 * taken from getInfo.
 */
package com.zenlavan.protocol.model;

public class SetActiveRequest extends RequestBase {
	private SetActive info;

	public SetActiveRequest(Type type) {
		super(type);
	}

	public SetActive getInfo() {
		return info;
	}

	public void setInfo(SetActive info) {
		this.info = info;
	}

}
