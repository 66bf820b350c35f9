/*
 * Request carrying a Connection under the key "connection"; unlike most requests here it also has
 * a getter, so callers can read the object back.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConnectionRequest extends RequestBase {

	@JsonProperty("connection")
	private Connection connection;
	
	public ConnectionRequest(Type type) {
		super(type);
	}


	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
}
