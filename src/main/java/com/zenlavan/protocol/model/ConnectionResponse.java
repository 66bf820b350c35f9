package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reads the Connection from the JSON key "connection".
 */
public class ConnectionResponse extends ResponseBase {

	@JsonProperty("connection")
	private Connection connection;

	public Connection getConnection() {
		return connection;
	}

}
