/*
 * Builds protobuf request bodies and sends them as HTTP POSTs to the command's url, with a cid
 * header equal to requestType, and reports the outcome through setState. doCommand picks the path.
 * For types 4001, 4004 and 4005 it takes builders from appendix, attaches compressed image bytes
 * and posts each one through doCommandGroup, which returns the raw reply. Every other type posts
 * the preset requestData through doCommandOnlyOne, which stores the reply in responseData. State 2
 * marks success; 3 marks a rejected reply or a failure; 6 marks no network, or an I/O error in
 * doCommandOnlyOne.
 */
package com.quaronix.gbb.vo.serverjob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.NetworkUtil;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FirstPageVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FindCommand extends BaseCommand {

	/**
	 * Wall-clock millis at the start of the latest send; it is static, so every instance
	 * overwrites the same value.
	 */
	static long times = 0;

	private byte[] requestData;
	private byte[] responseData;
	public String udid = "";
	public int tabType = 0;

	/**
	 * Payload for the multi-part types. doCommand casts it to an ArrayList of CmdChartsSubmitPhoto
	 * builders for 4001, a CmdActivitySubmit builder for 4004 and a CmdActivityResponse builder
	 * for 4005, so any other object throws ClassCastException.
	 */
	private Object appendix;

	public FindCommand() {
		this.requestType = 0;
	}

	public FindCommand(int requestType, int priority, ConfigDatas configDatas,
			String activityName, int expendCommand, Context context) {
		super(priority, configDatas, activityName, expendCommand);
		this.requestType = requestType;
		this.activityName = activityName;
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

	public boolean isGroupCmd = false;

	/**
	 * Uses priority 6; the scheduler's comparator polls lower values first.
	 */
	public FindCommand(int requestType, ConfigDatas configDatas,
			String activityName, int expendCommand, Context context) {
		this(requestType, 6, configDatas, activityName, expendCommand, context);
	}

	/**
	 * Drops the request bytes, the reply bytes and the appendix so that these objects can be
	 * garbage-collected once the command is finished.
	 */
	public void clearCache() {
		this.requestData = null;
		this.responseData = null;
		this.setAppendix(null);
	}

	public class UploadProgressObj {
		public int percent = 0;
		public int totalNum = 0;
		public int hasNum = 0;
	}

	public UploadProgressObj obj = new UploadProgressObj();

	/**
	 * Marks the command changed, then passes the shared progress object to notifyObservers, in
	 * that order.
	 */
	public void updateProgress() {
		this.setChanged();
		Log.d("imageDone", "updateing");
		notifyObservers(obj);

	}

	public void doCommandOnlyOne() {

		// check network status
		if (!NetworkUtil
				.isNetworkAvailable(MyApplication
						.getInstance().getApplicationContext())) {
			// Without a usable network no connection is opened and state 6 is set.
			this.setState((byte) 6);
			return;
		}
		Log.d("url", url);
		OutputStream dos = null;
		InputStream dis = null;
		// create connection and send data
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			times = System.currentTimeMillis();
			Log.d("网络请求", requestType + "发起请求" + df.format(new Date()));
			
			
			// This local url shadows the field and is built from this.url.
			URL url = new URL(this.url);
			connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type",
					"binary/octet-stream");
			// The server receives the request type in the cid header, not in the URL.
			connect.setRequestProperty("cid", requestType + "");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setConnectTimeout(10000);
			connect.setReadTimeout(30000);
			connect.connect();
			dos = connect.getOutputStream();
			// With null requestData nothing is written, no response is read and the state stays as
			// it was.
			if (requestData != null) {
				 dos.write(requestData);
				// getResponseCode finishes sending the body and blocks for the status, limited by
				// the 30-second read timeout.
				final int responseCode = connect.getResponseCode();
				if (responseCode == 200) {
					Debug.outputForDialog(requestType+"responseCode="+responseCode);
					dis = connect.getInputStream();
					doResponse(dis);
					this.setState((byte) 2);
				} else {
					Debug.outputForDialog(requestType+"responseCode="+responseCode);
					this.setState((byte) 3);
					Log.d("网络请求", "服务器响应代码为:" + responseCode);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.setState((byte) 6);
			if (e != null)
				Log.d("网络请求", "请求错误1为" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误2为" + e.getMessage());
		} catch (Throwable e) {
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误3为" + e.getMessage());
		} finally {
			// Only the streams are closed here; the connection stays in the connect field, which
			// the scheduler's shutdown closes.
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
	
	
	/**
	 * Sends one body and returns the whole reply body. It returns null on no network, a null body,
	 * a non-200 status or any exception. Unlike doCommandOnlyOne, it sets state only for a
	 * Throwable that is not an Exception, so callers set the state from the return value.
	 */
	public byte[] doCommandGroup(byte[] requestDataCurrent) {

		// check network status
		if (!NetworkUtil
				.isNetworkAvailable(MyApplication
						.getInstance().getApplicationContext())) {
			return null;
		}
		Log.d("url", url);
		OutputStream dos = null;
		InputStream is = null;
		// create connection and send data
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			times = System.currentTimeMillis();
			Log.d("网络请求", requestType + "发起请求" + df.format(new Date()));
			
			
			URL url = new URL(this.url);
			connect = (HttpURLConnection) url.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type",
					"binary/octet-stream");
			connect.setRequestProperty("cid", requestType + "");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setConnectTimeout(10000);
			connect.setReadTimeout(30000);
			connect.connect();
			dos = connect.getOutputStream();
			if (requestDataCurrent != null) {
				dos.write(requestDataCurrent);
				final int responseCode = connect.getResponseCode();
				if (responseCode == 200) {
					Debug.outputForDialog(requestType+"responseCode="+responseCode);
					  is = connect.getInputStream();
					return CommonUtils.inputStreamToByte(is);
				} else {
					Log.d("网络请求", "服务器响应代码为:" + responseCode);
					Debug.outputForDialog(requestType+"responseCode="+responseCode);
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Debug.outputForDialog(requestType+"IOException="+e.toString());
			if (e != null)
				Log.d("网络请求", "请求错误1为" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			if (e != null)
				Log.d("网络请求", "请求错误2为" + e.getMessage());
		} catch (Throwable e) {
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误3为" + e.getMessage());
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}
		return null;
	}
	
	

	/**
	 * Serialises a post for request 2001. It adds picNum + 1 image numbers counting up from 1000;
	 * for example, picNum 2 gives 1000, 1001 and 1002. The image group flag is set only when
	 * picNum is positive.
	 */
	public byte[] getRequestByteFirst(FirstPageMsgInfoDetail detail,
			String imagePathGroupId, int picNum) {
		FirstPageVo.CmdFirstPageUploadWeiBo.Builder builder = FirstPageVo.CmdFirstPageUploadWeiBo
				.newBuilder();
		builder.setRequest(BaseDatas.getRequest(2001));
		builder.setContent((detail.getContent()));
		if (picNum > 0)
			builder.setImageGroupFlag(imagePathGroupId);
		int number = 1000;
		for (int i = 0; i <= picNum; i++) {
			builder.addImageNumber(number++);
		}
		BaseVo.Location.Builder locationBuilder = BaseVo.Location
				.newBuilder();
		locationBuilder.setLat(detail.getLocation().getLat());
		locationBuilder.setLon(detail.getLocation().getLon());
		locationBuilder.setAddress(detail.getLocation().getAddress());
		List<String> list = detail.getLabel_type();
		// Each label is parsed with Integer.valueOf, so a non-numeric label throws
		// NumberFormatException; a null label list throws NullPointerException.
		for (int i = 0; i < list.size(); i++) {
			builder.addLabelType((Integer.valueOf(list.get(i))));
		}
		builder.setLocation(locationBuilder);
		// Receive type 1, message id 0 and send type 0 are fixed for every post built here.
		builder.setReceiveType(1);
		builder.setMsgId(0L);
		builder.setSendType(0);
		final FirstPageVo.CmdFirstPageUploadWeiBo request = builder
				.build();
		return request.toByteArray();
	}

	@Override
	public void doCommand() {
		switch (requestType) {
		case 4001:
			// An empty list skips the loop and leaves the state unchanged.
			ArrayList<FindVo.CmdChartsSubmitPhoto.Builder> mlist = (ArrayList<FindVo.CmdChartsSubmitPhoto.Builder>) appendix;
			// Each builder is sent in list order; the first null, unparsable or rejected reply
			// stops the loop, leaving later builders unsent.
			for(int i=0;i<mlist.size();i++){	
			  mlist.get(i).setRequest(BaseDatas.getRequest(4001));
		      // ByteString.copyFrom throws NullPointerException on a null array; that exception
		      // leaves doCommand, and the scheduler sets ERROR.
		      byte[] imgArray = CommonUtils.compressImageByPath(mlist.get(i).getImageUrl());
			  mlist.get(i).setFileContent(ByteString.copyFrom(imgArray));
			  byte[] requestDataCurrent = mlist.get(i).build().toByteArray();
			  // responseData is overwritten on each item, so afterwards it holds the last reply
			  // received.
			  responseData = doCommandGroup(requestDataCurrent);
			  if(responseData!=null)
			   try {
				final FindVo.CmdChartsSubmitPhoto mResponse = com.quaronix.gbb.vo.FindVo.CmdChartsSubmitPhoto
						.parseFrom(responseData);
				int stateCode = mResponse.getResponse().getStateCode();
				if (stateCode == 0) {
					// The caller's builders are updated in place, so after a success the list
					// carries the server's image and thumbnail URLs instead of local paths.
					mlist.get(i).setImageUrl(mResponse.getImageUrl());
					mlist.get(i).setThumbnailUrl(mResponse.getThumbnailUrl());
					// State becomes 2 after a successful item; a nonzero state code sets 3 and
					// stops the loop.
					this.setState((byte) 2);
				} else {
					Debug.outputForDialog(requestType+"getStateCode!=0"+mResponse.getResponse().getStateMessage());
					this.setState((byte) 3);
					break;
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				Debug.outputForDialog(requestType+"解析异常"+e.toString());
				this.setState((byte) 3);
				break;
			}
			else{
				this.setState((byte) 3);
				break;
			}
			}
			break;
		case 4004:
			FindVo.CmdActivitySubmit.Builder mBuilder = (FindVo.CmdActivitySubmit.Builder) appendix;
			byte[] imgArray = CommonUtils.compressImageByPath(mBuilder.getActivityId());
			mBuilder.setFileContent(ByteString.copyFrom(imgArray));
			final FindVo.CmdActivitySubmit request = mBuilder.build();
			byte[] requestDataCurrent = request.toByteArray();
			byte[] responseDataCurrent = doCommandGroup(requestDataCurrent);
			if(responseDataCurrent!=null)
			   try {
				final FindVo.CmdActivitySubmit mResponse = FindVo.CmdActivitySubmit.parseFrom(responseDataCurrent);
				int stateCode = mResponse.getResponse().getStateCode();
				if (stateCode == 0) {
					mBuilder.setActivityId(mResponse.getActivityId());
					this.setState((byte) 2);
				} else {
					Debug.outputForDialog(requestType+"getStateCode!=0"+mResponse.getResponse().getStateMessage());
					this.setState((byte) 3);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				Debug.outputForDialog(requestType+"解析异常"+e.toString());
				this.setState((byte) 3);
			}
			else
				this.setState((byte) 3);

			break;
		case 4005:
			FindVo.CmdActivityResponse.Builder mBuilder1 = (FindVo.CmdActivityResponse.Builder) appendix;
			// The path comes from the activityresinfo id field, and a success writes the returned
			// activity id into the builder.
			byte[] imgArray1 = CommonUtils.compressImageByPath(mBuilder1.getActivityresinfoId());
			mBuilder1.setFileContent(ByteString.copyFrom(imgArray1));
			final FindVo.CmdActivityResponse request1 = mBuilder1.build();
			byte[] requestDataCurrent1 = request1.toByteArray();
			byte[] responseDataCurrent1 = doCommandGroup(requestDataCurrent1);
			if(responseDataCurrent1!=null)
			   try {
				final FindVo.CmdActivitySubmit mResponse = FindVo.CmdActivitySubmit.parseFrom(responseDataCurrent1);
				int stateCode = mResponse.getResponse().getStateCode();
				if (stateCode == 0) {
					mBuilder1.setActivityId(mResponse.getActivityId());
					this.setState((byte) 2);
				} else {
					Debug.outputForDialog(requestType+"getStateCode!=0"+mResponse.getResponse().getStateMessage());
					this.setState((byte) 3);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				Debug.outputForDialog(requestType+"解析异常"+e.toString());
				this.setState((byte) 3);
			}
			else
				this.setState((byte) 3);

			break;

		// Types without a case use the single-request path, which needs setRequestData beforehand.
		default:
			doCommandOnlyOne();
			break;
		}

	}

	/**
	 * Reads the stream with the platform default charset and appends a newline after every line,
	 * the last one included. It closes the stream, and on a read error it returns the text read so
	 * far.
	 */
	public String convertStreamToString(InputStream is) { // 将流转换为字符串函数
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
	 * Reads the entire body into responseData; any exception reaches the catch blocks in
	 * doCommandOnlyOne.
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

}
