package com.quaronix.gbb.bean;

import java.io.Serializable;

/**
 * Where a post was sent from: latitude, longitude and address as text.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lat;
	private String lon;
	private String address;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
