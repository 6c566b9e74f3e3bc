package com.quaronix.gbb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting in the form the server's times use.
 */
public class HXQFUtils {

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
