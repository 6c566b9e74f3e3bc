// Stand-in for the Baidu analytics SDK: page visits are counted nowhere, so both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
