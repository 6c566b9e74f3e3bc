/*
 * Groups names and user records under one uppercase first-letter key, with "#" for anything else.
 * The key comes from the pinyin of a leading Chinese character or from a leading ASCII letter.
 * Each of the two HashList fields is built with a KeySort whose getKey calls the matching key
 * method. The adapter reads the user list through its getter.
 */
package com.demo.pinyin;

import com.quaronix.gbb.vo.BaseVo;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {
	/**
	 *  返回name的 hashList集合
	 *
	 */
	private HashList<String, String> hashList = new HashList<String, String>(new KeySort<String, String>() {
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});
	
	/**
	 *  返回user的 hashList集合
	 *
	 */
	public HashList<String, BaseVo.UserInfo> hashListUserInfo = new HashList<String, BaseVo.UserInfo>(new KeySort<String, BaseVo.UserInfo>() {
		public String getKey(BaseVo.UserInfo valueUserInfo) {
			return getFirstCharUserInfo(valueUserInfo);
		}
	});
	
	
	/**
	 * Takes the first character of the nickname. pinyin4j returns null for characters with no
	 * Hanyu reading; those are upper-cased if they are ASCII a–z (97–122 minus 32 gives 65–90) and
	 * kept only if they then fall in A–Z. Otherwise the first reading's initial letter is
	 * upper-cased: a reading such as "zhang1" gives 'z' - 32 = 'Z'. A digit such as '3' stays "#".
	 */
	public String getFirstCharUserInfo(BaseVo.UserInfo valueUserInfo) {
		String value = valueUserInfo.getNickName();
		// An empty or missing nickname falls into the "#" group.
		if (value == null || value.length() == 0) {
			return "#";
		}
		char pinyinChar = value.charAt(0);
		String[] print = PinyinHelper.toHanyuPinyinStringArray(pinyinChar);

		String firstLetter = "#";
		if (print == null) {
			if (pinyinChar >= 97 && pinyinChar <= 122) {
				pinyinChar -= 32;
			}
			if (pinyinChar >= 65 && pinyinChar <= 90) {
				firstLetter = String.valueOf(pinyinChar);
			}
		} else
			firstLetter = String.valueOf((char) (print[0].charAt(0) - 32));
		if(firstLetter==null)
		{
			firstLetter = "?";
		}
		return firstLetter;
	}
	/**
	 * Same rule as getFirstCharUserInfo, applied to a plain string; the adapter also calls it to
	 * label group headers.
	 */
	public String getFirstChar(String value) {
		if (value == null || value.length() == 0) {
			return "#";
		}
		char pinyinChar = value.charAt(0);
		String firstLetter = "#";
		String[] print = PinyinHelper.toHanyuPinyinStringArray(pinyinChar);
		if (print == null) {
			if (pinyinChar >= 97 && pinyinChar <= 122) {
				pinyinChar -= 32;
			}
			if (pinyinChar >= 65 && pinyinChar <= 90) {
				firstLetter = String.valueOf(pinyinChar);
			}
		} else
			firstLetter = String.valueOf((char) (print[0].charAt(0) - 32));
		if (firstLetter==null){
			firstLetter = "?";
		}
		return firstLetter;
	}

	public HashList<String, String> getHashList() {
		return hashList;

	}
	
	public HashList<String, BaseVo.UserInfo> getHashListUserInfo() {
		return hashListUserInfo;

	}

}
