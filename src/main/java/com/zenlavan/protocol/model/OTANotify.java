package com.zenlavan.protocol.model;

/**
 * Tells a device to start an update; action is one of ACTION.
 */
public class OTANotify {

	private String id;
	private String model;
	private int action;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public static class ACTION {
		public static final int AUTO = 1;
	}

}
