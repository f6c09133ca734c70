/*
 * Adds thin aliases and number-format checks on top of commons-lang StringUtils, whose static
 * methods remain available through this class. Each isX check tries the matching parse and reports
 * whether it threw.
 */
package com.dc.base.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * 字符串工具类，在commons-lang的StringUtils之上增加项目常用方法
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 是否为null或空白字符串
	 */
	public static boolean isNullString(String str) {
		return isBlank(str);
	}

	/**
	 * 首字母大写
	 */
	public static String upperFirstChar(String str) {
		return capitalize(str);
	}

	/**
	 * 首字母小写
	 */
	public static String lowerFirstChar(String str) {
		return uncapitalize(str);
	}

	public static boolean isInteger(String str) {
		try {
			// Integer.parseInt(null) throws NumberFormatException, so null, "" and values outside
			// int range all give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isShort(String str) {
		try {
			// The range is -32768 to 32767, so "40000" gives false.
			Short.parseShort(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String str) {
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(String str) {
		try {
			// parseDouble(null) throws NullPointerException, hence the broader catch here and in
			// isFloat. Surrounding whitespace, exponents, "NaN", "Infinity" and a trailing d or f
			// all count as valid.
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFloat(String str) {
		try {
			Float.parseFloat(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 去掉空格、制表符与换行
	 */
	public static String replaceBlank(String str) {
		return str == null ? null : str.replaceAll("[ \\t\\r\\n]", "");
	}

	/**
	 * 邮件附件名编码，编码失败时返回原名
	 */
	public static String getEncodingStr(String str) {
		try {
			return MimeUtility.encodeText(str, "UTF-8", "B");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
