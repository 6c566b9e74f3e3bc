package com.rennemex;

import java.io.Serializable;

/**
 * One picture of the device's media store as the picker shows it; imageId is the media
 * store _ID, which also names its thumbnail.
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	String imageId;
	String imagePath;
	String imageDate;
	private String imageSize;
	private String imageName;
	private boolean select;

	public String getImageId() {
		return imageId;
	}

	public void setSmallImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getSmallImageUri() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
