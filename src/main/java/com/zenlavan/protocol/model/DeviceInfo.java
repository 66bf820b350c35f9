/*
 * Flat record of one unit's id, account, set temperature and four integer settings, written as
 * JSON with "temperature_set" as the only renamed key.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceInfo {

	private String id;
	private String account;
	
	/**
	 * Under the mapper's NON_NULL rule the int and float fields are always written, even when 0,
	 * while a null id or account is omitted.
	 */
	@JsonProperty("temperature_set")
	private float temperatureSet;
	
	private int mode;
	private int active;
	private int wind;
	private int gate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public float getTemperatureSet() {
		return temperatureSet;
	}
	public void setTemperatureSet(float temperatureSet) {
		this.temperatureSet = temperatureSet;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public int getWind() {
		return wind;
	}
	public void setWind(int wind) {
		this.wind = wind;
	}
	public int getGate() {
		return gate;
	}
	public void setGate(int gate) {
		this.gate = gate;
	}
	
}
