package com.quaronix.gbb.bean;

import com.quaronix.gbb.dbutil.UserDao;

import java.io.IOException;
import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long userId;  //user_id
	public String landUsername; //登录名
	public String landPassword; //登录密码
	public String userDescription="";  //用户描述信息：	用于替代用户昵称进行用户界面显示
	public int userType; //0:学生，1:老师,家长
	public int cerfType;  //1：学生证,2：教师证，根据userType决定
	public String nickName="";   //用户昵称
	public String realName="";   //用户真实姓名
	public String user_description="";   //用户描述、标签
	public String interest="";   //兴趣爱好
	public String portrait_url="";   //头像url
	public String portrait_local_url="";   //头像本地使用路径
	public String school=""; //学校 text
	public String schoolDepart=""; //学院 text
	public String mobileNo=""; //手机号 char
	public String email=""; //电邮 char
	public String homePlace=""; //故乡 text
	public String birthDate=""; //出生年月 date
	public String cerfNo=""; //学号或者教职工号 text
	public String pstnNo=""; //岗位或班级 text
	public int privonce_id; //省ID
	public String privonce; //省
	public int city_id; //城市ID
	public String city; //城市
	public int school_id; //学校ID
	public int schoolDepart_id; //学院ID
	public int sexuality;//0:男,1:女
	public String update_time = "";    //最小用户信息修改时间，用于本地数据更新
	
	public UserInfo(){
		
	}
	
	private static UserInfo hxqfUserInfo;
	
	/**
	 * Cached singleton; passing true reloads from UserDao. When the lookup fails or finds nothing,
	 * an empty UserInfo replaces the cache, so the result is never null.
	 */
	public static UserInfo getInstance(boolean isGrowUp){
		UserInfo user = null;
		if(hxqfUserInfo == null || isGrowUp){
			UserDao getter = new UserDao();
			try {
				user = getter.findByLandUsername();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(user != null){
				hxqfUserInfo = user;
			}else{
				hxqfUserInfo = new UserInfo();
				
			}
		}
		return hxqfUserInfo;
	}


	@Override
	public boolean equals(Object arg0) {
		if(arg0 instanceof UserInfo){
			// 根据userId判断是否同一个用户
			if(this.userId == ((UserInfo) arg0).userId){
				return true;
			}else{
				return false;
			}
			
		}else{
			// For any other type this falls back to identity comparison.
			return super.equals(arg0);
		}
	}
	
}
