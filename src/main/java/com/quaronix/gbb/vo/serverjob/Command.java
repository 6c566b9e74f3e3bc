/*
 * Sends protobuf-encoded requests as binary HTTP POSTs to the inherited url, with requestType in a
 * cid header, and records the outcome through setState. doCommand chooses the path. In the plain
 * path, doCommandOnlyOne posts requestData and stores the whole 200 body in responseData. In the
 * group path, appendix must hold a FirstPageMsgInfo: each image is compressed and uploaded in turn
 * under one shared UUID group flag, the server's image ids and URLs are written back into the
 * image infos, and then the message built by getRequestByteFirst is sent. Callers therefore set
 * requestData, or set appendix and isGroupCmd, before calling doCommand.
 */
package com.quaronix.gbb.vo.serverjob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.NetworkUtil;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 网络数据交互的命令
 */
@SuppressLint("SimpleDateFormat")
public class Command extends BaseCommand {
	/**
	 * Body written by doCommandOnlyOne; if it is null, that method returns after connecting
	 * without reading a response or changing state.
	 */
	private byte[] requestData;
	/**
	 * Written only by doResponse on a 200 reply; the group path keeps its replies in locals and
	 * leaves this untouched.
	 */
	private byte[] responseData;
	/**
	 * Static, so every Command shares it; both send methods store the current time in milliseconds
	 * here at the start of each request.
	 */
	static long times = 0;
	public String udid = "";
	public int tabType = 0;
	/**
	 * When true, doCommand casts appendix to FirstPageMsgInfo, so a different appendix type fails
	 * with ClassCastException.
	 */
	public boolean isGroupCmd = false;
	public Object appendix;
	/**
	 * Passed to observers by updateProgress; no code here changes its counters.
	 */
	public UploadProgressObj obj = new UploadProgressObj();

	public Command() {
		// The no-argument form leaves requestType 0, so the cid header is sent as "0" unless it is
		// changed.
		this.requestType = 0;
	}

	public byte[] getRequestData() {
		return this.requestData;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public Command(int requestType, int priority, ConfigDatas configDatas,
			String activityName, int expendCommand, Context context) {
		// The context argument is neither passed on nor stored; requestType later becomes the cid
		// header.
		super(priority, configDatas, activityName, expendCommand);
		this.requestType = requestType;
		this.activityName = activityName;
	}

	public Command(int requestType, ConfigDatas configDatas,
			String activityName, int expendCommand, Context context) {
		// Same as the full constructor with priority fixed at 6.
		this(requestType, 6, configDatas, activityName,
				expendCommand, context);
	}

	/**
	 * 释放中间过程中的缓存
	 */
	public void clearCache() {
		// After this, getResponseData returns null and the group path needs a new appendix before
		// it can run again.
		requestData = null;
		responseData = null;
		this.setAppendix(null);
	}

	public void updateProgress() {
		// setChanged comes before notifyObservers, the order the Observable pattern needs for
		// observers to receive obj.
		setChanged();
		Log.d("imageDone", "updateing");
		this.notifyObservers(obj);
	}

	public void doCommandOnlyOne() {
		// Checked before any connection is opened; with no network the state becomes 6 and nothing
		// is sent.
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
			this.setState((byte) 6);
			return;
		}
		Log.d("url", url);
		InputStream dis = null;
		OutputStream pw = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			times = System.currentTimeMillis();
			Log.d("网络请求", this.requestType + "发起请求" + df.format(new Date()));
			URL url1 = new URL(url);
			// Kept in the inherited connect field, so the connection object is still reachable
			// after the method returns.
			connect = (HttpURLConnection) url1.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type",
					"binary/octet-stream");
			// requestType is sent as decimal text, e.g. 15 becomes the header value "15".
			connect.setRequestProperty("cid", requestType + "");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setConnectTimeout(10000); // 10秒超时
			connect.setReadTimeout(1000 * 30); // 30秒超时
			connect.connect();
			pw = connect.getOutputStream();
			// A null body returns early; the finally block still closes the output stream.
			if (this.requestData != null) {
				pw.write(requestData);
			} else {
				return;
			}

