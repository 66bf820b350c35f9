/*
 * Describes an account and its list of Item entries; each item holds an id, a type and an API
 * level written as "api_level".
 */
package com.zenlavan.protocol.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Device {
	
	private String account;
	private List<Item> device;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<Item> getDevice() {
		return device;
	}

	public void setDevice(List<Item> device) {
		this.device = device;
	}

	public static class Item {
		
		private String id;
		
		/**
		 * NON_DEFAULT drops a type of 0 from the JSON, so an item set to Type.HVAC (0) carries no
		 * type field while Type.AIR (1) writes "type":1.
		 */
		@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
		private int type;
		
		@JsonProperty("api_level")
		private int apiLevel;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getApiLevel() {
			return apiLevel;
		}

		public void setApiLevel(int apiLevel) {
			this.apiLevel = apiLevel;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
	}
	
	public static class Type {
		
		public static final int HVAC = 0;
		public static final int AIR = 1;
		
	}
}
