/*
 * Gathers debug switches and helpers that log, show toasts and dump memory and screen metrics.
 * Every output path checks isOpen first, and it starts as false with no setter here, so all of
 * them do nothing as shipped. The other three flags are exposed only through getters.
 * outputForDialog posts to the main looper so it can be called from any thread, and it reuses one
 * static CustomToast.
 */
package com.quaronix.gbb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.view.CustomToast;

public class Debug {
	// TO open for debug , real product must close
	private static boolean isOpen = false;
	/**
	 * These flags have no setters in this class, so the getters below always report false unless
	 * the initial values are edited.
	 */
	private static boolean isOpenWriteFile = false;
	private static boolean isOpenReayData = false;
	private static boolean isOpenOpertion = false;
	public static final String PROBUFANALYZE = "probufanalyze";
	public static boolean getOpenOpertion() {
		return isOpenOpertion;
	}

	public static boolean getOpenReayData() {
		return isOpenReayData;
	}

	public static boolean getDebugWrite() {
		return isOpenWriteFile;
	}

	public static boolean getDebug() {
		return isOpen;
	}

	/**
	 * getMemoryClass reports the per-app heap limit in megabytes. The Runtime figures below are in
	 * bytes for the Java heap, and the native heap figures come from android.os.Debug.
	 */
	public static void memoryOutput() {
		if (isOpen) {
			ActivityManager manager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			Debug.output("内存", "单个应用总内存="+manager.getMemoryClass());
			
			Debug.output("内存",
					"NativeHeapSizeTotal:"
							+ android.os.Debug.getNativeHeapSize() + "bytes"); // 已经分配的ANDROID
																				// NATIVE堆内存大小
			Debug.output("内存",
					"NativeAllocatedHeapSize:"
							+ android.os.Debug.getNativeHeapAllocatedSize()
							+ "bytes");// 已经使用的ANDROID NATIVE堆内存大小
			Debug.output("内存",
					"NativeAllocatedFree:"
							+ android.os.Debug.getNativeHeapFreeSize()
							+ "bytes");// 空闲的ANDROID NATIVE堆内存大小
			
			Debug.output("内存", "runtime totalMemory="
					+ Runtime.getRuntime().totalMemory());// 等于Java堆的总大小
			Debug.output("内存", "runtime freeMemory="
					+ Runtime.getRuntime().freeMemory());// 空闲内存
			Debug.output("内存", "runtime maxheapsize="
					+ Runtime.getRuntime().maxMemory());// java堆最大内存值
			
		}
	}

	public static void StrictMode() {
	}

	public static void output(int type) {
		if (isOpen) {
		}
	}

	/**
	 * Every message goes through Log.d, so it appears only at debug log level.
	 */
	public static void output(String tag, String msg) {
		if ( isOpen) {
			Log.d(tag, msg);
		}
	}
     
	public class LogType {
		public static final int METHMOD = 1;
		public static final int THREADID = 3;
	}
 
	/**
	 * Only read and written inside the Runnable posted to the main looper, so creation and reuse
	 * all happen on one thread.
	 */
	static CustomToast toast = null;

	@SuppressWarnings("deprecation")
	public static void outputForDialog(final String msg) {
		try {
			if (isOpen) {
				new Handler(MyApplication.getInstance().getMainLooper()).post(new Runnable(){ 
					public void run(){
						if(toast==null){
							toast=	new CustomToast( MyApplication.getInstance().getApplicationContext(),Gravity.TOP, 0, 0);					
						}
						toast.show(msg,Toast.LENGTH_SHORT);
							                           
					}   
				 
			});
			}
		} catch (Exception ex) {
			Toast.makeText(MyApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}

	}
	
	
	
	/**
	 * 输出当前手机的分辨率等信息
	 */
	@SuppressWarnings("deprecation")
	public static void outputDeviceOption() {
		if (isOpen) {
			DisplayMetrics dm = new DisplayMetrics();

			// Replaces the freshly created DisplayMetrics with the application's own.
			dm = MyApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
			
			Debug.output("screen", "screenWidthpx=" + dm.widthPixels);
			Debug.output("screen", "screenHeightpx=" + dm.heightPixels);
			Debug.output("screen",
					"screenWidthdp="
							+ PhoneUtil.px2dip(MyApplication.getInstance()
									.getApplicationContext(), dm.widthPixels));
			Debug.output("screen",
					"screenHeightdp="
							+ PhoneUtil.px2dip(MyApplication.getInstance()
									.getApplicationContext(), dm.heightPixels));
			Debug.output("screen", "screenscale=" + dm.scaledDensity);
			// Estimates the diagonal in inches with Pythagoras on width and height divided by
			// densityDpi. For example, 960x1440 px at 480 dpi gives 2 and 3, so the sum is 4+9=13
			// and the square root is about 3.61.
			int a = (dm.widthPixels / dm.densityDpi)
					* (dm.widthPixels / dm.densityDpi)
					+ (dm.heightPixels / dm.densityDpi)
					* (dm.heightPixels / dm.densityDpi);
			Debug.output("screen", "screen英寸＝" + Math.sqrt(a));
			Debug.output("screen", "Dpi(屏幕密度每英寸像素数)=" + dm.densityDpi);

			Debug.output("screen", "xdpi=" + dm.xdpi + "ydpi=" + dm.ydpi);

		}
	}
}
