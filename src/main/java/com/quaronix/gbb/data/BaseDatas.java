/*
 * Base class for data handlers that observe command objects. update accepts notifications only
 * from Command, FindCommand or CommandIm and passes each to the subclass's updateObs. Subclasses
 * publish a result with notify, or report a failure with UpdateError, by posting to a Handler. The
 * handler marks the CommandCenter singleton changed and broadcasts either the result or a
 * DataForUI whose reqState is false. Helper methods fill request and user-info builders from
 * UserInfo and ConfigDatas.
 */
package com.quaronix.gbb.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.interfaces.ErrorTask;
import com.quaronix.gbb.interfaces.UpdateProgress;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.Command;
import com.quaronix.gbb.vo.serverjob.CommandIm;
import com.quaronix.gbb.vo.serverjob.FindCommand;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseDatas implements Observer, UpdateProgress

{
	public int userId = 0;
	public long testTimestamp = 0;
	/**
	 * Static, so one task is shared by every subclass instance and is replaced by each
	 * setErrorTask call.
	 */
	public static ErrorTask errorTask = null;

	public static void setErrorTask(ErrorTask aTask)
	{
		errorTask = aTask;
	}

	@Override
	public void updateProgress(Object obj)
	{

	}

	public void setContext(CommandCenter context)
	{
	}

	/**
	 * Receives each command that finished and notified this observer; subclasses decide how to
	 * read its result.
	 */
	public abstract void updateObs(BaseCommand resout);

	public BaseVo.Location.Builder getLocation()
	{
		BaseVo.Location.Builder location = BaseVo.Location.newBuilder();

		return location;
	}

	/**
	 * Unlike getUserInfo, this leaves out birthday and the land credentials. It sets the school
	 * and department names only when TextUtils.isEmpty is false, meaning they are neither null nor
	 * "".
	 */
	public BaseVo.UserInfo.Builder getUserInfoFix(UserInfo mUserInfo)
	{
		BaseVo.UserInfo.Builder userInfo = BaseVo.UserInfo.newBuilder();
		userInfo.setNickName(mUserInfo.nickName);
		userInfo.setRealName(mUserInfo.realName);
		userInfo.setSexuality(mUserInfo.sexuality);
		userInfo.setSchoolId(mUserInfo.school_id);
		userInfo.setSchoolDepartmentId(mUserInfo.schoolDepart_id);
		if (!TextUtils.isEmpty(mUserInfo.school))
			userInfo.setSchool(mUserInfo.school);
		if (!TextUtils.isEmpty(mUserInfo.schoolDepart))
			userInfo.setSchoolDepartment(mUserInfo.schoolDepart);
		userInfo.setCityId(mUserInfo.city_id);
		userInfo.setCity(mUserInfo.city);
		userInfo.setRealName(mUserInfo.realName);
		userInfo.setProvinceId(mUserInfo.privonce_id);
		userInfo.setProvince(mUserInfo.privonce);
		return userInfo;

	}

	/**
	 * Copies every field unconditionally, including birthDate and the land username and password.
	 */
	public BaseVo.UserInfo.Builder getUserInfo(UserInfo mUserInfo)
	{
		BaseVo.UserInfo.Builder userInfo = BaseVo.UserInfo.newBuilder();
		userInfo.setNickName(mUserInfo.nickName);
		userInfo.setBirthday(mUserInfo.birthDate);
		userInfo.setSexuality(mUserInfo.sexuality);
		userInfo.setSchoolId(mUserInfo.school_id);
		userInfo.setSchoolDepartmentId(mUserInfo.schoolDepart_id);
		userInfo.setSchool(mUserInfo.school);
		userInfo.setSchoolDepartment(mUserInfo.schoolDepart);
		userInfo.setCityId(mUserInfo.city_id);
		userInfo.setCity(mUserInfo.city);
		userInfo.setRealName(mUserInfo.realName);
		userInfo.setProvinceId(mUserInfo.privonce_id);
		userInfo.setProvince(mUserInfo.privonce);
		userInfo.setLandPassword(mUserInfo.landPassword);
		userInfo.setLandUserName(mUserInfo.landUsername);

		return userInfo;

	}

	/**
	 * 获取BaseRequest，添加通用name value
	 * 
	 * @param commanId
	 */
	public static BaseVo.Request.Builder getRequest(int commanId)
	{
		BaseVo.Request.Builder request = BaseVo.Request.newBuilder();

		// The user id comes from UserInfo.getInstance(false); the screen size, platform, udid and
		// version come from ConfigDatas statics, which must be filled before requests are built.
		request.setUserId(UserInfo.getInstance(false).userId);

		request.setWidth(ConfigDatas.KEY_INT_SCREENWIDTH);
		request.setHeight(ConfigDatas.KEY_INT_SCREENHEIGHT);
		request.setPlatform(ConfigDatas.PLATFORM);
		request.setUdid(ConfigDatas.KEY_UDID);
		request.setVersion(ConfigDatas.VERSIONNAME);

		return request;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Any other observable is ignored, so updateObs never sees an unrelated notifier.
		if (observable instanceof Command)
		{
			Command resout = (Command) observable;
			updateObs(resout);
		}
		else if (observable instanceof FindCommand)
		{
			FindCommand resout = (FindCommand) observable;
			updateObs(resout);
		}
		else if (observable instanceof CommandIm)
		{
			CommandIm resout = (CommandIm) observable;
			updateObs(resout);
		}
	}

	public void notify(Object aNotifyObject)
	{
		Debug.output("线程跟踪",
				"BaseDatas notify线程id＝" + Thread.currentThread().getId());
		{
			// Message.obtain takes a pooled message; what=1 tells handleMessage that obj carries a
			// result to broadcast.
			Message  msg= Message.obtain();
			msg.what=1;
			msg.obj=aNotifyObject;
			handler.sendMessage(msg);
		}

	}

	public void UpdateError()
	{
		Message m=null;
		try
		{
			// Set before posting, so observers that handle the failure broadcast already see
			// OFFLINE as true.
			ConfigDatas.OFFLINE = true;
			m= Message.obtain();
			m.what=2;
			handler.sendMessage(m);
		}
		catch (Exception e)
		{
			Log.e("logout", e.getMessage(), e);
		}
	}

	/**
	 * This Handler is built without a Looper argument, so it binds to the Looper of the thread
	 * that constructs the BaseDatas and fails if that thread has none. handleMessage then runs on
	 * that thread whichever thread called notify.
	 */
	@SuppressLint("HandlerLeak")	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Debug.output("线程跟踪",
					"BaseDatas handler内线程id＝" + Thread.currentThread().getId());
			if(msg.what==1){
				// getInstace(null) returns the existing singleton but throws
				// IllegalArgumentException if none exists yet. setChanged must come first because
				// Observable notifies only when the changed flag is set.
				CommandCenter.getInstace(null).setChanged();
				CommandCenter.getInstace(null).notifyObservers(
						msg.obj);
			}else{
				// Any what other than 1 lands here; observers receive a fresh DataForUI with
				// reqState false instead of a result.
				DataForUI dataForUi = new DataForUI();
				dataForUi.reqState = false;
				CommandCenter.getInstace(null).setChanged();
				CommandCenter.getInstace(null).notifyObservers(dataForUi);
			}
		}
	};
}
