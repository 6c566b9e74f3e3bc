package com.quaronix.gbb.bean;

import com.quaronix.gbb.vo.MyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photos taken on one day (yyyy-MM-dd), in the order the server sent them.
 */
public class DatePhotoInfo {
	public List<MyVo.PhotoInfo> photoList = new ArrayList<MyVo.PhotoInfo>();
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
