/*
 * One static helper that changes only the first character, so "URL" becomes "uRL".
 */
package com.belvefen.kcloud.core.api;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 首字母小写，如 UserName 变为 userName
	 */
	public static String firstLetterToLowerCase(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}
}
