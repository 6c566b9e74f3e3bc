/*
 * Holds app-wide constants (request and result codes, intent type codes, preference keys, layout
 * sizes, message format codes) plus static screen metrics that stay at their defaults until
 * measured. The first getInit call measures the given activity's display, stores the density, and
 * calls initConstants, which derives a usable height, a top margin and two scale rates from the
 * pixel size. Later getInit calls return the same instance without measuring again. The three URL
 * fields copy ConfigDatas values and can be refreshed with initUrl.
 */
package com.quaronix.gbb.constant;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.quaronix.gbb.data.ConfigDatas;

/**
 * Every member is static except initConstants, so the values can be read without an instance, but
 * the screen fields hold real values only after getInit has run once.
 */
public class Constants
{
	/**
	 * ==============================日志打印控制====================================================
	 */
	public static final boolean showLog = true;
	/**
	 * ==============================日志打印控制====================================================
	 */

	public static final String NULL = "null";
	public static final String SYSTEM_ID = "ANDR02";

	// ************************************系统******************************************//
	// 输入动作编辑的时候的requestcode
	public static final int edit_code = 1000;

	public static final int AddParticipantActivity_CODE = 676509;
	public static final int AddParticipantActivity_RESULT_CODE = 676139;
	public static final int DiscussActivity_RESULT_CODE = 676140;

	public static final String REFRESHTIME = "refreshtime";
	public static final int APPEND_THEME_USERS_FINISH = 12345;
	public static final int INTENT_TYPE_INFOS_2_DETAIL = 1;
	public static final int INTENT_TYPE_INFOS_2_INFOS = 2;
	public static final int INTENT_TYPE_LOGIN_2_INFOS = 0;
	public static final int INTENT_TYPE_2_LOGIN = -1;

	public static final String WEBSETTING = "websetting";

	public static final String FIRST_IN_KEY = "FIRST_IN_KEY";

	public static final String TIME_GAP_KEY = "TIME_GAP_KEY";

	/*
	 * Navigation Bar Function ID
	 */
	public static final String FAVORITE_INFO_FUNC_ID = "18";
	public static final String FAVORITE_FUNC_ID = "17";
	public static final String OLD_FAVORITE_FUNC_ID = "700002";
	/*
	 * 消息,讨论等活动主题显示条数
	 */
	public static final int DEFAULT_THEME_COUNT = 10;

	/*
	 * 消息,讨论等活动信息显示条数
	 */
	public static final int DEFAULT_INFO_COUNT = 0;

	/*
	 * CallBackManager Relative.
	 */
	public static final int SEND_REQUEST = 10000;
	// 操作成功
	public static final int CALL_BACK_SUCCESS = 9999;
	// 操作失败
	public static final int CALL_BACK_FAIL = 10000;
	public static final int THREAD_COUNT = 1;
	public static final int Default_Grid_Padding_Left = 0;
	public static final int VIDEO_Grid_Padding_Left = 15;
	public static final int COL_NUM = 3;
	public static final int ROW_NUM = 3;

	/**
	 * Both are in milliseconds, so 15 * 1000 = 15000 ms, which is 15 seconds.
	 */
	public static final long DELAY = 15 * 1000;
	public static final long PERIOD = 15 * 1000;

	public static final int communication_center = 9999;

	public static final int LASTREADTIME = 15;
	/**
	 * Both are fully opaque grays built with Color.argb, where alpha 255 means no transparency;
	 * the summary gray is lighter (194) than the text gray (166).
	 */
	public static final int HAS_READ_TEXT_CORLOR = Color.argb(255, 166, 166,
			166), HAS_READ_SURMMARY_CORLOR = Color.argb(255, 194, 194, 194);

	public static final int Hxqf_Default_Hori_Spcing = 10;
	public static final int Hf_ShowTypeGalleryGrid1_Hori_Spcing = 20;
	public static final int Hf_ShowTypeVideoGrid1_Hori_Spcing = 20;

	/**************** 客户端正文构成格式 *****************/
	public static final String Message_ShowType_Text = "1";
	public static final String Message_ShowType_URL = "2";
	public static final String Message_ShowType_LINKED = "3";

	public static final int KILL_PROCESS = 23987;
	public static final int FUNCTION_SHOW = 0;
	public static final int SCROLLBAR_BG_CORLOR = 0;

	public static final String kMessageManager = "kMessageManager";
	public static final String kPadCustomLayout = "kPadCustomLayout";
	public static final String kPadHeadlineLayout = "kPadHeadlineLayout";
	public static final String kPadSecuLayout = "kPadSecuLayout";
	public static final String kPadOnlineNewsLayout = "kPadOnlineNewsLayout";
	public static final String kPadBottomLayout = "kPadBottomLayout";
	public static final String kPadBulletinLayout = "kPadBulletinLayout";
	public static final String kPhoneFirstpageLayout = "kPhoneFirstpageLayout";

