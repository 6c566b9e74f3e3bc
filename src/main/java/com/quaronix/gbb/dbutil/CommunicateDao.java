/*
 * Stores and reads chat data in two SQLite tables: table_communication_msg holds individual
 * messages, and table_communication_user holds one summary row per contact with that contact's
 * last message. Every method works on the static db handle inherited from BaseDao. This class
 * declares no constructor, so its implicit one opens nothing, and a BaseDao(Context) must already
 * have run for db to be set. Messages are saved as they arrive, updateMsgDb later rewrites a row's
 * id and media fields, and the msgseq readers return the newest, oldest or last gap-free sequence
 * number of a conversation. receiverType 1 matches messages in both directions between two ids,
 * while type 2 matches on receiverId alone.
 */
package com.quaronix.gbb.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicateDao extends BaseDao {
	/**
	 * Page size for getMsgByTargetID: each call returns at most this many rows, starting at
	 * startIndex.
	 */
	int offsetCount = 10;
	/** 上下文 **/
	Context context;

	/**
	 * 清楚所有聊天数据
	 */
	public synchronized void deleteAll() {
		// Clears both tables together, so no contact summary row is left pointing at a deleted
		// message.
		db.execSQL("DELETE FROM table_communication_user");
		db.execSQL("DELETE FROM table_communication_msg");
	}

	/**
	 * 
	 * 根据双方联系人ID 查询单聊消息
	 * 
	 * @param targetIDFirst
	 *            一方联系人ID
	 * @param targetIDTwo
	 *            另一方联系人ID
	 * @param startIndex
	 *            列表查询 起始index
	 * @return List 消息列表
	 */
	public List<HFSessionInfo> getMsgByTargetID(long targetIDFirst,
			long targetIDTwo, int startIndex) {

		Cursor cursor = null;
		List<HFSessionInfo> sessionInfoList = new ArrayList<HFSessionInfo>();
		try {

			// Matches receiverType 1 messages in either direction between the two ids, sorted
			// newest first by absolute msgId, then skips startIndex rows and takes offsetCount;
			// for startIndex 20 the SQL ends in limit 20,10.
			cursor = db
					.rawQuery(
							"SELECT msgId,senderId,receiverId,receiverType,msgContent,msgType,mediaUrl,msgTime,localpath,resId,thresid,msgseq,imageUrl,thimageUrl,localpathsmall,playDuration "
									+ "FROM table_communication_msg " + "WHERE "
									+ "((senderId="
									+ targetIDFirst
									+ " AND receiverId ='"
									+ targetIDTwo
									+ "') or (senderId="
									+ targetIDTwo
									+ " AND receiverId ='"
									+ targetIDFirst
									+ "')) AND receiverType=1 ORDER BY ABS(msgId) DESC"
									+ " limit " + startIndex + ","
									+ offsetCount, null);
			while (cursor.moveToNext()) {
				HFSessionInfo msgObj = new HFSessionInfo();
				msgObj.msgId = cursor.getLong(0);
				msgObj.senderId = cursor.getInt(1);
				msgObj.receiverId = cursor.getString(2);
				msgObj.receiverType = cursor.getInt(3);
				msgObj.msgContent = cursor.getString(4);
				msgObj.msgType = cursor.getInt(5);
				msgObj.mediaUrl = cursor.getString(6);
				msgObj.msgTime = cursor.getString(7);
				// A null localpath becomes an empty string so callers can use it without a null
				// check.
				if (cursor.getString(8) != null) {
					msgObj.localpath = cursor.getString(8);
				} else {
					msgObj.localpath = "";
				}
				msgObj.resId = cursor.getInt(9);
				msgObj.thresid = cursor.getInt(10);
				msgObj.msgSeq = cursor.getInt(11);
				msgObj.imageUrl = cursor.getString(12);
				msgObj.thimageUrl = cursor.getString(13);
				msgObj.localPathSmall = cursor.getString(14);
				msgObj.play_duration = cursor.getInt(15);
				// A row with msgId 0 is deleted from the table during the scan and is left out of
				// the result.
				if (msgObj.msgId == 0) {
					String whereClause = "msgId=? ";
					String[] whereArgs = { "0" };
					db.delete("table_communication_msg", whereClause, whereArgs);
					Log.d("sql", "sql 删除msgid=0的数据");
					
				} else {
					// Inserting at index 0 reverses the descending query order, so each page comes
					// back oldest first: ids 30, 29, 28 are returned as 28, 29, 30.
					sessionInfoList.add(0, msgObj);
				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return sessionInfoList;
	}

	/**
	 * 保存 消息到本地数据库
	 * 
	 * @param sessionInfoObj
	 *            消息对象
	 */

	public synchronized void saveMsg(HFSessionInfo sessionInfoObj) {
		long msgId = 0;
		if (sessionInfoObj.msgId != 0) {
			msgId = sessionInfoObj.msgId;
		}
		// With INSERT OR REPLACE, SQLite deletes any existing row that conflicts on a unique or
		// primary key before inserting, so saving the same message twice leaves one row holding
		// the newer values. Unlike the CToP variants, this one also writes localpathsmall.
		String sql = "INSERT OR REPLACE INTO "
				+ "table_communication_msg"
				+ " (msgId, senderId, msgContent, msgType,mediaUrl, msgTime,receiverId,receiverType,localpath,receiverName,resId,msgseq,thresid,imageUrl,thimageUrl,localpathsmall,playDuration)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { msgId, sessionInfoObj.senderId,
						sessionInfoObj.msgContent, sessionInfoObj.msgType,
						sessionInfoObj.mediaUrl, sessionInfoObj.msgTime,
						sessionInfoObj.receiverId, sessionInfoObj.receiverType,
						sessionInfoObj.localpath, sessionInfoObj.receiverName,
						sessionInfoObj.resId, sessionInfoObj.msgSeq,
						sessionInfoObj.thresid, sessionInfoObj.imageUrl,
						sessionInfoObj.thimageUrl, sessionInfoObj.localPathSmall,sessionInfoObj.play_duration });

	}
	// 将 msgId 为 msgIdHF 的消息更新为服务器返回的 msgId、时间、地址和本地路径
	public synchronized void updateMsgDb(HFSessionInfo sessionInfoObj,long msgIdHF){
		// The new id is stored as a positive number, so -42 becomes 42, in line with the
		// ABS(msgId) ordering in getMsgByTargetID; if no row has msgIdHF, nothing changes.
		long msgId=Math.abs(sessionInfoObj.msgId);
		String msgTime=sessionInfoObj.msgTime;
		String mediaUrl=sessionInfoObj.mediaUrl;
		String localpath=sessionInfoObj.localpath;
		int thresid=sessionInfoObj.thresid;
		long msgseq=sessionInfoObj.msgSeq;
		String imageUrl=sessionInfoObj.imageUrl;
		String thimageUrl=sessionInfoObj.thimageUrl;
		String localPathSmall=sessionInfoObj.localPathSmall;
		String sql="update table_communication_msg set msgId=?,msgTime=?,mediaUrl=?,localpath=?,thresid=?,msgseq=?,imageUrl=?,thimageUrl=?,localpathsmall=? where msgId=?";
		db.execSQL(sql, new Object[] { msgId, msgTime, mediaUrl, localpath, thresid, msgseq, imageUrl, thimageUrl, localPathSmall, msgIdHF });
	}
    
	
	
	/**
	 * 保存 消息到本地数据库，已存在时不覆盖
	 * 
	 * @param sessionInfoObj
	 *            消息对象
	 * @return true 保存成功，false 失败
	 */
	
	public synchronized boolean cheackSaveMsgForCToP(final HFSessionInfo sessionInfoObj) {
		long msgId = 0;
		boolean save=true;;
		if (sessionInfoObj.msgId != 0) {
			msgId = sessionInfoObj.msgId;
		}
		// Plain INSERT, so a row that conflicts on a unique key makes execSQL throw; the catch
		// turns that, or any other failure, into a false return after logging the id.
		// localpathsmall is not written here.
		String sql = "INSERT INTO "
				+ "table_communication_msg"
				+ " (msgId, senderId, msgContent, msgType,mediaUrl, msgTime,receiverId,receiverType,localpath,receiverName,resId,msgseq,thresid,imageUrl,thimageUrl,playDuration)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			db.execSQL(
					sql,
					new Object[] { msgId, sessionInfoObj.senderId,
							sessionInfoObj.msgContent, sessionInfoObj.msgType,
							sessionInfoObj.mediaUrl, sessionInfoObj.msgTime,
							sessionInfoObj.receiverId, sessionInfoObj.receiverType,
							sessionInfoObj.localpath, sessionInfoObj.receiverName,
							sessionInfoObj.resId, sessionInfoObj.msgSeq,
							sessionInfoObj.thresid, sessionInfoObj.imageUrl,
							sessionInfoObj.thimageUrl,sessionInfoObj.play_duration });
			
		} catch (Exception e) {
			save=false;
			Debug.output("sqlite", sessionInfoObj.msgId+"---"+e.toString());
		}
		return save;

	}
	
	/**
	 * 保存 消息到本地数据库
	 * 
	 * @param sessionInfoObj
	 *            消息对象
	 */
	
	public synchronized void saveMsgForCToP(HFSessionInfo sessionInfoObj) {
		long msgId = 0;
		if (sessionInfoObj.msgId != 0) {
			msgId = sessionInfoObj.msgId;
		}
		// Same columns as cheackSaveMsgForCToP but with OR REPLACE, so a conflicting row is
		// overwritten instead of failing.
		String sql = "INSERT OR REPLACE INTO "
				+ "table_communication_msg"
				+ " (msgId, senderId, msgContent, msgType,mediaUrl, msgTime,receiverId,receiverType,localpath,receiverName,resId,msgseq,thresid,imageUrl,thimageUrl,playDuration)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { msgId, sessionInfoObj.senderId,
						sessionInfoObj.msgContent, sessionInfoObj.msgType,
						sessionInfoObj.mediaUrl, sessionInfoObj.msgTime,
						sessionInfoObj.receiverId, sessionInfoObj.receiverType,
						sessionInfoObj.localpath, sessionInfoObj.receiverName,
						sessionInfoObj.resId, sessionInfoObj.msgSeq,
						sessionInfoObj.thresid, sessionInfoObj.imageUrl,
						sessionInfoObj.thimageUrl,sessionInfoObj.play_duration });

	}
	
	/**
	 * Returns a two-entry map, key 0L for msgId and key 1L for msgseq, taken from the last row of
	 * a run of sequence numbers that starts at the first row and rises by one per row. Only
	 * targettype 1 is queried; any other type returns the zero map.
	 */
	public HashMap<Long, Long> getMaxmsgseqByTargetIdSpace (Long targetIDFirst,
			Long targetIDTwo, int targettype) {
		Cursor cursor = null;
		String sql = null;
		List<HashMap<Long,Long>> list=new ArrayList<HashMap<Long,Long>>();
		try {
			if(targettype == 1){
				// Rows come back in ascending msgId order, and each becomes a small map with the
				// same 0L/1L keys as the result.
				sql = "SELECT msgId,msgseq FROM table_communication_msg WHERE (senderId='"
								+ targetIDFirst
								+ "' AND receiverId ='"
								+ targetIDTwo
								+ "') or (senderId='"
								+ targetIDTwo
								+ "' AND receiverId ='"
								+ targetIDFirst
								+ "') AND receiverType ="
								+ targettype
								+" ORDER BY msgId ASC";
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				long myId=cursor.getLong(0);
				long mySeq=cursor.getLong(1);
				HashMap<Long, Long> mHashMap=new HashMap<Long, Long>();
				mHashMap.put(0L, myId);
				mHashMap.put(1L, mySeq);
				list.add(mHashMap);
			}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// 找到 msgseq 连续递增的最后一条记录
		int j=0;
		// Worked example: msgseq values 5, 6, 7, 9 start tempSeq at 5; 6 and 7 pass, then 9 is
		// larger than 8, so j becomes 2 and the row with seq 7 is returned. tempSeq grows by one
		// for each passing row, so a repeated or smaller seq still passes. If no gap is found, j
		// ends at the last index; with one row the loop never runs and j stays 0.
		long tempSeq=0;
		if(list.size()!=0){
			tempSeq=list.get(0).get(1L);
		}
		for(int i=1;i<list.size();i++){
			j=i;
			if(list.get(i).get(1L)>(tempSeq+1)){
				j=j-1;
				break;
			}else{
				tempSeq+=1;
			}
		}
		
		HashMap<Long, Long> mHashMap=new HashMap<Long, Long>();
		// Each non-empty branch returns list.get(j); an empty list returns msgId 0 and msgseq 0.
		if(list.size()>0){
			if(j==0){
			mHashMap=list.get(j);
			
			}else if(j>=0&&j!=list.size()){
				mHashMap=list.get(j);
			}else{
				mHashMap=list.get(j);
			}
		}else{
			mHashMap.put(0L, 0L);
			mHashMap.put(1L, 0L);	
		}
        
		return mHashMap;
	}
	
	/**
	 * Returns key 0L for the max msgId, 1L for msgseq and 2L for the row count. In SQLite, a bare
	 * column next to MAX takes its value from the row that holds the maximum, so msgseq belongs to
	 * the newest message. Types other than 1 and 2 run no query and return all zeros.
	 */
	public HashMap<Long, Long> getMaxmsgseqByTargetId(Long targetIDFirst,
			Long targetIDTwo, int targettype) {
		Cursor cursor = null;
		String sql = null;
		long msgid=0;
		long msgseq=0;
		long msgCount=0;
		HashMap<Long, Long> mHashMap=new HashMap<Long, Long>();
		try {
			if (targettype == 2) {
				sql = "SELECT MAX(msgId),msgseq ,count(msgId) FROM table_communication_msg WHERE receiverId="
						+ targetIDFirst
						+ " AND receiverType="
						+ targettype
						+ "";
				cursor = db.rawQuery(sql, null);
			}else if(targettype == 1){
				sql = "SELECT MAX(msgId),msgseq ,count(msgId)FROM table_communication_msg WHERE (senderId='"
								+ targetIDFirst
								+ "' AND receiverId ='"
								+ targetIDTwo
								+ "') or (senderId='"
								+ targetIDTwo
								+ "' AND receiverId ='"
								+ targetIDFirst
								+ "') AND receiverType ="
								+ targettype;
			cursor = db.rawQuery(sql, null);
			
			}
			// The aggregate query yields a single row, so this loop reads it once.
			while (cursor != null && cursor.moveToNext()) {
				msgid=cursor.getLong(0);
				msgseq=cursor.getLong(1);
				msgCount=cursor.getLong(2);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mHashMap.put(0L, msgid);
		mHashMap.put(1L, msgseq);
		mHashMap.put(2L, msgCount);
		return mHashMap;
	}
	
	/**
	 * Works like getMaxmsgseqByTargetId but uses MIN with a msgId>0 filter, so non-positive ids
	 * are never picked as the oldest. Its keys are Integer 0, 1 and 2 rather than Long, so callers
	 * must look them up with int keys.
	 */
	public HashMap<Integer, Long> getMinmsgseqByTargetId(long targetIDFirst,
			long targetIDTwo, int targettype) {
		Cursor cursor = null;
		String sql = null;
		long msgid=0;
		long msgseq=0;
		long msgCount=0;
		HashMap<Integer, Long> mHashMap=new HashMap<Integer, Long>();
		try {
			if (targettype == 2) {
				sql = "SELECT MIN(msgId),msgseq ,count(msgId) FROM table_communication_msg WHERE receiverId="
						+ targetIDFirst
						+ " AND receiverType="
						+ targettype
						+ " AND msgId>0";
				cursor = db.rawQuery(sql, null);
			}else if(targettype == 1){
				sql = "SELECT MIN(msgId),msgseq ,count(msgId)FROM table_communication_msg WHERE (senderId='"
								+ targetIDFirst
								+ "' AND receiverId ='"
								+ targetIDTwo
								+ "') or (senderId='"
								+ targetIDTwo
								+ "' AND receiverId ='"
								+ targetIDFirst
								+ "') AND receiverType ="
								+ targettype
						+ " AND msgId>0";
			cursor = db.rawQuery(sql, null);
			
			}
			while (cursor != null && cursor.moveToNext()) {
				msgid=cursor.getLong(0);
				msgseq=cursor.getLong(1);
				msgCount=cursor.getInt(2);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mHashMap.put(0, msgid);
		mHashMap.put(1, msgseq);
		mHashMap.put(2, msgCount);
		return mHashMap;
	}
	/**
	 * 获取与对方最新一条消息的 msgseq
	 * 
	 * @param localUserID
	 *            对方ID
	 * @param targetType
	 *            消息类型
	 * @return 最新一条消息的 msgseq，没有时为 0
	 */
	public long getLocalUserMsgCount(long localUserID, int targetType) {
		long count = 0;
		Cursor cursor = null;
		
		try {	
				String sql = "";
				// Reads the msgseq of the row with the highest msgId, not a count. Type 2 matches
				// receiverId only, and type 1 matches either direction between localUserID and the
				// logged-in user taken from UserInfo.
				if (targetType == 2) {
					sql = "SELECT msgseq,msgId FROM table_communication_msg WHERE receiverId='"
							+ localUserID
							+ "' AND receiverType="
							+ targetType
							+ " ORDER BY msgId DESC limit 1";
					cursor = db.rawQuery(sql, null);
				}else if(targetType == 1){
					sql = "SELECT msgseq,msgId FROM table_communication_msg WHERE (senderId="
									+ localUserID
									+ " AND receiverId ='"
									+ UserInfo.getInstance(false).userId
									+ "') OR (senderId="
									+ UserInfo.getInstance(false).userId
									+ " AND receiverId ='"
									+ localUserID
									+ "') AND receiverType ="
									+ targetType
									+" ORDER BY msgId DESC limit 1";
				cursor = db.rawQuery(sql, null);
				
				}
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getLong(0);
					long maxmsgid=cursor.getLong(1);
					Log.d("maxmsgid=", maxmsgid+"");
				}

		} catch (Exception e) {
			Log.d("SQL","exception="+e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 获取消息列表
	 * 
	 * @return 消息列表
	 */
	public List<HFUserInfoObj> getUserList(boolean isNeedMsg) {
		Cursor cursor = null;
		List<HFUserInfoObj> userInfoObjList = new ArrayList<HFUserInfoObj>();
		String sql = "SELECT userId,userName,userType,msgCount,lastMsgContent,lastMsgId,lastMsgTime,lastMsgType,type,msgseq,portrait_url,school_department,relation FROM table_communication_user" ;
		String si = "" ;
		// With isNeedMsg, the SQL also drops contacts without a last message and the logged-in
		// user's own row; in every case rows are ordered by type, highest first.
		if(isNeedMsg){
			si = " where lastMsgId <> 0 and userId <> "+UserInfo.getInstance(false).userId;
		}
		sql += si+" ORDER BY type DESC" ;
		
		
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				HFUserInfoObj userInfoObj = new HFUserInfoObj();
				userInfoObj.userID = cursor.getInt(0) + "";
				userInfoObj.userName = cursor.getString(1);
				userInfoObj.userType = cursor.getInt(2);
				userInfoObj.msgCount = cursor.getInt(3);
				userInfoObj.lastMsgContent = cursor.getString(4);
				userInfoObj.lastMsgID = cursor.getInt(5);
				userInfoObj.lastMsgTime = cursor.getString(6);
				userInfoObj.lastMsgType = cursor.getInt(7);
				userInfoObj.type = cursor.getInt(8);
				userInfoObj.msgseq = cursor.getInt(9);
				userInfoObj.protrait_url = cursor.getString(10);
				userInfoObj.school_department = cursor.getString(11);
				userInfoObj.releation = cursor.getInt(12);
				// Rows with lastMsgID 0 are dropped here as well, so contacts with no last message
				// never appear, even without isNeedMsg.
				if (userInfoObj.lastMsgID != 0) {
					userInfoObjList.add(userInfoObj);
				}

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userInfoObjList;
	}

	/**
	 * 保存 登录用户消息列表至本地数据库
	 * 
	 * @param userList
	 *            消息列表对象
	 */
	public synchronized void saveUserLastMsgList(List<HFUserInfoObj> userList) {

		// Each entry goes through saveUserLastMsg in list order with no enclosing transaction, so
		// a failure part way through leaves the earlier entries saved.
		for (int i = 0; i < userList.size(); i++) {
			HFUserInfoObj userInfoObj = userList.get(i);
			saveUserLastMsg(userInfoObj);
		}

	}

	public void saveUserLastMsg(HFUserInfoObj userInfoObj) {
		// Skips only entries that are both type 2 and without a last message; for example, type 2
		// with lastMsgID 0 is ignored, while type 1 with lastMsgID 0 is saved.
		if ((userInfoObj.lastMsgID != 0
				|| userInfoObj.type != 2)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("lastMsgContent", userInfoObj.lastMsgContent);
			contentValues.put("lastMsgId", userInfoObj.lastMsgID);
			contentValues.put("lastMsgTime", userInfoObj.lastMsgTime);
			contentValues.put("lastMsgType", userInfoObj.lastMsgType);
			contentValues.put("type", userInfoObj.type);
			contentValues.put("userName", userInfoObj.userName);
			contentValues.put("userType", userInfoObj.userType);
			contentValues.put("portrait_url", userInfoObj.protrait_url);
			contentValues.put("school_department",
					userInfoObj.school_department);
			contentValues.put("relation", userInfoObj.releation);
			contentValues.put("msgCount", userInfoObj.msgCount);

			// Updates first and inserts only when no row has this userId, so each contact keeps a
			// single summary row. The insert adds userId parsed with Long.valueOf, which throws on
			// a non-numeric id.
			int result = db.update("table_communication_user", contentValues,
					"userId=?", new String[] { userInfoObj.userID });

			if (result == 0) {
				contentValues.put("userId", Long.valueOf(userInfoObj.userID));

				db.insert("table_communication_user", null, contentValues);

			}
		}

	}

	/**
	 * 根据 对方联系人ID 清楚相关消息
	 * 
	 * @param targetID
	 *            对方联系人ID
	 * @param targetType
	 *            消息类型
	 * @return 始终返回 true
	 */

	public boolean removeMsgByMsgIdAndType(long targetID, int targetType) {
		// Deletes messages of the given type in both directions between the logged-in user and
		// targetID, then deletes that contact's summary row.
		int id = db.delete("table_communication_msg",
				"( senderId=? AND receiverId=? AND receiverType=? ) OR ( senderId=? AND receiverId=? AND receiverType=? )",
				new String[] { UserInfo.getInstance(false).userId+"", targetID+"", targetType+"", targetID+"", UserInfo.getInstance(false).userId+"", targetType+"" });
		Debug.output("sqldel", "删除多少"+id);
		db.delete("table_communication_user"," userId=? ",
				new String[] { targetID+""});
		Debug.output("sqldel", "删除多少"+"user"+id);
		return true;
	}
}
