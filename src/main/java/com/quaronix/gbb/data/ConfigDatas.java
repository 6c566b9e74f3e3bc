/*
 * Holds app-wide settings as static fields: preference and request key names, host and path
 * settings, image-size query strings, list-type codes and runtime flags. Fields not marked final
 * can be reassigned by any class while the app runs, so their initializers are only starting
 * values, shared process-wide. The final constants are fixed when compiled. CommunicateDatas
 * compares a session's receiver type against TAG_TYPE_TWO to choose how received messages get
 * their receiver ID.
 */
package com.quaronix.gbb.data;

import java.io.File;
import java.util.HashMap;

public class ConfigDatas {
	/**
	 * 7*24*60*60 is the int 604800, and the 1000L factor makes the product a long: 604,800,000 ms.
	 */
	public static final long DELETETIMES = 7 * 24 * 60 * 60 * 1000L; // 一周
	private static final int DELETETIME = 7;
	public static final String REFRESHTIME = "refreshtime";
	public static final int FOR_PARENT_TECHERGROUP = 10000000;
	/**
	 * Type tags 1 to 3; TAG_TYPE_TWO is compared against a session's receiverType in
	 * CommunicateDatas.
	 */
	public static final int TAG_TYPE_ONE = 0x01;
	public static final int TAG_TYPE_TWO = 0x02;
	public static final int TAG_TYPE_THREE = 0x03;
	/**
	 * Mutable statics that start at 0; any class can write them and every reader sees the latest
	 * value.
	 */
	public static int targetId;
	public static int targetType;
	public static String PREFERENCES = "";

	/**
	 * 向服务器请求数据加的内容
	 */
	public static String KEY_SPREADWAY = "0"; // 0 或 1，1为从链接点击方式标识，
												// 0 为无此标识
	public static String KEY_USERID = "0";// 当前用户的ID
	public static String KEY_APPSERIESID = "0"; // appid
	public static String KEY_UDID = "0";// 设备id
	public static String KEY_HOST = "client_host";
	public static String HOST = "";
	public static String KEY_IM_HOST = "im_host";
	public static String IM_HOST = "";
	public static String KEY_DIRECTYOUERTIANDIK = "directyouertiandi";
	public static String DIRECTYOUERTIANDI = "";
	public static String KEY_PLATFORM = "platform";
	public static String PLATFORM = "";
	public static String KEY_AGENT = "agent";
	public static String AGENT = "";
	public static String KEY_VERSION = "version";
	public static String VERSION = "";
	public static String VERSIONNAME = "";
	// 头像上传和获取IP
	public static String KEY_IAMGE_HOST = "image_host";
	public static String IMAGE_HOST = "";
	// 获取应用页面上呈现的网络地址
	public static String WEBVIEW_URL = "";
	public static String CLIENT_PTO = "";// 构建连接使用的端口
	public static String KEY_CLIENT_PTO = "client_pto";
	public static String SCHOOLFACE = "";// 学校名称
	public static String KEY_SCHOOLFACE = "schoolfaceall";
	public static String KEY_DB_VERSION = "";
	public static String KEY_SERIALNUM = "serialnum";// 设备号
	public static String KEY_DELETEOBSERVER = "deleteobserver";
	public static String SERIALNUM = "";// 设备号
	public static String KEY_LOCALE = "locale";
	public static String LOCALE = "";// 区域
	public static String KEY_CLENTNAME = "clientname";
	public static String CLENTNAME = "";// 客户端名称
	public static String FAVORITE_VESION = "favorite_version";
	public static String DEVICEID = "";// 设备类型

	public static String LANDUSERNAME = "";
	public static String LANDPASSWORD = "";

	// 3M
	public static long CARD_MIN_SIZE = 3 * 1024 * 1024;
	/**
	 * Each directory name ends with File.separator so a file name can be appended directly; for
	 * example, MEDIAPATH + "a.amr" gives "media/a.amr" on Android.
	 */
	public static String MEDIAPATH_ClASSSOCIAL = "mediaclasssocial"
			+ File.separator; // 班级通讯录使用的声讯目录
	public static String MEDIAPATH = "media" + File.separator;
	public static String UIIMAGEPATH = "uiImage" + File.separator;
	public static String SAVEIMAGEPATH = "saveImage" + File.separator;
	public static String HTMLPATH = "html" + File.separator;
	public static String FAVORITEPATH = "favorite" + File.separator;
	/**
	 * Suffixes appended to stored image file names, one for the full image and one for the
	 * thumbnail.
	 */
	public static String IMAGE_EXTENSION = ".DATA";
	public static String IMAGE_EXTENSION_THUMBNAIL = ".THUMB";
	public static String USERMSG = "usermsg";
	public static String USERNAME = "username";
	public static String PASSMSG = "passmsg";
	public static String HIDESG = "hidesg";
	public static String WIFISG = "sifisg";
	public static String HIDETYPE = "hideType";
	public static String LOGINTYPE = "loginType";
	public static String SOUND = "sound";// 声音
	public static String WIFITYPE = "wifiType";// wifi
	public static String SHAKE = "shake";// 震动
	public static boolean isSoundOpen = false; // 声音
	public static boolean isShakeOpen = false;

