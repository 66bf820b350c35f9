/*
 * Response whose "info" JSON object holds a SetMode payload.
 */
package com.zenlavan.protocol.model;

public class SetModeResponse extends ResponseBase {
	private SetMode info;

	public SetMode getInfo() {
		return info;
	}
}
