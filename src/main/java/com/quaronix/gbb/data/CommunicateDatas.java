/*
 * Builds protobuf requests for chat operations, wraps each in a command from the CommandCenter
 * singleton and dispatches it under request type 6001, 6002, 6003 or 6005. Replies come back
 * through updateObs, which decodes each one by its request type, updates local storage through the
 * DAO and sends a DataForUI to observers through notify. The object set as a command's appendix on
 * the way out is read back from the same command on return, so sender and handler must agree on
 * its type: HFSessionInfo for 6001 and HFUserInfoObj for 6002. requestList gains a key when a 6002
 * request is accepted and loses the key built from the reply's user object when that reply
 * arrives.
 */
package com.quaronix.gbb.data;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.dbutil.CommunicateDao;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ImVo;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.Command;
import com.quaronix.gbb.vo.serverjob.CommandIm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CommunicateDatas extends BaseDatas {

	/**
	 * Keys of 6002 page requests in flight, built as user ID followed by session type with no
	 * separator; for example, user 42 with type 2 gives "422". Being a set, it holds each key
	 * once.
	 */
	Set<String> requestList = new TreeSet<String>();
	/**
	 * Local store that updateObs uses to save sent messages, update resent ones, filter fetched
	 * ones and save the user list.
	 */
	CommunicateDao dao = new CommunicateDao();

	/**
	 * Asks the server to remove the messages exchanged with targetUserId, sending msgid 0 together
	 * with that target; the outcome arrives in updateObs under 6005.
	 */
	public void delAllMsg(long targetUserId , String activityName) {
		ImVo.CmdUserRemoveMsg.Builder cmd = ImVo.CmdUserRemoveMsg.newBuilder();
		cmd.setRequest(getRequest(6005));
		cmd.setMsgid(0);
		cmd.setTargetid(targetUserId);
		Command command = CommandCenter.getInstace(MyApplication.getInstance().getApplicationContext()).getCommand(
				6005, activityName, 0);
		command.setRequestData(cmd.build().toByteArray());
		CommandCenter.getInstace(MyApplication.getInstance().getApplicationContext()).dispatchCommand(
				6005, command);
	}

	/**
	 * Requests the users and groups related to the current user; under 6003 the reply is turned
	 * into a user list that is saved and handed to the UI.
	 */
	public void getGroupAndUsersInfo(String activityName, long userId) {
		ImVo.CmdGetUsersGroupsByCurrentUser.Builder cmd = ImVo.CmdGetUsersGroupsByCurrentUser.newBuilder();
		cmd.setRequest(getRequest(6003));
		CommandIm command = CommandCenter.getInstace(null).getCommandIm(
				6003, activityName, 6003);
		command.setRequestData(cmd.build().toByteArray());
		CommandCenter.getInstace(null).dispatchCommand(
				6003, command);
	}

	/**
	 * Requests one page of msg_num messages of a session, positioned by localMsgid. userInfo
	 * travels as the appendix so the 6002 handler can fill in names and receiver IDs. The return
	 * value is true whether or not the command was accepted.
	 */
	public boolean getDetailInformationSegment(String activityName,
			int sessionType, long targetId, HFUserInfoObj userInfo,
			long localMsgid, int msg_num) {
		ImVo.CmdGetSessionInfoByID4Segment.Builder cmd = ImVo.CmdGetSessionInfoByID4Segment
				.newBuilder();
		ImVo.SessionInfoRequest4Segment.Builder sessioninforequest = ImVo.SessionInfoRequest4Segment
				.newBuilder();
		// 当前登录的用户ID（聊天界面的用户ID）

		sessioninforequest.setCurrentUserID(UserInfo.getInstance(false)
				.userId);
		// 接收者的聊天类型（与usergroup的userID一一对应）
		sessioninforequest.setTargetType(sessionType);
		// 接收者的ID（与usergroup的ID一一对应）
		sessioninforequest.setTargetID(targetId);

		// 负值取反后以type=0请求，正值以type=1请求
		if (localMsgid < 0) {
			// For example, -150 is sent as 150 with type 0. A value of 0 matches neither branch,
			// so no type is set and 0 goes out as the message ID.
			localMsgid = -localMsgid;
			sessioninforequest.setType(0);
			Debug.output("6002取数据", "type=0" + "msgId=" + localMsgid);
		} else if (localMsgid > 0) {
			sessioninforequest.setType(1);
			Debug.output("6002取数据", "type=1" + "msgId=" + localMsgid);
		}
		sessioninforequest.setLocalMsgid(localMsgid);
		sessioninforequest.setMsgNum(msg_num);
		cmd.setClientSession4PageInfo(sessioninforequest);
		cmd.setRequest(getRequest(6002));
		CommandIm command = CommandCenter.getInstace(null).getCommandIm(
				6002, activityName,
				6002);
		// The 6002 handler casts this appendix back to HFUserInfoObj.
		command.appendix = userInfo;

		command.setRequestData(cmd.build().toByteArray());
		boolean isAdd = CommandCenter.getInstace(null).dispatchCommand(
				6002, command);
		// A key is recorded only when the command center accepted the request. The handler removes
		// the key built from userInfo.userID and userInfo.type, so the two keys match when
		// sessionType equals userInfo.type.
		if (isAdd == true) {
			requestList.add(userInfo.userID + "" + sessionType);
		}
		return true;
	}

	/**
	 * Builds no request bytes itself: the session info is carried as the appendix and the
	 * many-picture flag is set. The reply goes through the same 6001 handling as submitUserMsg.
	 */
	public void submitUserMsg1(HFSessionInfo sessionInfo, String activityName) {
		CommandIm command = CommandCenter.getInstace(null).getCommandIm(
				6001, activityName, 0);
		command.appendix = sessionInfo;
		command.setIsManyPicture(true);
		CommandCenter.getInstace(null).dispatchCommand(
				6001, command);
	}

	public void submitUserMsg(HFSessionInfo sessionInfo, String activityName) {

		ImVo.CmdUploadSessionInfoByCurrentUser.Builder cmd = ImVo.CmdUploadSessionInfoByCurrentUser
				.newBuilder();
		ImVo.UploadSessionInfo.Builder upsessionInfo = ImVo.UploadSessionInfo
				.newBuilder();
		upsessionInfo.setSenderID(sessionInfo.senderId);
		// receiverId is stored as a String and parsed here; a non-numeric value throws
		// NumberFormatException before anything is dispatched.
		upsessionInfo.setReceiverID(Integer.valueOf(sessionInfo.receiverId));
		upsessionInfo.setMsgContent(sessionInfo.msgContent);
		upsessionInfo.setMsgType(sessionInfo.msgType);
		upsessionInfo.setReceiverType(sessionInfo.receiverType);
		// If setting the file bytes throws, the error is only logged and the message is built
		// without them.
		try {
			upsessionInfo.setFilecontent(sessionInfo.contentbytes);
		} catch (Exception e) {

			Log.d("debugerror", "Communicate submitUserMsg 00000");
		}
		upsessionInfo.setPlayDuration(sessionInfo.play_duration);
		BaseVo.Request.Builder mRequest = getRequest(6001);

		cmd.setSenderUploadInfo(upsessionInfo);
		cmd.setRequest(mRequest);
		CommandIm command = CommandCenter.getInstace(null).getCommandIm(
				6001, activityName, 0);

		// Kept as the appendix so the 6001 handler can copy server-assigned fields back onto this
		// same object.
		command.appendix = sessionInfo;
		// An OutOfMemoryError during serialization is caught, and the command is still dispatched
		// below.
		try {
			command.setRequestData(cmd.build().toByteArray());
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
		}
		CommandCenter.getInstace(null).dispatchCommand(
				6001, command);
	}

	private void notifyUiNetError(DataForUI dataForUI) {
		dataForUI.reqState = false;
		dataForUI.message = MyApplication.getInstance().getResources()
				.getString(R.string.net_error);
		notify(dataForUI);
	}

	/**
	 * Marks the result failed and reports the exception text with "error" in front. The 6001 and
	 * 6005 handlers call this when handling a reply throws.
	 */
	private void notifyUiAnalyze(DataForUI dataForUI, String errorAnalyze) {
		dataForUI.reqState = false;
		dataForUI.message = "error" + errorAnalyze;
		notify(dataForUI);
	}

	@Override
	public void updateObs(BaseCommand aReturnCommand) {
		if (!(aReturnCommand instanceof CommandIm)) {
			return;
		}
		CommandIm command = (CommandIm) aReturnCommand;
		int state = aReturnCommand.getState();
		DataForUI dataForUI = new DataForUI();
		dataForUI.requestType = command.getRequestType();
		switch (command.getRequestType()) {
		case 6001: {

			try {
				HFSessionInfo sessionInfo = (HFSessionInfo) command.appendix;
				boolean isRsend = false;
				long msgId = sessionInfo.msgId;
				// A negative ID is what a failed send assigns below. On success, such a message is
				// updated in the DAO under its old ID, kept in msgId, instead of being saved as a
				// new row.
				if (sessionInfo.msgId < 0) {
					isRsend = true;
				}
				if (state == 2) {
					ImVo.CmdUploadSessionInfoByCurrentUser resp = ImVo.CmdUploadSessionInfoByCurrentUser
							.parseFrom(command.getResponseData());
					int stateCode = resp.getResponse().getStateCode();
					if (stateCode == 0) {
						// When stateCode is 0, the server's ID, URLs, time and sequence replace
						// the local values before the message is stored and isNowSend is cleared.
						sessionInfo.msgId = resp.getMsgID();
						sessionInfo.mediaUrl = resp.getMediaurl();
						sessionInfo.msgTime = resp.getMsgTime();
						sessionInfo.thimageUrl = resp.getThumbImageUrl();
						sessionInfo.imageUrl = resp.getImageUrl();
						sessionInfo.msgSeq = resp.getMsgCount();
						dataForUI.data = sessionInfo;
						dataForUI.requestType = command.getRequestType();
						// 重发到本地数据库
						if (isRsend) {
							dao.updateMsgDb(sessionInfo, msgId);
						} else {
							dao.saveMsg(sessionInfo);
						}
						sessionInfo.isNowSend = 0;
						dataForUI.data = sessionInfo;
						System.out.println("data:" + sessionInfo.toString());
						dataForUI.requestType = command.getRequestType();
						dataForUI.reqState = true;
						notify(dataForUI);
					} else {
						// A zero or positive ID is replaced by the negated current time; for
						// example, 5000 ms gives -5000, so a later retry of this object takes the
						// resend path. An ID that is already negative is kept. Nothing is written
						// to the DAO in this branch.
						if (msgId > 0 || msgId == 0) {
							sessionInfo.msgId = 0L
									- System.currentTimeMillis();
						}
						dataForUI.reqState = false;
						dataForUI.requestType = command.getRequestType();
						sessionInfo.isNowSend = 0;
						dataForUI.data = sessionInfo;
						notify(dataForUI);

					}

				} else {
					// Same renaming as above, but here the message is also saved locally under its
					// negative ID. An ID that is already negative is neither changed nor saved
					// again.
					if (msgId > 0 || msgId == 0) {
						sessionInfo.msgId = 0L - System.currentTimeMillis();
						dao.saveMsg(sessionInfo);
					}
					dataForUI.reqState = false;
					dataForUI.requestType = command.getRequestType();
					sessionInfo.isNowSend = 0;
					dataForUI.data = sessionInfo;
					notify(dataForUI);
				}

			} catch (Exception e) {
				notifyUiAnalyze(dataForUI, e.toString());
			}

			break;
		}
		case 6002: {
			HFUserInfoObj userInfoObj = (HFUserInfoObj) command.appendix;
			// The in-flight key is removed before the state is checked, so it is cleared after
			// both success and failure.
			requestList.remove(userInfoObj.userID + "" + userInfoObj.type);
			if (state == 2) {
				try {
					ImVo.CmdGetSessionInfoByID4Segment respr = ImVo.CmdGetSessionInfoByID4Segment
							.parseFrom(command.getResponseData());
					List<ImVo.SessionResponseObj> objList = respr
							.getSessionResponseObjListList();
					List<HFSessionInfo> tempInfos = new ArrayList<HFSessionInfo>();
					String sendName = userInfoObj.userName;
					// Each returned message becomes an HFSessionInfo. The sender name and receiver
					// type are taken from the requesting user object, not from the message.
					for (int i = 0; i < objList.size(); i++) {
						HFSessionInfo info = new HFSessionInfo();
						ImVo.SessionResponseObj msg = objList.get(i);
						info.msgId = msg.getMsgID();
						info.msgContent = msg.getMsgContent();
						info.mediaUrl = msg.getMediaurl();
						info.msgTime = msg.getMsgTime();
						info.receiverType = userInfoObj.type;
						info.senderId = msg.getUserID();
						info.sendName = sendName;
						info.imageUrl = msg.getImageUrl();
						info.thimageUrl = msg.getThumbImageUrl();
						info.msgSeq = msg.getMsgCount();
						info.play_duration = msg
								.getPlayDuration();
						// For TAG_TYPE_TWO the receiver is always the target. Otherwise it is
						// whichever side did not send: with current user 7 and target 9, a message
						// from 7 gets receiverId "9" and a message from 9 gets "7".
						if (info.receiverType == ConfigDatas.TAG_TYPE_TWO) {
							info.receiverId = userInfoObj.userID + "";
						} else {
							if (msg.getUserID() == UserInfo.getInstance(false)
									.userId) {
								info.receiverId = userInfoObj.userID + "";
							} else {
								info.receiverId = UserInfo.getInstance(false)
										.userId
										+ "";
							}
						}
						info.msgType = msg.getMsgType();
						// Both branches keep a message only when cheackSaveMsgForCToP returns
						// true; they differ only in what is logged.
						if (info.senderId == UserInfo.getInstance(false)
								.userId
								&& userInfoObj.isPollUp) {
							Debug.output("6002返回数据", "自己的msgid=" + info.msgId);
							if (dao.cheackSaveMsgForCToP(info)) {
								tempInfos.add(info);
							}
						} else {
							Debug.output("6002返回数据", info.sendName + "msgid="
									+ info.msgId + info.msgContent);
							if (dao.cheackSaveMsgForCToP(info)) {
								tempInfos.add(info);
							}
						}
					}
					dataForUI.message = respr.getResponse().getStateMessage();
					dataForUI.isPollDown = userInfoObj.isPollDown;
					// The kept messages are attached to the same HFUserInfoObj that was sent as
					// the appendix, and that object becomes the UI data.
					userInfoObj.appendixMsgs = tempInfos;
					dataForUI.reqState = true;
					dataForUI.data = userInfoObj;
					dataForUI.requestType = command.getRequestType();
				} catch (Exception e) {
					Log.d("网络返回", "数据解析发生异常"
							+ getClass().getName().toString());
					if (e != null && e.getMessage() != null) {
						Log.e("error", e.getMessage());// 不要打印堆栈
					}
				}
			} else {
				dataForUI.reqState = false;
				dataForUI.requestType = command.getRequestType();
			}
			// Observers are notified even when parsing threw; in that case reqState and data keep
			// whatever DataForUI held after construction.
			notify(dataForUI);
			break;
		}
		case 6003:
			// 群和用户保存
			if (state == 2) {
				try {
					ImVo.CmdGetUsersGroupsByCurrentUser resp = ImVo.CmdGetUsersGroupsByCurrentUser
							.parseFrom(command.getResponseData());
					List<ImVo.UserInfoObj> userinfos = resp.getUserinfolistList();
					List<HFUserInfoObj> userlist = new ArrayList<HFUserInfoObj>();
					Map<Long, HFUserInfoObj> userMaps = new LinkedHashMap<Long, HFUserInfoObj>(); // 记录当前登录者的相关用户信息
					// Each server entry is wrapped in HFUserInfoObj. The list, in server order, is
					// saved through the DAO and becomes the UI data.
					for (ImVo.UserInfoObj obj : userinfos) {
						HFUserInfoObj userInfo = new HFUserInfoObj(obj);
						userlist.add(userInfo);
						userMaps.put(Long.valueOf(userInfo.userID), userInfo);
					}
					dao.saveUserLastMsgList((userlist));
					dataForUI.requestType = command.getRequestType();
					dataForUI.data = userlist;
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

			}
			notify(dataForUI);
			break;
		case 6005: {
			try {

				if (state == 2) {
					ImVo.CmdUserRemoveMsg resp = ImVo.CmdUserRemoveMsg
							.parseFrom(command.getResponseData());
					// A stateCode of 0 counts as success; any other code passes the server's state
					// message on to the UI.
					if (resp.getResponse().getStateCode() == 0) {
						dataForUI.reqState = true;
						dataForUI.requestType = command.getRequestType();
						notify(dataForUI);
					} else {
						dataForUI.message = resp.getResponse()
								.getStateMessage();
						dataForUI.reqState = false;
						dataForUI.requestType = command.getRequestType();
						notify(dataForUI);
					}

				} else {
					dataForUI.reqState = false;
					dataForUI.requestType = command.getRequestType();
					notify(dataForUI);
				}

			} catch (Exception e) {
				notifyUiAnalyze(dataForUI, e.toString());
			}

			break;
		}
		}
	}

}
