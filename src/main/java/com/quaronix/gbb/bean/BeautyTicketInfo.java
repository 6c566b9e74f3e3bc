/*
 * Serializable holder for one entry's name, college, ticket count and image URLs, filled by the
 * four-argument constructor or by the empty constructor plus setters, with no checking or
 * conversion.
 */
package com.quaronix.gbb.bean;

import java.io.Serializable;
import java.util.List;

public class BeautyTicketInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String beauty_name;   				//用户姓名
	private String beauty_collage;				//用户所在大学
	/**
	 * The count is kept as a String, so callers must parse it themselves before any arithmetic or
	 * sorting.
	 */
	private String beauty_ticket;				//用户获赞数
	
	private List<String> image_url;				//图片url
	
	public BeautyTicketInfo(String beauty_name, String beauty_collage,String beauty_ticket, List<String> image_url){
		super();
		this.beauty_name = beauty_name;
		this.beauty_collage = beauty_collage;
		this.beauty_ticket = beauty_ticket;
		// The list reference is stored as given, so later changes the caller makes to it show
		// through getImage_url.
		this.image_url = image_url;
	}
	
	public BeautyTicketInfo(){
		super();
	}
	
	public String getBeauty_name() {
		return beauty_name;
	}

	public void setBeauty_name(String beauty_name) {
		this.beauty_name = beauty_name;
	}

	public String getBeauty_collage() {
		return beauty_collage;
	}

	public void setBeauty_collage(String beauty_collage) {
		this.beauty_collage = beauty_collage;
	}

	public String getBeauty_ticket() {
		return beauty_ticket;
	}

	public void setBeauty_ticket(String beauty_ticket) {
		this.beauty_ticket = beauty_ticket;
	}

	public List<String> getImage_url() {
		return image_url;
	}

	public void setImage_url(List<String> image_url) {
		this.image_url = image_url;
	}
}
