package com.quaronix.gbb.bean;

/**
 * One row of MoreActivity: a title, the number of people who joined and a picture url.
 */
public class MoreDetail {
	private String title;
	private String joinnum;
	private String imageurl;

	public String getTitle() {
		return title;
	}

	public String getJoinnum() {
		return joinnum;
	}

	public String getImageurl() {
		return imageurl;
	}
}
