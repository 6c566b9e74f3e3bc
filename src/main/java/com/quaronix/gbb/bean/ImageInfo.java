/*
 * Serializable bean describing one image by its full-size and thumbnail server URL and id, plus
 * local file paths for both sizes; every field is null until its setter is called.
 */
package com.quaronix.gbb.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable{

	private static final long serialVersionUID = -1564116756734458208L;
	
	private String image_url;											// 图片url
	private String thumbnail_url;									// 图片缩略图url
	private String thumbnail_id;									// 图片缩略图id
	private String image_id;										// 图片id
	/**
	 * The two local path fields are independent of the URL fields; nothing here derives one from
	 * the other, so each must be set on its own.
	 */
	private String local_image_path;      							// 图片本地路径
	private String local_thumbnail_path;							// 缩略图本地路径

	/** 
	* Creates a new ImageInfo.
	*/
	public ImageInfo() {
		super();
	}

	public String getImage_url() {
		return image_url;
	}


	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}


	public String getThumbnail_url() {
		return thumbnail_url;
	}


	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}


	public String getThumbnail_id() {
		return thumbnail_id;
	}


	public void setThumbnail_id(String thumbnail_id) {
		this.thumbnail_id = thumbnail_id;
	}


	public String getImage_id() {
		return image_id;
	}


	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}


	public String getLocal_image_path() {
		return local_image_path;
	}

	public void setLocal_image_path(String local_image_path) {
		this.local_image_path = local_image_path;
	}

	public String getLocal_thumbnail_path() {
		return local_thumbnail_path;
	}

	public void setLocal_thumbnail_path(String local_thumbnail_path) {
		this.local_thumbnail_path = local_thumbnail_path;
	}
	
}