			int respondeCode = connect.getResponseCode();
			// On a non-200 status the body is never read and the state becomes 3.
			if (respondeCode != 200) {
				Log.d("网络请求", "服务器响应代码为:" + respondeCode);
				Debug.outputForDialog(this.requestType+"respondeCode="+respondeCode);
				setState((byte) 3);
				Log.d("网络请求", "服务器响应代码为:" + respondeCode);
				return;
			} else {
				Debug.outputForDialog(this.requestType+"respondeCode="+respondeCode);
				dis = connect.getInputStream();
				// The body is read fully into responseData before state 2 is set, so anyone who
				// sees state 2 can call getResponseData.
				doResponse(dis);
				this.setState((byte) 2);

			}

		} catch (IOException e) {
			// I/O failures such as timeouts give state 6, the same as no network; any other
			// Exception or Throwable gives state 3.
			e.printStackTrace();
			Debug.outputForDialog(this.requestType+"IOException="+e.toString());
			this.setState((byte) 6);
			if (e != null)
				Log.d("网络请求", "请求错误1为" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误2为" + e.getMessage());
		} catch (Throwable e) {
			Debug.outputForDialog(this.requestType+"Throwable="+e.toString());
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误3为" + e.getMessage());

		} finally {

			// Runs on every path; an IOException while closing is only printed and never changes
			// the state.
			try {
				if (pw != null)
					pw.close();
				if (dis != null)
					dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}

	}

	/**
	 * Same HTTP exchange, but it returns the raw body. It returns null when there is no network,
	 * the body is null, the status is not 200, or an exception occurs, and callers treat null as
	 * failure. It sets state only on a Throwable that is not an Exception.
	 */
	public byte[] doCommandGroup(byte[] requestDataCurrent) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
			return null;

		}
		Log.d("url", url);
		InputStream dis = null;
		OutputStream pw = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			times = System.currentTimeMillis();
			Log.d("网络请求", this.requestType + "发起请求" + df.format(new Date()));

			URL url1 = new URL(url);
			connect = (HttpURLConnection) url1.openConnection();
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type",
					"binary/octet-stream");
			connect.setRequestProperty("cid", requestType + "");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setConnectTimeout(10000); // 10秒超时
			connect.setReadTimeout(1000 * 30); // 30秒超时
			connect.connect();
			pw = connect.getOutputStream();
			if (requestDataCurrent != null) {
				pw.write(requestDataCurrent);
			} else {
				return null;
			}

			int respondeCode = connect.getResponseCode();
			if (respondeCode != 200) {
				Log.d("网络请求", "服务器响应代码为:" + respondeCode);
				Debug.outputForDialog(this.requestType+"respondeCode="+respondeCode);
				return null;
			} else {
				Debug.outputForDialog(this.requestType+"respondeCode="+respondeCode);
				dis = connect.getInputStream();
				// The byte array is produced before the finally block closes the streams, so the
				// returned data is complete.
				return CommonUtils.inputStreamToByte(dis);

			}

		} catch (IOException e) {
			e.printStackTrace();
			Debug.outputForDialog(this.requestType+"IOException="+e.toString());
			if (e != null)
				Log.d("网络请求", "请求错误1为" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			if (e != null)
				Log.d("网络请求", "请求错误2为" + e.getMessage());
		} catch (Throwable e) {
			Debug.outputForDialog(this.requestType+"Throwable="+e.toString());
			this.setState((byte) 3);
			if (e != null)
				Log.d("网络请求", "请求错误3为" + e.getMessage());

		} finally {

			try {
				if (pw != null)
					pw.close();
				if (dis != null)
					dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}
		return null;

	}

	/**
	 * Builds the message request. With imagePathSize 2, the image numbers are 1000, 1001 and 1002
	 * and the group flag is UUID; with 0, only 1000 is added and no group flag is set. The image
	 * uploads in doCommand use 1001+i, so 1001 and 1002 line up with them.
	 */
	public byte[] getRequestByteFirst(FirstPageMsgInfoDetail firstPageMsgInfoDetail, String UUID, int imagePathSize) {
		FirstPageVo.CmdFirstPageUploadWeiBo.Builder mBuild = FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder();
		mBuild.setRequest(BaseDatas.getRequest(2001));
		mBuild.setContent(firstPageMsgInfoDetail.getContent());
		int start = 1000;
		if (imagePathSize > 0)
			mBuild.setImageGroupFlag(UUID);
		for (int i = 0; i <= imagePathSize; i++) {
			mBuild.addImageNumber(start++);
		}
		// A Location is always attached; it stays an empty builder when the detail has no
		// location.
		BaseVo.Location.Builder location = BaseVo.Location.newBuilder();
		if (firstPageMsgInfoDetail.getLocation() != null) {
			location.setLat(firstPageMsgInfoDetail.getLocation().getLat());
			location.setLon(firstPageMsgInfoDetail.getLocation().getLon());
			location.setAddress(firstPageMsgInfoDetail.getLocation()
					.getAddress());
		}
		// Labels are held as strings: getLabel_type must not be null, and a non-numeric label
		// throws NumberFormatException from Integer.valueOf.
		List<String> mListLabel = firstPageMsgInfoDetail.getLabel_type();
		for (int i = 0; i < mListLabel.size(); i++) {
			mBuild.addLabelType(Integer.valueOf(mListLabel.get(i)));
		}
		mBuild.setLocation(location);
		// Receive type is 1 for the message, while the per-image requests in doCommand use 0.
		mBuild.setReceiveType(1);
		mBuild.setMsgId(0L);
		mBuild.setSendType(0);// 投放区域为默认值
		byte[] imageData = mBuild.build().toByteArray();
		return imageData;

	}

	@Override
	public void doCommand() {
		if (isGroupCmd) {
			FirstPageMsgInfo firstPageInfo = ((FirstPageMsgInfo) this.appendix);
			FirstPageMsgInfoDetail firstPageMsgInfoDetail = firstPageInfo
					.getMsgInfoDirect();

			List<ImageInfo> imageInfoList = firstPageMsgInfoDetail
					.getImageInfoList();
			// One UUID per doCommand call, so every image request and the final message carry the
			// same image group flag.
			String UUID = CommonUtils.getUUID();
			// With no images, only the message is sent, once, and its reply decides the state.
			if (imageInfoList.size() == 0) {
				byte[] imageData = getRequestByteFirst(firstPageMsgInfoDetail,
						UUID, imageInfoList.size());
				byte[] responseData = doCommandGroup(imageData);
				if (responseData == null) {
					setState((byte) 3);
					return;
				} else {
					try {
						FirstPageVo.CmdFirstPageUploadWeiBo mResponse = FirstPageVo.CmdFirstPageUploadWeiBo
								.parseFrom(responseData);
						if (mResponse.getResponse().getStateCode() == 0) {

							// The message id is read from the reply's image id field and stored as
							// a string.
							long msgId = mResponse.getImageId();
							firstPageMsgInfoDetail.setMsg_id(msgId + "");
							this.setState((byte) 2);

						} else {
							setState((byte) 3);
							Debug.outputForDialog(this.requestType+"sttecode!=0"
									+ mResponse.getResponse().getStateMessage());
						}

					} catch (InvalidProtocolBufferException e) {
						Debug.outputForDialog(this.requestType+"解析异常"
								+ e.toString());
						e.printStackTrace();
						setState((byte) 3);

					}
				}
				return;
			}
			// Upload every image first, then the message that references them
			for (int i = 0; i < imageInfoList.size(); i++) {

				// Images go one at a time. The first null reply, nonzero state code or parse error
				// stops with state 3; earlier images keep their updated info and the message is
				// not sent.
				FirstPageVo.CmdFirstPageUploadWeiBo.Builder mBuild = FirstPageVo.CmdFirstPageUploadWeiBo
						.newBuilder();
				mBuild.setRequest(BaseDatas
						.getRequest(2001));
				// The current image_url is used as a local file path here; ByteString.copyFrom
				// copies the compressed bytes into the request.
				byte[] byteFile = CommonUtils.compressImageByPath(imageInfoList
						.get(i)
						.getImage_url());
				mBuild.setFileContent(ByteString.copyFrom(byteFile));
				mBuild.addImageNumber(1001 + i);
				mBuild.setImageGroupFlag(UUID);
				mBuild.setReceiveType(0);
				mBuild.setSendType(0);
				mBuild.setMsgId(0L);
				byte[] PendingByte = mBuild.build().toByteArray();
				byte[] responseData = doCommandGroup(PendingByte);
				if (responseData == null) {
					setState((byte) 3);
					return;
				} else {
					try {
						FirstPageVo.CmdFirstPageUploadWeiBo mResponse = FirstPageVo.CmdFirstPageUploadWeiBo
								.parseFrom(responseData);
						if (mResponse.getResponse().getStateCode() == 0) {
							imageInfoList.get(i).setImage_id(
									mResponse.getImageId() + "");
							// On success, the server URL replaces the local path that was just
							// compressed.
							imageInfoList.get(i)
									.setImage_url(mResponse.getImageUrl());
							imageInfoList.get(i).setThumbnail_id(
									mResponse.getThumbnailId() + "");
							imageInfoList.get(i).setThumbnail_url(
									mResponse.getThumbnailUrl());

						} else {
							String strErrorMsg = mResponse.getResponse()
									.getStateMessage();
							Debug.outputForDialog(this.requestType+"stateCode!=0"
									+ strErrorMsg);
							setState((byte) 3);
							return;
						}
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
						Debug.outputForDialog(this.requestType+"解析异常"
								+ e.toString());
						setState((byte) 3);
						return;
					}
				}
			}

			// Runs only after every image upload succeeded; the image count sets the numbers 1000
			// through 1000+count.
			byte[] imageData = getRequestByteFirst(firstPageMsgInfoDetail, UUID,
					imageInfoList.size());
			byte[] responseData = doCommandGroup(imageData);
			if (responseData == null) {
				setState((byte) 3);
			} else {
				try {
					FirstPageVo.CmdFirstPageUploadWeiBo mResponse = FirstPageVo.CmdFirstPageUploadWeiBo
							.parseFrom(responseData);
					if (mResponse.getResponse().getStateCode() == 0) {

						long msgId = mResponse.getImageId();
						firstPageMsgInfoDetail.setMsg_id(msgId + "");
						this.setState((byte) 2);

					} else {
						Debug.outputForDialog(this.requestType+"sttecode!=0"
								+ mResponse.getResponse().getStateMessage());
						setState((byte) 3);
					}

				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					Debug.outputForDialog(this.requestType+"解析异常"
							+ e.toString());
					setState((byte) 3);

				}
			}
		} else {
			// With isGroupCmd false, only requestData is sent and appendix is ignored.
			doCommandOnlyOne();
		}
	}

	/**
	 * Reads text line by line and ends every line with "\n", e.g. "a\r\nb" becomes "a\nb\n". The
	 * stream is always closed, and an IOException returns whatever text was read before it.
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
	 * Exceptions propagate to the catch blocks in doCommandOnlyOne, which set state 6 or 3.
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

	/**
	 * An inner class, so each instance belongs to a Command; all three counters start at 0.
	 */
	public class UploadProgressObj {
		public int percent = 0;
		public int totalNum = 0;
		public int hasNum = 0;
	}
}
