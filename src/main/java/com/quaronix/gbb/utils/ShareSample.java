package com.quaronix.gbb.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system's share chooser.
 */
public class ShareSample {

	public void CreateShare(String title, String text, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
