/*
 * Wraps a single Jackson ObjectMapper that converts objects to JSON and back; failures are printed
 * and turned into null results instead of being thrown.
 */
package com.zenlavan.protocol.handler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class MsgHelper {

	private static MsgHelper helper;
	
	private ObjectMapper objMapper;
	
	private MsgHelper() {
		objMapper = new ObjectMapper();
		// Null fields are left out of written JSON unless a class sets its own inclusion rule.
		objMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}
	
	public static final MsgHelper getInstance() {
		if (helper == null) {
			helper = new MsgHelper();
		}
		return helper;
	}
	
	public String getJson(Object object) {
		String str = null;
		if (object != null) {
			try {
				str = objMapper.writeValueAsString(object);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * Both arguments must be non-null; IOException also covers Jackson parse and mapping errors,
	 * so malformed JSON yields null.
	 */
	public <T> T getObject(String str, Class<T> clazz) {
		T t = null;
		if (str != null && clazz != null) {
			try {
				t = objMapper.readValue(str, clazz);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return t;
	}

}
