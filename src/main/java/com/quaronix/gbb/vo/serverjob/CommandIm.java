/*
 * Sends one binary POST request for a queued command and keeps the raw reply bytes. doCommand runs
 * doCommandOnlyOne. When isManyPicture is set, it first calls submitUserMsg1 to build the request
 * body from the HFSessionInfo held in appendix; otherwise requestData must already have been set
 * through setRequestData. The outcome is reported only through setState: 2 after a 200 reply has
 * been read into responseData, 3 for a non-200 reply or an unexpected error, and 6 when the upload
 * body cannot be built, the network is unavailable or an IOException occurs.
 */
package com.quaronix.gbb.vo.serverjob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.NetworkUtil;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ImVo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CommandIm extends BaseCommand {

	/**
	 * doCommandOnlyOne casts this to HFSessionInfo when isManyPicture is true, so another type
	 * there throws ClassCastException before any request is sent.
	 */
	public Object appendix;
	/**
	 * Body written to the connection; if it is still null when the request runs, nothing is sent,
	 * no reply is read and the state is left unchanged.
	 */
	private byte[] requestData;
	/**
	 * Filled only by doResponse, and only after a 200 reply.
	 */
	private byte[] responseData;
	public String udid = "";
	public int tabType = 0;
	public boolean isManyPicture = false;
	public boolean isGroupCmd = false;
	/**
	 * 为图用于跟踪文件上传进度
	 */
	public UploadProgressObj obj = new UploadProgressObj();

	/**
	 * Progress counters that updateProgress hands to observers; no method in this class writes
	 * them, so callers fill totalNum, hasNum and percent before notifying.
	 */
	public class UploadProgressObj {
		public int totalNum;
		public int hasNum;
		public int percent;
	}

	/**
	 * Only requestType is set here; every other field keeps the value it gets from its declaration
	 * or from BaseCommand.
	 */
	public CommandIm() {
		this.requestType = 0;
	}

	public byte[] getRequestData() {
		return requestData;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public CommandIm(int requestType, ConfigDatas configDatas, String activityName,
			int expendCommand, Context context) {
		// Uses priority 6; the scheduler polls lower values first, so this command waits behind
		// any queued job with a smaller number.
		this(requestType, 6, configDatas, activityName,
				expendCommand, context);
	}

	public CommandIm(int requestType, int priority, ConfigDatas configDatas, String activityName,
			int expendCommand, Context context) {
		super(priority, configDatas, activityName, expendCommand);
		// Sent as the "cid" request header in doCommandOnlyOne and included in its log lines.
		this.requestType = requestType;
		this.activityName = activityName;
	}

	public void clearCache() {
		this.requestData = null;
		this.responseData = null;
		setAppendix(null);
	}

	/**
	 * 跟踪更新进度
	 */
	public void updateProgress() {
		setChanged();
		Log.d("imageDone", "updateing");
		// Every call passes the same obj instance, so observers always read the counters as they
		// are at that moment.
		notifyObservers(obj);
	}

	@Override
	public void doCommand() {
		this.doCommandOnlyOne();
	}

	static long times = 0;

	public void doCommandOnlyOne() {
		// The upload body is built only for multi-picture commands, and a failed build ends the
		// command with state 6 before the network check.
		if (isManyPicture && !submitUserMsg1((HFSessionInfo) appendix)) {
			this.setState((byte) 6);
			return;
		}
		// No connection is attempted when the network check fails; this gives state 6, the same
		// state as an IOException.
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			this.setState((byte) 6);
			return;
		}
		Log.d("url", url);
		InputStream dis = null;
		OutputStream dos = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			times = System.currentTimeMillis();
			Log.d("网络请求", requestType + "发起请求" + df.format(new Date()));
			URL url1 = new URL(url);
			// connect is the BaseCommand field, so the scheduler's shutdown can close this
			// connection from another thread while the request is running.
			connect = (HttpURLConnection) url1.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type", "binary/octet-stream");
			connect.setRequestProperty("cid", requestType + "");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			 // Both the connect and read timeouts are 5000 ms; when either expires the IOException
			 // handler sets state 6.
			 connect.setConnectTimeout(5000);
			 connect.setReadTimeout(5000);
			connect.connect();
			dos = connect.getOutputStream();
			if (requestData != null) {
				dos.write(requestData);
				// Reading the response code sends the written body and waits for the server's
				// reply.
				int respondeCode = connect.getResponseCode();
				if (respondeCode != HttpURLConnection.HTTP_OK) {
					Log.d("网络请求", "服务器响应代码为:" + respondeCode);
					Debug.outputForDialog(requestType + "respondeCode=" + respondeCode);
					this.setState((byte) 3);
					Log.d("网络请求", "服务器响应代码为:" + respondeCode);
				} else {
					Debug.outputForDialog(requestType + "respondeCode=" + respondeCode);
					// The whole body is read into responseData before the state becomes 2, so a
					// reader that sees state 2 also finds the data.
					dis = connect.getInputStream();
					doResponse(dis);
					this.setState((byte) 2);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			Debug.outputForDialog(requestType + "IOException=" + e.toString());
			this.setState((byte) 6);
			if (e != null) {
				Log.d("网络请求", "请求错误1为" + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.setState((byte) 3);
			if (e != null) {
				Log.d("网络请求", "请求错误2为" + e.getMessage());
			}
		} catch (Throwable e) {
			Debug.outputForDialog(requestType + "Throwable=" + e.toString());
			this.setState((byte) 3);
			if (e != null) {
				Log.d("网络请求", "请求错误3为" + e.getMessage());
			}
		} finally {
			// Only the two streams are closed here; the connection itself is not disconnected in
			// this method.
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}
	}

	public boolean submitUserMsg1(HFSessionInfo hfSessionInfo) {
		// Builds a CmdUploadSessionInfoByCurrentUser message from the session fields plus the
		// picture at localpath, then stores its serialized bytes as requestData.
		ImVo.CmdUploadSessionInfoByCurrentUser.Builder cmd = ImVo.CmdUploadSessionInfoByCurrentUser.newBuilder();
		ImVo.UploadSessionInfo.Builder upsessionInfo = ImVo.UploadSessionInfo.newBuilder();
		upsessionInfo.setSenderID(hfSessionInfo.senderId);
		upsessionInfo.setReceiverID(Integer.valueOf(hfSessionInfo.receiverId));
		upsessionInfo.setMsgContent(hfSessionInfo.msgContent);
		upsessionInfo.setMsgType(hfSessionInfo.msgType);
		upsessionInfo.setReceiverType(hfSessionInfo.receiverType);

		ByteArrayOutputStream baos = null;
		Bitmap bitmap=null;
		try {
			// If comp returns null, no compression runs and an empty ByteString is set as the file
			// content.
			bitmap = CommonUtils.comp(hfSessionInfo.localpath, 800f);
			baos = new ByteArrayOutputStream();
			if(bitmap!=null)bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			upsessionInfo.setFilecontent(ByteString.copyFrom(baos.toByteArray()));
		} catch (Exception e) {
			// A failure while loading or compressing the picture returns false, which
			// doCommandOnlyOne turns into state 6.
			return false;
		}catch(OutOfMemoryError ex){
			System.gc();
			return false;
		}
		 finally {
			try {
				if (baos != null) baos.close();
			} catch (Exception e) {
			}
			// The bitmap is recycled on every path; after this point only the copied bytes are
			// used.
			if(bitmap!=null){
				bitmap.recycle();
			}
		}
		upsessionInfo.setPlayDuration(hfSessionInfo.play_duration);
		// The request header comes from BaseDatas for command id 6001.
		BaseVo.Request.Builder mRequest = BaseDatas.getRequest(6001);
		cmd.setSenderUploadInfo(upsessionInfo);
		cmd.setRequest(mRequest);
		try{
		// An OutOfMemoryError during serialization returns false and leaves the previous
		// requestData unchanged.
		setRequestData(cmd.build().toByteArray());
		}catch(OutOfMemoryError ex){
			System.gc();
			return false;
		}
		return true;
	}

	/**
	 * Appends "\n" after every line and always closes the stream; if a read fails partway, the
	 * text read so far is returned.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Holds the whole reply in one array; any exception goes to the handlers in doCommandOnlyOne.
	 */
	private void doResponse(InputStream dis) throws Exception {
		responseData = CommonUtils.inputStreamToByte(dis);
	}

	public Object getAppendix() {
		return appendix;
	}

	public void setAppendix(Object appendix) {
		this.appendix = appendix;
	}

	public void setIsManyPicture(boolean isManyPicture) {
		this.isManyPicture = isManyPicture;
	}
}
