/*
 * Plain bean with two String fields and twelve int fields, used as the payload of the
 * security_electric request and response. It has no Jackson annotations, so each JSON key is the
 * bare property name taken from its getter and setter, such as "ltp" for getLtp. The int fields
 * default to 0, so a key missing from the JSON reads the same as an explicit zero.
 */
package com.zenlavan.protocol.model;

public class SecurityElectric {
	/**
	 * code and id are the only fields that can be null; every int field starts at 0.
	 */
	private String code;
	private String id;
	/**
	 * This int type is separate from the Type enum that sets the request method.
	 */
	private int type;
	private int adj;
	private int sen;
	private int lit;
	private int dif;
	private int ltp;
	private int prg;
	private int rle;
	private int dly;
	private int hit;
	private int fac;
	private int pft;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAdj() {
		return adj;
	}

	public void setAdj(int adj) {
		this.adj = adj;
	}

	public int getSen() {
		return sen;
	}

	public void setSen(int sen) {
		this.sen = sen;
	}

	public int getLit() {
		return lit;
	}

	public void setLit(int lit) {
		this.lit = lit;
	}

	public int getDif() {
		return dif;
	}

	public void setDif(int dif) {
		this.dif = dif;
	}

	public int getLtp() {
		return ltp;
	}

	public void setLtp(int ltp) {
		this.ltp = ltp;
	}

	public int getPrg() {
		return prg;
	}

	public void setPrg(int prg) {
		this.prg = prg;
	}

	public int getRle() {
		return rle;
	}

	public void setRle(int rle) {
		this.rle = rle;
	}

	public int getDly() {
		return dly;
	}

	public void setDly(int dly) {
		this.dly = dly;
	}

	public int getHit() {
		return hit;
	}

	public void setHit(int hit) {
		this.hit = hit;
	}

	public int getFac() {
		return fac;
	}

	public void setFac(int fac) {
		this.fac = fac;
	}

	public int getPft() {
		return pft;
	}

	public void setPft(int pft) {
		this.pft = pft;
	}

}
