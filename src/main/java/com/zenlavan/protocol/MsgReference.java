/*
 * Groups protocol constants as plain static fields: lowercase strings such as "method", "get" and
 * "push", and integer error codes.
 */
package com.zenlavan.protocol;

public final class MsgReference {
	
	public static final String METHOD = "method";
	public static final String SET = "set";
	public static final String GET = "get";
	public static final String PUT = "put";
	public static final String PULL = "pull";
	public static final String PUSH = "push";
	public static final String ERROR = "error";
	
	public static class ErrorCode {
		
		/**
		 * ERROR_NONE is 0; every other code is a multiple of 100, running from 100 up to
		 * ERROR_UNKNOWN at 600.
		 */
		public static final int ERROR_NONE = 0;
		public static final int ERROR_UNKNOWN_PROTOCOL = 100;
		public static final int ERROR_DUT_OFFLINE = 200;
		public static final int ERROR_SECURITY_TIMEOUT = 300;
		public static final int ERROR_DUT_EXCUTE = 400;
		public static final int ERROR_AUTHORITY_INVALID = 500;
		public static final int ERROR_UNKNOWN = 600;
		
	}
	
}
