/*
 * Request that carries a QueryBind payload under the JSON key "query_bind"; the constructor hands
 * its Type to RequestBase, which derives the "method" field.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QueryBindRequest extends RequestBase {

	@JsonProperty("query_bind")
	private QueryBind bind;

	public QueryBindRequest(Type type) {
		super(type);
	}

	public QueryBind getBind() {
		return bind;
	}

	public void setBind(QueryBind bind) {
		this.bind = bind;
	}

}
