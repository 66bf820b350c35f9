/*
 * Thin entry point that turns outgoing objects into JSON text and incoming JSON back into typed
 * objects, passing both directions to the shared MsgHelper instance.
 */
package com.zenlavan.protocol.handler;

public class MsgHandler {

	private static MsgHandler handler;
	
	private MsgHelper helper = MsgHelper.getInstance();
	
	private MsgHandler() {}
	
	public static final MsgHandler getInstance() {
		if (handler == null) {
			handler = new MsgHandler();
		}
		return handler;
	}
	
	private String getJson(Object obj) {
		return helper.getJson(obj);
	}
	
	private <T> T getObject(String str, Class<T> clazz) {
		return helper.getObject(str, clazz);
	}
	
	public String getRequest(Object obj) {
		return getJson(obj);
	}
	
	/**
	 * Returns null on null input or a parse failure, as MsgHelper does.
	 */
	public <T> T getResponse(String str, Class<T> clazz) {
		return getObject(str, clazz);
	}
	
}
