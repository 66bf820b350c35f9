/*
 * Request carrying a SetFreeze payload; without @JsonProperty it is written under the key "info",
 * taken from getInfo.
 */
package com.zenlavan.protocol.model;

public class SetFreezeRequest extends RequestBase {
	private SetFreeze info;

	public SetFreezeRequest(Type type) {
		super(type);
	}

	public SetFreeze getInfo() {
		return info;
	}

	public void setInfo(SetFreeze info) {
		this.info = info;
	}

}
