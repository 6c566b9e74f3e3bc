/*
 * Replaces pattern matches in a string with image spans whose drawables come from an array of
 * resource ids. The span size is a fixed square of 20dp.
 */
package com.quaronix.gbb.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.quaronix.gbb.activity.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	/**
	 * Computed once at class load, so the application instance must already exist when this class
	 * is first used.
	 */
	public static int width =PhoneUtil.dip2px(MyApplication.getInstance().getApplicationContext(),20);
	/**
	 * Finds the first match at or after start and parses everything after its fifth character as
	 * an index into idArray, so keyword "abcde12" uses idArray[12]. It skips indexes of 1000 or
	 * more, spans the match, then recurses from the match end and breaks. Each call therefore
	 * spans at most one match, and the next call rescans from the beginning and skips matches
	 * before the new start.
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start,
			int[] idArray)throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}			
			int resId=Integer.parseInt( key.substring(5));
			if(resId>=1000){
				continue;
			}
			Drawable d = context.getResources().getDrawable(idArray[resId]);
			d.setBounds(0, 0, width, width);
			ImageSpan span = new ImageSpan(d);
			int end = matcher.start() + key.length();
			spannableString.setSpan(span, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end,idArray);
			}
			break;
		}
	}

	/**
	 * Compiles the pattern case-insensitively. Any exception, such as a non-numeric suffix, stops
	 * processing and returns the string with the spans applied so far.
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze,int[] idArray) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze,
				Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0,idArray);
		} catch (Exception e) {
		}
		return spannableString;
	}
}
