/*
 * Response whose "version" JSON object holds the Version returned by getVersion.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionResponse extends ResponseBase {
	@JsonProperty("version")
	private Version version;

	public Version getVersion() {
		return version;
	}
}
