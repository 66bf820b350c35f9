/*
 * Request carrying a Nickname under the JSON key "nickname"; the constructor only forwards its
 * type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NicknameRequest extends RequestBase {

	@JsonProperty("nickname")
	private Nickname nickname;
	
	public NicknameRequest(Type type) {
		super(type);
	}

	public void setNickname(Nickname nickname) {
		this.nickname = nickname;
	}
	
}
