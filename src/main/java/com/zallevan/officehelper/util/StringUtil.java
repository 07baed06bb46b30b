/*
 * Collects string checks and small transforms: blank tests, digit, decimal, email and
 * special-character tests on precompiled patterns, truncation, UTF-8 Base64 encoding and SSID
 * comparison. Public methods handle null by returning false, "" or the input instead of throwing.
 */
package com.zallevan.officehelper.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、截取、数字/邮箱/特殊字符判断、Base64 编码、SSID 比较。
 */
public class StringUtil
{
	/**
	 * matches() on these patterns requires the whole string to fit; find() on SPECIAL_CHAR needs
	 * only one occurrence.
	 */
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	/**
	 * A decimal point is required: "1.5", "-2." and ".5" pass, while "15", "1.2.3" and exponent
	 * forms fail.
	 */
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+)");
	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	/**
	 * ASCII and full-width punctuation; underscore, hyphen and space are not in the class.
	 */
	private static final Pattern SPECIAL_CHAR = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？《》]");

	/** null、空串或只有空白 */
	public static boolean isBlank(String str)
	{
		// trim removes only characters up to U+0020, so a string of full-width spaces is not
		// blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str)
	{
		return !isBlank(str);
	}

	/** null 转为 ""，其他原样返回 */
	public static String null2blank(String str)
	{
		return str == null ? "" : str;
	}

	/** 只由数字 0-9 组成（至少一位）；null 和空串为 false */
	public static boolean isNumeric(String str)
	{
		// Not trimmed, unlike the decimal and email checks, so " 12" is false.
		return str != null && NUMERIC.matcher(str).matches();
	}

	/** 是否为带小数点的数字，如 "1.5"、"2."、".5" */
	public static boolean getNumberConvert(String str)
	{
		return str != null && DECIMAL.matcher(str.trim()).matches();
	}

	/** 是否为邮箱地址 */
	public static boolean isEmail(String str)
	{
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/** 是否含有特殊字符（中英文标点、符号） */
	public static boolean isSpecialChar(String str)
	{
		return str != null && SPECIAL_CHAR.matcher(str).find();
	}

	/**
	 * 超过 length 个字符时截取前 length 个字符，withEllipsis 为 true 时再加 "..."；
	 * 不超过时原样返回。null 返回 ""。
	 */
	public static String getSubString(String str, int length, boolean withEllipsis)
	{
		if (str == null)
		{
			return "";
		}
		// A negative length returns the string unchanged; length 0 on a non-empty string gives ""
		// or "...".
		if (length < 0 || str.length() <= length)
		{
			return str;
		}
		String sub = str.substring(0, length);
		return withEllipsis ? sub + "..." : sub;
	}

	/** UTF-8 字节的 Base64 编码（不换行） */
	public static String textToBase64(String text) throws UnsupportedEncodingException
	{
		if (text == null)
		{
			return "";
		}
		// NO_WRAP leaves out line breaks; e.g. "hi" gives "aGk=".
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * 两个 SSID 是否相同。系统返回的 SSID 可能带双引号（"\"abc\""），比较前去掉首尾空白和双引号；
	 * 大小写敏感。任一为空时为 false。
	 */
	public static boolean isSsidSame(String ssid1, String ssid2)
	{
		if (isBlank(ssid1) || isBlank(ssid2))
		{
			return false;
		}
		return trimQuotes(ssid1).equals(trimQuotes(ssid2));
	}

	private static String trimQuotes(String ssid)
	{
		String s = ssid.trim();
		// Quotes are removed only as a matching pair: " \"Lab\" " gives "Lab", while "\"Lab" and a
		// lone quote stay as they are.
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
		{
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}
}
