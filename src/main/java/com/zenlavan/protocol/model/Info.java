/*
 * Carries an account and a list of per-device readings and settings; the list is written under
 * "device" even though the field and accessors are named info. Nested classes hold integer
 * constants named after the item fields mode, hotting, active, wind and gate.
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Info {

	private String account;
	
	@JsonProperty("device")
	private List<Item> info;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<Item> getInfo() {
		return info;
	}

	public void setInfo(List<Item> info) {
		this.info = info;
	}
	
	/**
	 * Class-level NON_DEFAULT leaves out every field still at its default, so null strings and any
	 * 0 or 0.0 number are omitted; for example a mode of Mode.MODE_AUTO (0) or a wind of Wind.AUTO
	 * (0) is not written, and a missing key then stands for 0.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	public static class Item {
		
		private String id;

		private String model;
		
		private float temperature;
		
		@JsonProperty("temperature_diff")
		private float temperatureDiff;
		
		@JsonProperty("temperature_set")
		private float temperatureSet;
		
		private float humidity;
		
		private int mode;
		
		private int freeze;
		
		private int hotting;
		
		private int active;
		
		private float hit;
		
		private int type;
		
		private int wind;
		
		private int gate;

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

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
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
	
	public static class Mode {
		
		public static final int MODE_AUTO = 0;
		public static final int MODE_HAND = 1;
		
	}
	
	public static class Hotting {
		
		/**
		 * For hotting and active, 0 means off or inactive, so those states are the ones left out
		 * of an item's JSON.
		 */
		public static final int OFF = 0;
		public static final int ON = 1;
		
	}
	
	public static class Active {
		
		public static final int INACTIVE = 0;
		public static final int ACTIVE = 1;
		
	}
	
	public static class Wind {
		
		/**
		 * AUTO takes 0 and the speeds run from LOW at 1 to HIGH at 3; an automatic setting is
		 * therefore omitted from the JSON.
		 */
		public static final int AUTO = 0;
		
		public static final int LOW = 1;
		public static final int MIDDLE = 2;
		public static final int HIGH = 3;
		
	}
	
	public static class Gate {
		
		/**
		 * Gate numbers differ from the other tables: ON is 0 and OFF is 1, with COLD at 2 and WARM
		 * at 3 in the same field, so an item whose gate equals Gate.ON writes no gate key.
		 */
		public static final int ON = 0;
		public static final int OFF = 1;
		
		public static final int COLD = 2;
		public static final int WARM = 3;
		
	}
	
}
