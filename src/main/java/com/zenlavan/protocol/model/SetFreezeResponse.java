/*
 * Response whose "info" JSON object holds a SetFreeze payload.
 */
package com.zenlavan.protocol.model;

public class SetFreezeResponse extends ResponseBase {
	private SetFreeze info;

	public SetFreeze getInfo() {
		return info;
	}
}
