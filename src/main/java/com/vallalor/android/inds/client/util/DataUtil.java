/*
 * Small static helpers for text: random keys, pinyin conversion of Chinese names, wrapping a
 * stream in a reader with a charset, and testing for a leading Latin letter.
 */
package com.vallalor.android.inds.client.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DataUtil {

	/**
	 * A random key of 32 hex characters (a UUID without its dashes).
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The name in lower-case pinyin without tones, each Chinese character by its first reading;
	 * other characters are kept as they are.
	 */
	public static String getPinyinString(String name) {
		if (name == null) {
			return "";
		}
		// Lower case, no tone marks, and ü written as v, so the Chinese part of a name becomes
		// plain ASCII.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			try {
				// Null for characters without a reading, so in "Li 2" the letters, space and digit
				// pass through unchanged.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Reached only if the format combination is rejected; the character is then
				// appended as is.
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static BufferedReader getBufReader(InputStream is, String charset)
			throws UnsupportedEncodingException {
		// Closing the returned reader also closes is; an unknown charset name throws before any
		// read.
		return new BufferedReader(new InputStreamReader(is, charset));
	}

	/**
	 * True when the first character is a Latin letter.
	 */
	public static boolean MatchA2Z(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		char c = s.charAt(0);
		// Only ASCII letters count, so accented letters, digits and Chinese characters give false.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

}
