package com.zenlavan.protocol.model;

/**
 * Payload of the timer requests; nothing in the app builds or reads its fields yet.
 */
public class Timer {

	public static class Trigger {
	}

}
