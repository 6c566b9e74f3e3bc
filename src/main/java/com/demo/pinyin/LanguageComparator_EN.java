/*
 * Orders strings alphabetically, ignoring letter case, through compareToIgnoreCase.
 */
package com.demo.pinyin;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {

	@Override
	public int compare(String ostr1, String ostr2) {
		return ostr1.compareToIgnoreCase(ostr2);
	}

}
