/*
 * An abstract base for server jobs that do their work in doCommand and report progress to
 * Observers through a byte state. A subclass stores one of the integer command codes in
 * requestType and is built with a priority, shared config data, an activity name and an extra
 * command value. setState changes the state and notifies observers on every call until shutdown
 * sets DONE. After that, setState ignores all further updates. closeConnect is a static helper
 * that releases an output stream, an input stream and a connection, each of which may be null.
 */
package com.quaronix.gbb.vo.serverjob;

import android.util.Log;

import com.quaronix.gbb.data.ConfigDatas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Observable;

/**
 * 基本执行体
 */
public  abstract class BaseCommand extends Observable{

	public static final long MAX_TIMESTRAMP = 1000000000000L;
	public HttpURLConnection connect;
	public static final int PRIORITY_H = 5;
	public static final int PRIORITY_M = 6;
	public static final int PRIORITY_L = 7;
	/**
	 * Final and fixed at construction; the no-argument constructor sets 0, which is outside the 5
	 * to 7 range of PRIORITY_H through PRIORITY_L.
	 */
	public final int priority;

	/**
	 * Kept only by the no-argument constructor; the four-argument constructor replaces it with
	 * ConfigDatas.HOST.
	 */
	public String url = "http://203.0.113.10:8080";

//	作业类型	编号
//	登录		1001		
//	注册		1002		
//	上传头像		1005		
//	快速登录(混用)1001	

	public static final int LOGIN = 1001;
	public static final int REGIST = 1002;
	public static final int CMD_CMDCHANGEPASSWORD = 1003;
	public static final int CMD_CHANGEUSERINFO = 1004;	
	public static final int CMD_UPLOADPORTRAIT = 1005;
	public static final int CMD_CHECKVERSION = 1006;	
	public static final int CMD_GETIDENTIFYCODE = 1007;
	public static final int CMD_INFORTIONCOLLECTION = 1008;

	//发微薄		2001		
	//获取微薄	2002		
	//评论微薄		2003		
	//赞微薄		2004	
	//获取评论信息	2005
	//删除评论		2007		
	
	public static final int CMD_SENDWEIBO = 2001;
	public static final int CMD_GETWEIBO = 2002;
	public static final int CMD_FIRSTPAGECOMMENTWEIBO = 2003;
	public static final int CMD_FIRSTPAGEPRAISEWEIBO = 2004;
	public static final int CMD_FIRSTPAGEGETWEIBOCOMMENT = 2005;
	public static final int CMDFIRSTPAEGDELWEIBO = 2009;
	public static final int CMDFIRSTPAEGDELWEIBOCOMMENT = 2007;
	public static final int CMD_FOLLOW = 2008;
	
	
	//个人主页获取相片信息		3001	
	//个人主页获取微博信息		3002
	//个人主页获取个人信息		3003
	
	public static final int CMD_USRERHOMEPAGEGETPHOTOINFO = 3001;
	public static final int CMD_USERHOMEPAGEGETWEIBOINFO = 3002;
	public static final int CMD_USERHOMEPAGEGETPERSIONINFO = 3003;
	
	//参与选秀请求发送		4001	
	//参与选秀请求成功后获取参赛人信息	4003	
	//查看排行榜界面获取成员	4002	
	//活动反馈		4005
	//发现页面获取活动信息	获取发现页面活动界面的信息	4006
	//活动页面按时间显示信息		4007
	
	public static final int CMD_CHARTSSUBMITPHOTO = 4001;
	public static final int CMD_FINDGETCHARTS = 4002;
	public static final int CMD_CHARTSGETUSERPTOINFO = 4003;
	public static final int CMD_ACTIVITYSUMBIT = 4004;
	public static final int CMD_ACTIVITYRESPONSE = 4005;
	public static final int CMD_FINDGETACTIVITY = 4006;
	public static final int CMD_ACTIVITYGETDETAILINFO = 4007;
	public static final int CMD_CHARTSVOTE = 4008;
	
	
	//通过好友请求		5001		
	//发现页面，通过联系人添加朋友界面，批量添加	5002
	//发现页面获取同一地区好友请求	5003	
	//获取通一所大学的最新动态	5004	
	//发现页面获取同校生的信息	5005
	//发现页面的获取单个好友的信息	5006	

	public static final int CMD_FRIENDGET = 5001;
	public static final int CMD_ADDFRIENDBYCONTACT = 5002;
	public static final int CMD_NEARPERSON = 5003;
	public static final int CMD_SAMETIMEPERSON = 5004;
	public static final int CMD_FINDSCHOOLFRIEND = 5005;	
	public static final int CMD_GETFRIENDINFO = 5006;
	
	
	public static final int SUBMIT_USER_MSG = 6001;                     //向全部人或特定人群发送消息
	public static final int GET_DETAIL_INFOMATIONS = 6002;           
	public static final int GET_COMMUNICATE_USERS = 6003;               //获取当前人群的组别信息
	public static final int PUSH_MSG = 6004;                            //从服务端获取信息，来源其他用户
	public static final int REMOVE_ALL_USER_MSG = 6005;
	
	/**
	 * Holds one of the command codes above; it stays 0 until setRequestType is called, and nothing
	 * here checks the value.
	 */
	protected int requestType;


	public static final byte INIT = 0;
	public static final byte RUNNING = 1;
	public static final byte SUCCESS = 2;
	public static final byte ERROR = 3;
	public static final byte MESSAGE = 4;
	public static final byte DONE = 5;
	public static final byte NETERROR = 6;
	/**
	 * Starts at INIT; only setState and shutdown change it, and DONE is final.
	 */
	protected byte state = 0;
	public int expendCommand; 		//如果是有组织任务的话 有用
	public ConfigDatas configDatas;
	public String activityName;
	public  abstract void doCommand();

	/**
	 * Leaves priority at 0, keeps the default url, and leaves configDatas and activityName null.
	 */
	public BaseCommand(){
		priority = 0;
	}

	public BaseCommand(int priority,ConfigDatas configDatas,String activityName,int expendCommand){
		this.url = ConfigDatas.HOST;
		this.priority = priority;
		this.configDatas = configDatas;
		this.activityName = activityName;
		this.expendCommand = expendCommand;
	}

	public int getRequestType() {
		return requestType;
	}  


	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Sets DONE directly without setChanged or notifyObservers, so observers are never told about
	 * the shutdown itself.
	 */
	public final void shutdown(){
		state = DONE;
	}
	/**
	 * setChanged must come before notifyObservers, because Observable notifies only when the
	 * changed flag is set and then clears it. A repeated value still notifies. For example,
	 * RUNNING then SUCCESS gives two notifications; after shutdown, setState(ERROR) leaves state
	 * at DONE and notifies no one.
	 */
	public  void setState(byte state){
		if(this.state !=DONE){
			this.state = state;
			setChanged();
			notifyObservers();
			Log.d("imageDone", "notify_after");   
		}
	}
	public byte getState() {
		return state;
	}
	
	 /**
	  * Each resource is closed on its own, and IOExceptions are ignored, so a failing stream close
	  * does not stop the rest from being released.
	  */
	 public static void closeConnect(OutputStream os,InputStream is,HttpURLConnection conn){ 
		if (os != null) { 
			try{
				os.close();
			}catch (IOException e) {
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		if (conn != null) {
			// Disconnect runs last, after both streams are closed.
			conn.disconnect();
		}

	}
}
