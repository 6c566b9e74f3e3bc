/*
 * Sets up shared process state when the app starts and tracks open activities. onCreate runs in a
 * set order. It unlocks the keyguard handles, copies raw client.properties values and screen size
 * into ConfigDatas statics, creates the database DAO, starts Baidu location updates every 30000
 * and installs a crash handler. Location callbacks keep the last usable latitude, longitude and
 * address in static strings for other code. Activities register through addActivity. The close and
 * exit methods finish each one and remove it as a CommandCenter observer, so it stops getting data
 * updates.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaronix.gbb.R;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.dbutil.BaseDao;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.SmileyParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

public class MyApplication extends Application implements Observer {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	public static MyApplication instance;
	/**
	 * Filled by addActivity and emptied by deleteActivity, closeActivity, closeActivityExtra and
	 * exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static BaseDao basedao;

	public LocationClient mLocationClient;
	public TextView mLocationResult, logMsg, trigger, exit;
	public MyLocationListener mMyLocationListener;

	public Vibrator mVibrator;

	public GeofenceClient mGeofenceClient;

	/**
	 * Must run before startLocation, which uses mLocationClient.
	 */
	void initLocaiton() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	/**
	 * Requests high-accuracy positioning with coordinates in the gcj02 system.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	public void startLocation(int time) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);

		// The interval handed to setScanSpan is the time argument. onCreate passes 30000, and 1000
		// is only the starting value.
		int span = 1000;
		try {
			span = Integer.valueOf(time);
		} catch (Exception e) {
		}
		option.setScanSpan(span);
		// Without address data, getAddrStr in the listener would have nothing to store in address.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Written by MyLocationListener and read by other code. They stay empty strings until the
	 * first fix that passes the "4.9E" check.
	 */
	public static String lat = "";
	public static String lon = "";
	public static String address = "";

	/**
	 * 显示请求字符串
	 * 
	 * @param str
	 */
	public void logMsg(String str) {
		try {
			if (mLocationResult != null)
				mLocationResult.setText(str);
			Debug.output("location", lon + lat + address);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 位置侦听器
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Builds a readable report of the fix and copies values into the statics. A coordinate
			// whose decimal text contains "4.9E" is skipped, so lat and lon keep their previous
			// values.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			if (!(location.getLatitude() + "").contains("4.9E")) {
				lat = location.getLatitude() + "";
			}
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			if (!(location.getLongitude() + "").contains("4.9E")) {
				lon = location.getLongitude() + "";
			}
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// address is updated only for GPS and network fixes, and only when the longitude
			// passes the same "4.9E" check. Other fix types leave it as it was.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				if (!(location.getLongitude() + "").contains("4.9E")) {
					address = location.getAddrStr();
				}
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				if (!(location.getLongitude() + "").contains("4.9E")) {
					address = location.getAddrStr();
				}
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			logMsg(sb.toString());
			Log.i("BaiduLocationApiDem", sb.toString());
		}
	}

	@Override
	public void onCreate() {

		// activityList was just created by its field initializer, so this loop finds nothing at
		// process start.
		closeActivity();
		instance = this;
		SmileyParser.init(this);

		// 解锁
		initKeyguardManager();
		// 获取默认的首选项里的属性
		initDefault(R.raw.client);

		initDbDao();
		// 获取udid
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();

		super.onCreate();
		initLocaiton();
		// Location needs getApplicationContext, so it starts only after super.onCreate.
		startLocation(30000);

		/**没跟踪到的异常信息保存到SD卡上*/
		CustomCrashHandler mCustomCrashHandler = CustomCrashHandler.getInstance();
		mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());
		/**程序是否运行正常*/
		CustomCrashHandler.savaInfoToSD("my applation onCreate 执行"
				+ android.os.Process.myPid(), false);
	}

	@Override
	public void onTerminate() {
		// Closes the database opened through initDbDao.
		BaseDao.closeDb();
		super.onTerminate();
	}

	/**
	 * Static handles set by initKeyguardManager in onCreate. keyguardOff, keyguardOn and
	 * isScreenLocked throw NullPointerException if called before that.
	 */
	static KeyguardManager keyguardManager;
	static KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * 初始化系统解锁
	 */
	private void initKeyguardManager() {
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
	}

	public static void keyguardOff() {
		keyguardLock.disableKeyguard();
	}

	public static void keyguardOn() {
		keyguardLock.reenableKeyguard();
	}

	public static boolean isScreenLocked() {
		return keyguardManager.inKeyguardRestrictedInputMode();

	}

	/**
	 * 加载客户端配置文件(client.properties)
	 */
	private Properties loadClientProp(int id) {
		// Reads key=value pairs from the raw resource. On IOException the trace is printed and
		// whatever was loaded is returned. Absent keys then fall back to the defaults in
		// initDefault.
		Properties clientProp = new Properties();
		int clientResId = id;
		InputStream is = getResources().openRawResource(clientResId);
		try {
			clientProp.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 配置文件加载到内存里了
		return clientProp;
	}

	/**
	 * 初始化默认的首选项数据
	 */
	public void initDefault(int id) {
		String pkName = getPackageName();
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Properties clientProp = loadClientProp(id);
		// 设置 UDID
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();

		// The UDID is "android" followed by the device id, or empty when the telephony service
		// gives null.
		ConfigDatas.KEY_UDID = (deviceId == null ? "" : "android" + deviceId);
		/* Http接口服务器 */
		ConfigDatas.HOST = clientProp.getProperty(ConfigDatas.KEY_HOST,
				"http://192.168.10.201:8889/");
		ConfigDatas.IM_HOST = clientProp.getProperty(ConfigDatas.KEY_IM_HOST,
				"ws://im.example:8081");

		/* 平台名称 */

		ConfigDatas.PLATFORM = clientProp.getProperty(
				ConfigDatas.KEY_PLATFORM, "android-phone");
		/* 版本号 */
		ConfigDatas.VERSION = clientProp.getProperty(ConfigDatas.KEY_VERSION,
				"1.0.0");
		ConfigDatas.LOCALE = clientProp.getProperty(ConfigDatas.KEY_LOCALE,
				"zh-CN");
		// 渠道名称
		ConfigDatas.CLENTNAME = clientProp.getProperty(
				ConfigDatas.KEY_CLENTNAME, "ydrh");
		ConfigDatas.DELETEOBSERVER = clientProp.getProperty(
				ConfigDatas.KEY_DELETEOBSERVER, "0");
		// 图像服务器
		ConfigDatas.IMAGE_HOST = clientProp
				.getProperty(ConfigDatas.KEY_IAMGE_HOST);

		ConfigDatas.MSG_NOCARD = getResources()
				.getString(R.string.no_card_msg);

		ConfigDatas.NET_WORK_ERR = getResources().getString(R.string.net_error);
		ConfigDatas.VERSIONNAME = getAppVersionName(this);
		// The values are already copied into ConfigDatas, so the Properties object is no longer
		// needed.
		clientProp.clear();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 获得屏幕的宽度和高度
		ConfigDatas.KEY_INT_SCREENWIDTH = metrics.widthPixels;
		// 屏幕高度
		ConfigDatas.KEY_INT_SCREENHEIGHT = metrics.heightPixels;
	}

	/**
	 * 获得应用程序版本名称信息
	 * 
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity act) {
		activityList.add(act);
	}

	/**
	 * Unregisters an observer activity so CommandCenter stops sending it updates, then forgets it.
	 */
	public void deleteActivity(Activity act) {
		if (act instanceof Observer) {
			CommandCenter.getInstace(null).deleteObserver((Observer) act);
		}
		activityList.remove(act);

	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Finishes and unregisters every tracked activity, then ends the whole process with
	 * System.exit(0), so nothing after this call runs.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (activity != null) {
				// 退出移除observer
				if (activity instanceof Observer) {
					CommandCenter.getInstace(null).deleteObserver(
							((Observer) activity));
				}
				activity.finish();
			}
		}
		activityList.clear();
		System.exit(0);
	}

	/**
	 * 关闭所有的activity
	 */
	public void closeActivity() {
		for (Activity activity : activityList) {
			if (activity != null) {
				// 退出移除observer
				if (activity instanceof Observer) {
					CommandCenter.getInstace(null).deleteObserver(
							((Observer) activity));
				}
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 关闭所有的activity，保留首页的observer
	 */
	public void closeActivityExtra() {
		for (Activity activity : activityList) {
			if (activity != null) {
				// 退出移除observer
				if (activity instanceof Observer
						&& !(activity instanceof MainMenuActivityRadioBtn)) {
					CommandCenter.getInstace(null).deleteObserver(
							((Observer) activity));
				}
				activity.finish();
			}
		}

		activityList.clear();
	}

	/**
	 * 初始化数据库访问
	 */
	private void initDbDao() {
		basedao = new BaseDao(this);
	}

	/**
	 * Only writes a debug log line; no data is acted on.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Log.d("aaaa", "niubi");

	}

}
