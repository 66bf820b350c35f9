/*
 * Response whose "info" JSON object holds a SetActive payload.
 */
package com.zenlavan.protocol.model;

public class SetActiveResponse extends ResponseBase {
	private SetActive info;

	public SetActive getInfo() {
		return info;
	}
}
