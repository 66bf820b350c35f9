/*
 * Request carrying a SetMode payload; without @JsonProperty it is written under the key "info",
 * taken from getInfo.
 */
package com.zenlavan.protocol.model;

public class SetModeRequest extends RequestBase {
	private SetMode info;

	public SetModeRequest(Type type) {
		super(type);
	}

	public SetMode getInfo() {
		return info;
	}

	public void setInfo(SetMode info) {
		this.info = info;
	}

}
