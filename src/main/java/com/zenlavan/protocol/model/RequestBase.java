/*
 * Shared base of the request classes: Jackson writes access_token and method, and skips the Type
 * itself. Both public entry points, the constructor and setType, store the type and recompute
 * method from it, so method matches type.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class RequestBase {
	@JsonProperty("access_token")
	private String accessToken;
	@JsonProperty("method")
	private String method;
	@JsonIgnore
	private Type type;

	private RequestBase() {
		this.setType(Type.GET);
	}

	public RequestBase(Type type) {
		this.setType(type);
	}

	public void setType(Type type) {
		this.type = type;
		// For example, setType(Type.PUSH) stores PUSH and sets method to "push"; an unlisted
		// constant reaches the default branch and throws.
		this.method = getTypeString();
	}

	public Type getType() {
		return type;
	}

	@JsonIgnore
	protected final String getTypeString() {
		String strType;
		switch (type) {
		case GET:
			strType = "get";
			break;
		case PUT:
			strType = "put";
			break;
		case PUSH:
			strType = "push";
			break;
		case SET:
			strType = "set";
			break;
		case PULL:
			strType = "pull";
			break;
		default:
			throw new IllegalArgumentException("unknown type " + type);
		}
		return strType;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
