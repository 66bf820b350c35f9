/*
 * Response reading the "nickname" member into a Nickname exposed by getNickname.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NicknameResponse extends ResponseBase {

	@JsonProperty("nickname")
	private Nickname nickname;

	public Nickname getNickname() {
		return nickname;
	}
	
}
