/*
 * Request that serializes its Version payload under the "version" key, with the method string
 * taken from the Type given to the constructor.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionRequest extends RequestBase {

	@JsonProperty("version")
	private Version version;

	public VersionRequest(Type type) {
		super(type);
	}

	public void setVersion(Version version) {
		this.version = version;
	}
}
