/*
 * Wraps one feed message that is either posted directly or forwarded, holding a detail object for
 * the direct part and, for forwards, a second one for the forwarded original.
 */
package com.quaronix.gbb.bean;

import java.io.Serializable;

public class FirstPageMsgInfo implements Serializable{
	private static final long serialVersionUID = -3417279664909202512L;
	
	private int msg_type; 											// 消息类型 1--转发，0--直接发
	
	private FirstPageMsgInfoDetail msgInfoDirect;	// 直接发的消息
	
	private FirstPageMsgInfoDetail msgInfoForward;	// 转发的消息
	
	/** 
	* Creates a new FirstPageMsgInfo.
	*/
	public FirstPageMsgInfo(){
		// Leaves both detail objects null; callers must set them before use.
		super();
	}
	
	/** 
	* Creates a new FirstPageMsgInfo.
	* @param msgType 消息类型
	*/ 
	public FirstPageMsgInfo(int msgType){
		super();
		msg_type = msgType;
		
		msgInfoDirect = new FirstPageMsgInfoDetail();
		// Only type 1 gets a forward detail; with 0 or 2, for example, msgInfoForward stays null
		// and readers must check for that.
		if(msg_type == 1){
			msgInfoForward = new FirstPageMsgInfoDetail();
		}
	}
	
	/** 
	* msg_type: 转发或者直接发送的消息（0:直接发送 1:转发过来的, 2:可以转发）.
	*/
	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	/** 
	* msgInfoDirect: 直接发送的消息信息.
	*/
	public FirstPageMsgInfoDetail getMsgInfoDirect() {
		return msgInfoDirect;
	}

	public void setMsgInfoDirect(FirstPageMsgInfoDetail msgInfoDirect) {
		this.msgInfoDirect = msgInfoDirect;
	}

	/** 
	* msgInfoForward:转发过来的消息信息.
	*/
	public FirstPageMsgInfoDetail getMsgInfoForward() {
		return msgInfoForward;
	}

	public void setMsgInfoForward(FirstPageMsgInfoDetail msgInfoForward) {
		this.msgInfoForward = msgInfoForward;
	}
	
}
