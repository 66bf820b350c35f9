package com.zenlavan.protocol.model;

/**
 * Update check for one device: the request names the device, its model and current version;
 * the reply gives result (0 = no newer version) and the offered version_str.
 */
public class Ota {

	private String id;
	private String model;
	private int version;
	private int result;
	private String version_str;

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

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getVersion_str() {
		return version_str;
	}

	public void setVersion_str(String version_str) {
		this.version_str = version_str;
	}

}