	public static final String respurl = "respurl";
	public static final String UserSharePreferences = "gbb";
	// *****************************屏幕尺寸*******************************************//
	public static float density=0;
	/**
	 * Zero until initConstants runs, so layout code that reads this before getInit gets 0.
	 */
	public static int FORM_SCREEN_WIDTH = 0;

	public static int FORM_SCREEN_HIGHT = 0;

	public static int FORM_SCREEN_STATUS_HEIGHT = 0;

	/**
	 * Singleton holder; it is set only by the first getInit call and never reset.
	 */
	private static Constants constants;

	public static int FORM_SCREEN_AMONG_LAYOUT_HIGHT = 0;

	public static int FORM_LAYOUT_MARGINTOP = 0;

	/**
	 * Both rates stay 0 until initConstants runs, so any size scaled by them before that collapses
	 * to 0.
	 */
	public static float FORM_WIDTH_RATE = 0;

	public static float FORM_HEIGHT_RATE = 0;

	public static float TEXT_SIZE_RATE = 1.0f;

	public static float RATE = 1.0f;

	/**
	 * Subtracted from the screen height in initConstants to derive FORM_SCREEN_AMONG_LAYOUT_HIGHT
	 * and FORM_LAYOUT_MARGINTOP.
	 */
	public static final int FORM_SCREEN_TOPIC_HIGHT = 44;
	public static final int FORM_SCREEN_BOTTOM_HIGHT = 57;

	// *****************************域名******************************************//
	public static String personlUrl = ConfigDatas.PERSONALINFOURL;
	/**
	 * These static fields take the ConfigDatas values when Constants is initialized; if
	 * ConfigDatas is changed later, they keep the old values until initUrl is called.
	 */
	public static String feedbackUrl = ConfigDatas.FEEDBACKURL;
	public static String adminUrl = ConfigDatas.MESSAGEMANAGERURL;

	/**
	 * Private so that only getInit creates the instance.
	 */
	private Constants()
	{
	};

	/**
	 * Only the first call measures. Later calls ignore the activity, so a different or rotated
	 * display is not measured again. A null activity on the first call throws NullPointerException
	 * at getWindowManager.
	 */
	public static Constants getInit(Activity activity)
	{
		if (constants == null)
		{
			constants = new Constants();

			DisplayMetrics dmetrics = new DisplayMetrics();

			// getMetrics fills dmetrics with the default display's pixel size and density; the
			// values below are read from it.
			activity.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);

			density = dmetrics.density;
			Log.d("density", density + "");

			constants.initConstants(dmetrics.widthPixels, dmetrics.heightPixels);

		}
		return constants;
	}

	/**
	 * Overwrites the static screen fields, so calling it directly re-derives all of them. Example
	 * with 1280x800: among-layout height 800-44=756, top margin 800-57=743, width rate
	 * 1280/1024=1.25, height rate 756/670≈1.128.
	 */
	public void initConstants(int width, int hight)
	{

		FORM_SCREEN_WIDTH = width;

		FORM_SCREEN_HIGHT = hight;

		Constants.FORM_SCREEN_AMONG_LAYOUT_HIGHT = Constants.FORM_SCREEN_HIGHT - FORM_SCREEN_TOPIC_HIGHT;

		Constants.FORM_LAYOUT_MARGINTOP = Constants.FORM_SCREEN_HIGHT - FORM_SCREEN_BOTTOM_HIGHT;

		// The float cast keeps the division from being integer division, which would truncate
		// 1280/1024 to 1.
		Constants.FORM_WIDTH_RATE = ((float) FORM_SCREEN_WIDTH) / 1024f;

		Constants.FORM_HEIGHT_RATE = ((float) FORM_SCREEN_AMONG_LAYOUT_HIGHT) / 670f;

	}

	/**
	 * Treats leftMargin/topMargin as the rectangle's corner and width/height as its size. Edges
	 * count as inside. With margins 10,20 and size 100x50, the point (110,70) is inside and
	 * (111,70) is outside.
	 */
	public static boolean TouchIsInLayout(float vx, float vy, RelativeLayout.LayoutParams vRect)
	{
		float vrx = vRect.leftMargin;
		float vry = vRect.topMargin;
		float vrdx = vRect.width;
		float vrdy = vRect.height;

		return (vx < vrx) || (vx > (vrx + vrdx)) || (vy < vry) || (vy > (vry + vrdy)) ? false : true;
	}

	/*
	 * 初始化domain
	 */
	public static void initUrl()
	{
		// Re-reads the three addresses from ConfigDatas; call it after those values change so
		// Constants does not keep the copies taken at class load.
		personlUrl = ConfigDatas.PERSONALINFOURL;
		feedbackUrl = ConfigDatas.FEEDBACKURL;
		adminUrl = ConfigDatas.MESSAGEMANAGERURL;
	}

}