	public static String SINA_ACCESSTOKEN = "kSinaAccessToken";
	public static String SINA_ACCESSTOKENSECRET = "kSinaUserId";
	public static String SINA_SINAEXPIRETIME = "kSinaExpireTime";
	public static String TENCENT_ACCESSTOKEN = "kTencentAccessToken";
	public static String TENCENT_ACCESSTOKENSECRET = "kTencentAccessTokenSecret";
	public static String WEIBOTYPE = "weibotype";
	public static String CLIENTIP = "clientip";
	public static String ISFROMFAVORITE = "isfromFavorite";// 我的收藏
	/**
	 * Flags that start as true; as plain statics, a change made by one class is seen by all the
	 * others.
	 */
	public static boolean ISNET_WORK = true;// 判断是否有网络
	public static boolean hasSDCard = true;
	public static String MSG_NOCARD = "";
	public static String NET_WORK_ERR = "";
	public static boolean ISCHANGEUSER = false;

	public static String DELETEOBSERVER = "0";// 删除全局观察者
	public static String SYSTEM_LIVE = "10";// 设置是否调用系统后台

	public static boolean GROGRAMISON = false;
	public static boolean FINISHAPPLICATION = false;
	public static boolean SHOWHELP = true;
	public static boolean ISSHOW = false;// 控制是否广告
	// UI样式
	public static String UITYPE = "1";
	public static String KEY_UITYPE = "uitype";

	// 登录注册样式
	public static String LOGINREGIST = "1";
	public static String KEY_LOGINREGIST = "loginregist";
	public static String kEY_WEBVIEWURL = "webview_url";

	// 学校的统一的代号

	public static String SCHOOLNAMENUMBER = "0";
	public static String KEY_SCHOOLNAMENUMBER = "SchoolNameNumber";

	public static boolean isTeacher = false;
	public static boolean isFirstLogin = false;
	/**
	 * Screen metrics default to 0 until some class assigns them, so a reader that runs earlier
	 * gets zero.
	 */
	public static int KEY_INT_SCREENHEIGHT;
	public static int KEY_INT_SCREENWIDTH;
	public static int KEY_INT_SCREENTITLEBAR;

	public static String schoolName = "校脸门户";
	public static String iconLocalPath = "";
	public static String iconNetUrl = "";

	/************************* 分享的内容 *********************************/
	public static String SINAAPPKEY = "";
	public static String SINAAPPSECRET = "";
	public static String TENCENTAPPKEY = "";
	public static String TENCENTAPPSECRET = "";
	public static String PERSONALINFOURL = "";
	public static String FEEDBACKURL = "";
	public static String DISCLAIMERURL = "";
	public static String MESSAGEMANAGERURL = "";
	public static String APPSTOREURL = "";
	// 新闻资讯图片类型
	public static String NEWS_IMAGE = "type=ini_image&w=0&h=0";
	public static String NEWS_IMAGESIZE_0 = "type=0&w=320&h=480";
	public static String NEWS_IMAGESIZE_125 = "type=0&w=125&h=90";
	public static String NEWS_IMAGESIZE = "type=news_imagesize&w=320&h=480";
	public static String NEWS_IMAGESIZESCALE_200X150 = "type=news_imagesizescale&w=200&h=150";
	public static String NEWS_IMAGESIZESCALE_160X120 = "type=news_imagesizescale&w=160&h=120";
	// 16:9类型图像
	public static String NEWS_IMAGESIZESCALE16X9 = "type=news_imagesizescale16x9&w=320&h=180";
	public static String NEWS_IMAGESIZESCALE1X1_300X300 = "type=news_imagesizescale1x1&w=300&h=300";// 苹果圆形头像
	public static String NEWS_IMAGESIZESCALE1X1_100X100 = "type=news_imagesizescale1x1&w=100&h=100";// 安卓圆形头像

	/**
	 * Image kind codes 1 to 5; each value is distinct, so they can be told apart by equality.
	 */
	public static int NORMAL_IMAGE = 0x01;
	public static int BIG_IMAGE = 0x02;
	public static int IMAGE_16X9 = 0x03;
	public static int IMAGE_4X3 = 0x04;
	public static int IMAGE_1X1 = 0x05;

	// 证券信息
	public static String STRINGKSTOCKIDLIST = "";
	public static String KFUTURESIDLIST = "";
	public static String KEXCHANGEIDLIST = "";
	public static String KGOLDIDLIST = "";
	public static boolean OFFLINE = false;
	public static String NOTICETIME = "noticetime";
	public static String TAOLUNZHONGXIN = "taolunzhongxin";
	public static String CHANPINFANKUI = "chanpinfankui";
	public static String FANKUIYIJIAN = "fankuiyijian";
	public static String GET_NEWS_STATES = "newsstates";
	public static String GET_NEW_MESSAGE = "newmessage";
	public static String TASK_LIST = "tasklist";
	public static String UN_DOLIST = "undotask";

	/**
	 * List codes 1 to 6, declared out of numeric order (FASTSELECTLIST is 2, SEARCHLIST is 5).
	 * Each value occurs once, and being final ints they can serve as switch case labels.
	 */
	public static final int THEMELIST = 0x01;
	public static final int TASKLIST = 0x03;
	public static final int UNDOLIST = 0x04;
	public static final int FASTSELECTLIST = 0x02;
	public static final int NOTICE = 0x06;
	public static final int SEARCHLIST = 0x05;

	public static String soundsFile = "notificationsound.mp3";
	public static String PDF = "PDF";
	public static String DISCUSS = "discuss";

	/**
	 * Created empty when the class loads; as static fields, each map is a single instance shared
	 * by the whole process.
	 */
	public static HashMap<String, String> themeIdMap = new HashMap<String, String>();
	public static HashMap<String, String> feedBackIdMap = new HashMap<String, String>();
}
