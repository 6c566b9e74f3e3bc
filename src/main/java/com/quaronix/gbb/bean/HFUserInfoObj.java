/*
 * Describes one conversation partner in a chat list, with the partner's identity, unread count and
 * a summary of the last message. It is built either from a server-side ImVo.UserInfoObj or from a
 * single HFSessionInfo; the two constructors fill different fields and tag the result with
 * different type codes.
 */
package com.quaronix.gbb.bean;

import android.text.TextUtils;

import com.quaronix.gbb.vo.ImVo;

import java.io.Serializable;
import java.util.List;

public class HFUserInfoObj implements Serializable {
	public static final int USER_TYPE = 1;
	public static final int GROUP_TYPE = 2;
	public static final int MIX_GROUP_TYPE = 3;
	
	
	public static final int PARENT_TYPE = 1;
	public static final int TEACHER_TYPE = 0;
	
	public static final int TYPE_PLACEHOLDER = 100;

	private static final long serialVersionUID = 1L;

	public long msgCount; //未读消息
	
	public long lastMsgID; //最后一条消息的ID
	
	public int type;
	
	public int userType;
	
	public long countCut;
	
	public int lastMsgType;
	
	public String userID;
	
	public String userName;
	
	public String protrait_url = "";
	
	public String lastMsgContent;
	
	public String lastMsgTime;
	
	public String school_department = ""; 
	
	public int sexType = 0; //0为女性,1为男性
	
	public int releation = 0; //0为未关注,1为已经关注
	
	public long msgseq;
	
	public boolean isPollDown = false; //是否是下拉
	
	public boolean isPollUp = false; //是否是上拉
	
	
	public List<HFSessionInfo> appendixMsgs;
	public HFUserInfoObj(){
		
	}
	
	public HFUserInfoObj(ImVo.UserInfoObj userObj){
		// The numeric user id becomes a String through concatenation, e.g. 42 becomes "42".
		userID = userObj.getTargetInfo().getUserId()+"";
		
		userName = userObj.getTargetInfo().getNickName();
		protrait_url = userObj.getTargetInfo().getProtraitUrl();
		school_department = userObj.getTargetInfo().getSchoolDepartment();
		// releation is parsed only when the text is non-empty, so an empty value keeps 0; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(userObj.getTargetInfo().getReleation())) {
			releation = Integer.valueOf(userObj.getTargetInfo().getReleation());
		}
		userType = HFUserInfoObj.TEACHER_TYPE;
		
		msgCount = userObj.getMsgCount();
		
		lastMsgContent = userObj.getLastMsgContent();
		lastMsgID = userObj.getLastMsgID();
		lastMsgTime = userObj.getLastMsgTime();
		lastMsgType = userObj.getLastMsgType();
		
		type = HFUserInfoObj.USER_TYPE;
	}

	public HFUserInfoObj(HFSessionInfo item){
		// The message's receiver becomes the partner; unread count, avatar and department keep
		// their defaults.
		userID = item.receiverId;
		userName = item.receiverName;
		userType = HFUserInfoObj.USER_TYPE;
		lastMsgContent = item.msgContent;		
		lastMsgID = item.msgId;
		lastMsgTime = item.msgTime;
		lastMsgType = item.msgType;
		type = HFUserInfoObj.MIX_GROUP_TYPE;
	}
}
