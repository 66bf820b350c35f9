/*
 * Response whose "query_bind" JSON object holds a QueryBind, next to the fields inherited from
 * ResponseBase.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QueryBindResponse extends ResponseBase {
	@JsonProperty("query_bind")
	private QueryBind bind;

	public QueryBindResponse() {
		super();
	}

	public QueryBind getBind() {
		return bind;
	}

}
