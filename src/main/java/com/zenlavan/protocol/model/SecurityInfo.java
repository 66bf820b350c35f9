/*
 * Plain bean of three String fields, five float fields and four int fields, mapped to JSON by
 * Jackson. Two fields are renamed to snake_case keys. Every other key is the property name from
 * its getter and setter. The numeric fields are primitives, so a key missing from the JSON leaves
 * 0 or 0.0f, which cannot be told apart from a zero value that was sent.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityInfo {
	private String id;
	private String code;
	private String model;
	private float temperature;
	/**
	 * The annotation on the field renames the whole property, so getTemperatureDiff and
	 * setTemperatureDiff also read and write "temperature_diff", not "temperatureDiff";
	 * temperatureSet works the same way with "temperature_set".
	 */
	@JsonProperty("temperature_diff")
	private float temperatureDiff;
	@JsonProperty("temperature_set")
	private float temperatureSet;
	private float humidity;
	private int mode;
	private int freeze;
	private int hotting;
	private int active;
	/**
	 * In this bean hit is a float, while the hit field of SecurityElectric is an int.
	 */
	private float hit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public float getTemperatureDiff() {
		return temperatureDiff;
	}

	public void setTemperatureDiff(float temperatureDiff) {
		this.temperatureDiff = temperatureDiff;
	}

	public float getTemperatureSet() {
		return temperatureSet;
	}

	public void setTemperatureSet(float temperatureSet) {
		this.temperatureSet = temperatureSet;
	}

	public float getHumidity() {
		return humidity;
	}

	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getFreeze() {
		return freeze;
	}

	public void setFreeze(int freeze) {
		this.freeze = freeze;
	}

	public int getHotting() {
		return hotting;
	}

	public void setHotting(int hotting) {
		this.hotting = hotting;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public float getHit() {
		return hit;
	}

	public void setHit(float hit) {
		this.hit = hit;
	}
}
