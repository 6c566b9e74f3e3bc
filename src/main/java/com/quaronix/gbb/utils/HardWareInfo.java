/*
 * Returns the device id from the telephony service of the application instance; on Android this
 * call needs the phone-state permission.
 */
package com.quaronix.gbb.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quaronix.gbb.activity.MyApplication;

public class HardWareInfo {
	public static String getIMEI(){		
		TelephonyManager telephonyManager = (TelephonyManager)MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String Imei = telephonyManager.getDeviceId();
		return Imei;
	}
}
