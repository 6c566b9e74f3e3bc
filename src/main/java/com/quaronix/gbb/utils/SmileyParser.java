/*
 * Turns codes of the form "ffff" plus three digits inside text into inline images. init() builds
 * the singleton from a Context, pairing each code in smileyTexts with the drawable at the same
 * index and compiling one regex that matches any code. addSmileySpans() scans text with that regex
 * and lays an ImageSpan over each match that has a drawable. getInstance() returns null until
 * init() has run, and a second init() replaces the instance.
 */
package com.quaronix.gbb.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.quaronix.gbb.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	/**
	 * Set only by init() and shared by all callers of getInstance().
	 */
	private static SmileyParser instance;
	/**
	 * Index i here must match smileyTexts[i], expression1 paired with "ffff000"; this array holds
	 * 112 entries, so the last code, "ffff112", has no drawable.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = { R.drawable.expression1,
			R.drawable.expression2, R.drawable.expression3,
			R.drawable.expression4, R.drawable.expression5,
			R.drawable.expression6, R.drawable.expression7,
			R.drawable.expression8, R.drawable.expression9,
			R.drawable.expression10, R.drawable.expression11,
			R.drawable.expression12, R.drawable.expression13,
			R.drawable.expression14, R.drawable.expression15,
			R.drawable.expression16, R.drawable.expression17,
			R.drawable.expression18, R.drawable.expression19,
			R.drawable.expression20, R.drawable.expression21,
			R.drawable.expression22, R.drawable.expression23,
			R.drawable.expression24, R.drawable.expression25,
			R.drawable.expression26, R.drawable.expression27,
			R.drawable.expression28, R.drawable.expression29,
			R.drawable.expression30, R.drawable.expression31,
			R.drawable.expression32, R.drawable.expression33,
			R.drawable.expression34, R.drawable.expression35,
			R.drawable.expression36, R.drawable.expression37,
			R.drawable.expression38, R.drawable.expression39,
			R.drawable.expression40, R.drawable.expression41,
			R.drawable.expression42, R.drawable.expression43,
			R.drawable.expression44, R.drawable.expression45,
			R.drawable.expression46, R.drawable.expression47,
			R.drawable.expression48, R.drawable.expression49,
			R.drawable.expression50, R.drawable.expression51,
			R.drawable.expression52, R.drawable.expression53,
			R.drawable.expression54, R.drawable.expression55,
			R.drawable.expression56, R.drawable.expression57,
			R.drawable.expression58, R.drawable.expression59,
			R.drawable.expression60, R.drawable.expression61,
			R.drawable.expression62, R.drawable.expression63,
			R.drawable.expression64, R.drawable.expression65,
			R.drawable.expression66, R.drawable.expression67,
			R.drawable.expression68, R.drawable.expression69,
			R.drawable.expression70, R.drawable.expression71,
			R.drawable.expression72, R.drawable.expression73,
			R.drawable.expression74, R.drawable.expression75,
			R.drawable.expression76, R.drawable.expression77,
			R.drawable.expression78, R.drawable.expression79,
			R.drawable.expression80, R.drawable.expression81,
			R.drawable.expression82, R.drawable.expression83,
			R.drawable.expression84, R.drawable.expression85,
			R.drawable.expression86, R.drawable.expression87,
			R.drawable.expression88, R.drawable.expression89,
			R.drawable.expression90, R.drawable.expression91,
			R.drawable.expression92, R.drawable.expression93,
			R.drawable.expression94, R.drawable.expression95,
			R.drawable.expression96, R.drawable.expression97,
			R.drawable.expression98, R.drawable.expression99,
			R.drawable.expression100, R.drawable.expression101,
			R.drawable.expression102, R.drawable.expression103,
			R.drawable.expression104, R.drawable.expression105,
			R.drawable.expression106, R.drawable.expression107,
			R.drawable.expression108, R.drawable.expression109,
			R.drawable.expression110, R.drawable.expression111,
			R.drawable.expression112};
	/**
	 * Every code is seven characters and all are distinct, so no code is a prefix of another and
	 * the order of alternatives in the pattern never changes which code matches.
	 */
	private final String[] smileyTexts = { "ffff000", "ffff001", "ffff002",
			"ffff003", "ffff004", "ffff005", "ffff006", "ffff007", "ffff008",
			"ffff009", "ffff010", "ffff011", "ffff012", "ffff013", "ffff014",
			"ffff015", "ffff016", "ffff017", "ffff018", "ffff019", "ffff020",
			"ffff021", "ffff022", "ffff023", "ffff024", "ffff025", "ffff026",
			"ffff027", "ffff028", "ffff029", "ffff030", "ffff031", "ffff032",
			"ffff033", "ffff034", "ffff035", "ffff036", "ffff037", "ffff038",
			"ffff039", "ffff040", "ffff041", "ffff042", "ffff043", "ffff044",
			"ffff045", "ffff046", "ffff047", "ffff048", "ffff049", "ffff050",
			"ffff051", "ffff052", "ffff053", "ffff054", "ffff055", "ffff056",
			"ffff057", "ffff058", "ffff059", "ffff060", "ffff061", "ffff062",
			"ffff063", "ffff064", "ffff065", "ffff066", "ffff067", "ffff068",
			"ffff069", "ffff070", "ffff071", "ffff072", "ffff073", "ffff074",
			"ffff075", "ffff076", "ffff077", "ffff078", "ffff079", "ffff080",
			"ffff081", "ffff082", "ffff083", "ffff084", "ffff085", "ffff086",
			"ffff087", "ffff088", "ffff089", "ffff090", "ffff091", "ffff092",
			"ffff093", "ffff094", "ffff095", "ffff096", "ffff097", "ffff098",
			"ffff099", "ffff100", "ffff101", "ffff102", "ffff103", "ffff104",
			"ffff105", "ffff106", "ffff107", "ffff108", "ffff109", "ffff110",
			"ffff111", "ffff112" };
	/**
	 * Code to drawable id, filled once in the constructor with 112 keys, "ffff000" through
	 * "ffff111".
	 */
	private final HashMap<String, Integer> smileyMap;
	/**
	 * One alternation of all 113 codes, compiled once and reused for every call.
	 */
	private final Pattern pattern;
	private final Context context;

	public static SmileyParser getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new SmileyParser(context);
	}

	private SmileyParser(Context context) {
		// Kept for the life of the singleton so addSmileySpans can load drawables from its
		// resources.
		this.context = context;
		smileyMap = buildSmileyToRes();
		pattern = buildPattern();
	}

	private HashMap<String, Integer> buildSmileyToRes() {
		if (DEFAULT_SMILEY_RES_IDS.length != DEFAULT_SMILEY_RES_IDS.length) {
			throw new IllegalStateException(
					"Smiley resource ID/text mismatch");
		}

		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
				DEFAULT_SMILEY_RES_IDS.length);
		// The loop bound is the drawable array's length, so with 112 ids and 113 codes the pairs
		// cover indices 0 to 111.
		for (int i = 0; i < DEFAULT_SMILEY_RES_IDS.length; i++) {
			smileyToRes.put(smileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
		}

		return smileyToRes;
	}

	private Pattern buildPattern() {
		// Only an initial capacity; each quoted code takes more than three characters, so the
		// builder grows as it is filled.
		StringBuilder patternString = new StringBuilder(
				DEFAULT_SMILEY_RES_IDS.length * 3);
		patternString.append('(');
		for (String s : smileyTexts) {
			// Pattern.quote wraps each code in \Q and \E so it is matched as literal text.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Swaps the trailing '|' left by the loop for ')', giving "(\Qffff000\E|...|\Qffff112\E)".
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	/**
	 * Works on a new SpannableStringBuilder copy, so the passed text is not changed. Example: in
	 * "hi ffff003!" the match covers indices 3 to 10, the code maps to index 3 of the id array,
	 * expression4, and that image is drawn in place of those seven characters.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			// A code without a drawable entry has no key in smileyMap and is left as plain text.
			final Integer resId = smileyMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			final Drawable drawable = context.getResources().getDrawable(resId);
			// Sized as a square with side ExpressionUtil.width; ImageSpan draws the drawable at
			// these bounds.
			drawable.setBounds(0, 0, ExpressionUtil.width,
					ExpressionUtil.width);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the code out of the
			// image span.
			builder.setSpan(new ImageSpan(drawable), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	/**
	 * True if any code appears anywhere in str, including "ffff112", which addSmileySpans leaves
	 * as text; no drawable is looked up.
	 */
	public boolean isIcon(String str){
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
}
