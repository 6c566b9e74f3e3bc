/*
 * Represents one chat message with its sender, receiver, content, media references and send and
 * read state, using the int constants as codes for msgType and receiverType. Copy builds a new
 * instance from selected fields of an existing one.
 */
package com.quaronix.gbb.bean;

import com.google.protobuf.ByteString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 会话消息.
 *		 msgType 0:文本 ,1:图片 ,2:语音 <br/> 
 */
public class HFSessionInfo implements Serializable{
	
	private static final long serialVersionUID = -3871167927289453193L;
	public static final int MSG_AUDIO_TYPE = 2;
	public static final int MSG_PICTURE_TYPE = 1;
	public static final int MSG_TEXT_TYPE = 0;
	public static final int MSG_JYSC_TYPE = 10;
	public static final int MSG_JYSC_TYPE_SELF = 11;
	public static final int MSG_COMEDOOR_TYPE = 21;
	public static final int MSG_OUTDOOR_TYPE = 22;
	
	/**
	 * Codes stored in receiverType; receiverId is a String here while senderId is a long, so the
	 * two are not directly comparable.
	 */
	public static final int RECEIVER_USER_TYPE = 1;
	public static final int RECEIVER_GROUP_TYPE = 2;
	public static final int RECEIVER_SEVERAL_TYPE = 3;
	
	public ByteString contentbytes;   //消息内容
	public String mediaUrl;
	public String receiverId; 		//接收者
	public String receiverName; 		//接收者名称
	public String localpath="";  //本地存放路径
	public long msgId;			//消息ID
	
	public String localPathSmall="";
	public String imageUrl="";  //服务器地址
	public String sendName;		//发送者名称
	
	public long senderId;   	//发送者
	public long msgSeq=0;  		//消息标识
	public int msgType;  		//消息类型
	public int receiverType;   // 接收者类型
	public String thimageUrl="";  //服务器地址
	public long resId;		//消息资源标识
	public int thresid=0;		//消息资源标识
	public int localMsgCount;
	public int isReaded; 		//是否已经阅读
	public int play_duration; 	//语音长度
	public int isNowSend=0;        //1:正在发送 0：发送成功
	
	public String msgContent="";  //存放消息内容
	public String msgTime="";  //消息时间
	public String jyscContent="";
	
	public List<Integer> receiver_userlist = new ArrayList<Integer>();   //群发接收人
	public List<Integer> receiver_grouplist = new ArrayList<Integer>();   //群发组
	
	/**
	 * Copies only the fields assigned below; the rest, such as contentbytes, imageUrl, thimageUrl,
	 * msgSeq, play_duration and jyscContent, take their defaults, and both receiver lists are new
	 * empty lists. A null source throws NullPointerException.
	 */
	public static HFSessionInfo Copy(HFSessionInfo sourceInfo){
		HFSessionInfo sessionInfo = new HFSessionInfo();
		sessionInfo.msgId = sourceInfo.msgId;
		sessionInfo.senderId = sourceInfo.senderId;
		sessionInfo.msgContent = sourceInfo.msgContent;
		sessionInfo.msgType = sourceInfo.msgType;
		sessionInfo.mediaUrl = sourceInfo.mediaUrl;
		sessionInfo.msgTime = sourceInfo.msgTime;
		sessionInfo.receiverId = sourceInfo.receiverId;
		sessionInfo.receiverType = sourceInfo.receiverType;
		sessionInfo.isReaded = sourceInfo.isReaded;
		sessionInfo.localpath = sourceInfo.localpath;
		sessionInfo.sendName = sourceInfo.sendName;
		sessionInfo.receiverName = sourceInfo.receiverName;
		sessionInfo.isNowSend = sourceInfo.isNowSend;
		sessionInfo.resId = sourceInfo.resId;
		return sessionInfo;
	}
}
