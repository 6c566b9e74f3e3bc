package com.quaronix.gbb.bean;

import java.io.Serializable;

public class PersonInfo implements Serializable {

	public long userId=0;
	public String protraitUrl = "";
	public String nickName="";
	public String schoolDepartment="";
	public String releation="";
	
	/**
	 * Same 1, 2, 3 scheme as USER_TYPE, GROUP_TYPE and MIX_GROUP_TYPE in HFUserInfoObj.
	 */
	public int userType=1; //1 if person ,2 if it's group, 3 if it's more than conversation
	private static final long serialVersionUID = 3266728627701958068L;

}
