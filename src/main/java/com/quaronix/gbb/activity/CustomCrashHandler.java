package com.quaronix.gbb.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.quaronix.gbb.utils.SDFiletools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes uncaught exceptions, with the time and device, to a file in gbb/crash under external
 * storage (UserIdeaActivity sends it with the feedback), then hands them on to the handler that
 * was there before. The run log goes to gbb/log beside it, so the crash folder holds crash reports
 * only.
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomCrashHandler";
	private static final String LOG_FILE_NAME = "log.txt";
	private static CustomCrashHandler mInstance = new CustomCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * 设置为程序的默认异常处理器
	 */
	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// Installing twice must not make the handler hand on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		savaInfoToSD(obtainDeviceInfo() + "线程: " + thread.getName() + "\n" + writer.toString(), true);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存信息到SD卡：isCrash为true时在gbb/crash目录写入新的崩溃文件，否则追加到gbb/log目录的日志文件
	 */
	public static void savaInfoToSD(String msg, boolean isCrash) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		String path = isCrash ? getCrashPath() : getLogPath();
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		String name = isCrash ? "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(now) + ".txt" : LOG_FILE_NAME;
		try {
			SDFiletools.saveData(path, name, (time + " " + msg + "\n").getBytes("UTF-8"), !isCrash);
		} catch (IOException e) {
			Log.e(TAG, "保存信息失败", e);
		}
	}

	/** gbb/crash under external storage, the folder UserIdeaActivity sends from */
	public static String getCrashPath() {
		return getGbbPath("crash");
	}

	/** gbb/log under external storage, where the run log is appended */
	public static String getLogPath() {
		return getGbbPath("log");
	}

	private static String getGbbPath(String folder) {
		return Environment.getExternalStorageDirectory().toString() + File.separator + "gbb" + File.separator + folder + File.separator;
	}

	private String obtainDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		if (mContext != null) {
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("版本: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "读取版本失败", e);
			}
		}
		sb.append("设备: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
		sb.append("系统: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		return sb.toString();
	}
}
