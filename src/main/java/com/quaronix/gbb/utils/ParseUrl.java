/*
 * Parses an "@"-separated string. The first token is the URL and the second is a "$"-separated
 * resource list. Later tokens may set width ("w,"), height ("h,") or type ("cType,"), and unknown
 * tokens are ignored. For example, "u@a$b@w,100" gives url u, list [a, b], w 100 and h 280 by
 * default.
 */
package com.quaronix.gbb.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ParseUrl {
	private String url;
	private  ArrayList<String> resourceList=new ArrayList<String>();
	private int w;
	private int h;
	private String type;
	final String key_w="w,";
	final String key_h="h,";
	final String key_cType="cType,";
	/**
	 * Fewer than two "@" tokens make nextToken throw NoSuchElementException. A non-numeric w or h
	 * value throws NumberFormatException.
	 */
	public ParseUrl(String str){
		StringTokenizer strToken = new StringTokenizer(str, "@");
		setUrl(strToken.nextToken());
		setResourceList(strToken.nextToken());
		while (strToken.hasMoreElements()) {
			String s = (String) strToken.nextToken();			
				if(s.startsWith(key_w)){
					setW(Integer.parseInt(s.substring(key_w.length())));
				}else if(s.startsWith(key_h)){
					setH(Integer.parseInt(s.substring(key_h.length())));
				}else if(s.startsWith(key_cType)){
					this.setType(s.substring(key_cType.length()));
				}																	
		}
	}	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Appends to the existing list rather than replacing it, and drops empty pieces between
	 * consecutive "$".
	 */
	public void setResourceList(String str) {
		StringTokenizer strToken = new StringTokenizer(str, "$");
		while (strToken.hasMoreElements()) {
			String s = (String) strToken.nextToken();
			resourceList.add(s);
		}
	}
	public ArrayList<String> getResourceList() {
		return resourceList;
	}
	/**
	 * A 0 value counts as unset and is replaced and stored as 260; getH does the same with 280.
	 */
	public int getW() {
		if(w==0){
			w=260;
		}
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getH() {
			if(h==0){
				h=280;
			}
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	


}
