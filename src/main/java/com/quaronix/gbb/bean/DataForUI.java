/*
 * Carries the outcome of a network request to the UI: reqState tells success or failure, and data
 * or message holds the payload or the error text accordingly; getDataForUi builds one in a single
 * call.
 */
package com.quaronix.gbb.bean;

import java.io.Serializable;

public class DataForUI implements Serializable{

	private static final long serialVersionUID = -1010795458283277168L;
	public int requestType; // 请求类型 
	
	public boolean reqState=true; // 请求网络返回结果：true,成功;false:失败
	public boolean isPollDown; //是否是向下拉刷新,适用于pull-2-refresh
	
	public String message;  // 如果reqState为false,该字段为异常信息
	public Object data;  // 如果reqState为true,该字段为网络数据的返回结果
	public int type;
	public String activityName="";
	public long expendCommand;  // 扩展命令
	
	/*
	 *  网络数据传输到界面的数据对象
	 *  requestState: 请求网络结果
	 *  requestType: 请求类型
	 *  message: 非null表示请求失败
	 *  object: 若成功，返回的数据
	 */
	 
	public static DataForUI getDataForUi(int requestType, boolean requestState, int netState,
			String message, Object object, int expendCommand, String activityName){
		// The factory does not set type or isPollDown, so they stay at 0 and false; expendCommand
		// widens the int argument to long.
		DataForUI vData = new DataForUI();
		
		vData.reqState = requestState;
		vData.requestType = requestType;
		
		vData.message = message;
		vData.data = object;
		vData.expendCommand = expendCommand;
		vData.activityName = activityName;
		
		return vData;
	}
}
