/*
 * Plain serializable holder pairing a province name with a City object, with getters, setters and
 * a toString that prints both fields.
 */
package com.bridenix.pipe.main.module;

import java.io.Serializable;

public class ZSLItemEntity implements Serializable {

	/**
	 * 省
	 */
	private String provice;
	/**
	 * 所有市
	 */
	private City city;

	public City getCity() {
		return city;
	}

	public String getProvice() {
		return provice;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	@Override
	public String toString() {
		return "ZSLItemEntity{" + "provice='" + provice + '\'' + ", city=" + city + '}';
	}
}
