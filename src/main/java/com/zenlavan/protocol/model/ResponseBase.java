package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Common part of every reply: "error" holds a MsgReference.ErrorCode (0 = none). Keys a reply class
 * does not name, such as the echoed "method", are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBase {

	private int error;

	public ResponseBase() {
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
