/*
 * Parses date text in dash- or slash-separated forms, with or without time, turning blank text
 * into null and unparseable text into IllegalArgumentException.
 */
package com.belvefen.kcloud.core.utils;

import java.text.ParseException;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * The commons-lang strict parser tries these patterns in order; strict parsing rejects
	 * out-of-range fields, such as a 30th of February, instead of rolling them over.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/**
	 * 按常用格式解析日期文本，空文本为null
	 * 
	 * @throws IllegalArgumentException 文本不是可识别的日期
	 */
	public static Date parseDate(String str) {
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		try {
			// The text is trimmed first, so surrounding spaces are accepted.
			return org.apache.commons.lang.time.DateUtils.parseDateStrictly(str.trim(), PATTERNS);
		} catch (ParseException e) {
			throw new IllegalArgumentException("无法识别的日期：" + str, e);
		}
	}
}
