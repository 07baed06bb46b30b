/*
 * Converts between epoch milliseconds and the text shown on screens. Every formatter builds a
 * fresh SimpleDateFormat through format, and every parser goes through the strict parse. The -1
 * that parse returns on failure is turned by the public parsers into 0, "0" or an empty string.
 * Day boundaries, same-day tests and relative labels are built on java.util.Calendar in the
 * default time zone. The list labels test today, then yesterday, then this year, and the first
 * band that matches wins.
 */
package com.zallevan.officehelper.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：把毫秒时间格式化成各界面显示的文字，并把界面上的文字解析回毫秒。
 * Formatting and parsing use the device's default time zone.
 */
public class TimeUtil
{
	/** 日期 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/** 日期时间 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/** 时分 */
	public static final String TIME_FORMAT = "HH:mm";
	/** 中文日期时间，审批界面显示与解析用 */
	public static final String DATE_TIME_ZH_FORMAT = "yyyy年MM月dd日 HH:mm";
	/** 中文日期 */
	public static final String DATE_ZH_FORMAT = "yyyy年MM月dd日";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from SUNDAY = 1 to SATURDAY
	 * = 7.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(long time, String pattern)
	{
		// A new formatter per call means no SimpleDateFormat is shared between calls or threads;
		// the class is not synchronized.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Strict parse; returns -1 when the text does not match the pattern. */
	private static long parse(String text, String pattern)
	{
		if (text == null)
		{
			return -1;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		// Non-lenient, so an out-of-range field such as "2016-02-30" fails instead of rolling into
		// March. DateFormat.parse(String) still stops once the pattern is matched and ignores
		// trailing text, which is why isDate checks by formatting the result back.
		sdf.setLenient(false);
		try
		{
			return sdf.parse(text.trim()).getTime();
		}
		catch (ParseException e)
		{
			return -1;
		}
	}

	/** 当前时间毫秒数 */
	public static long getToDay()
	{
		return System.currentTimeMillis();
	}

	/** 本月第一天 00:00:00.000 的毫秒数 */
	public static long getMonthFirstDay()
	{
		Calendar cal = Calendar.getInstance();
		// Moves the current instant to day 1 of this month; getDayStart then zeroes the clock
		// fields.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return getDayStart(cal);
	}

	/** 当前年月，如 "2016年03月" */
	public static String getYearMonth()
	{
		return format(System.currentTimeMillis(), "yyyy年MM月");
	}

	/** 当天 00:00:00.000；传入的 Calendar 不被修改 */
	public static long getDayStart(Calendar calendar)
	{
		// Only the instant is read, so the time zone of the passed Calendar plays no part; the day
		// boundary comes from the default zone.
		return getDayStart(calendar.getTimeInMillis());
	}

	public static long getDayStart(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** 当天 23:59:59.999；传入的 Calendar 不被修改 */
	public static long getDayEnd(Calendar calendar)
	{
		return getDayEnd(calendar.getTimeInMillis());
	}

	public static long getDayEnd(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();
	}

	/** 两个时间是否在同一天 */
	public static boolean isOnday(long time1, long time2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		// The year is compared as well, because DAY_OF_YEAR alone would match, for example, 5
		// March of two different years.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 是否是今天 */
	public static boolean isToday(long time)
	{
		return isOnday(time, System.currentTimeMillis());
	}

	private static boolean isYesterday(long time)
	{
		Calendar cal = Calendar.getInstance();
		// Steps back one calendar day from now and keeps the clock time, so the result falls on
		// the previous date even across a daylight-saving change.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return isOnday(time, cal.getTimeInMillis());
	}

	private static boolean isThisYear(long time)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time);
		return c1.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 星期几，如 "星期一" */
	public static String getWeekOfDate(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// For a Monday DAY_OF_WEEK is 2, giving index 1 and "星期一".
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 星期几，参数为 "yyyy-MM-dd"；无法解析时返回 "" */
	public static String getWeekOfDate(String date)
	{
		// -1 is the failure value from parse; unparsable or null input gives "" rather than an
		// exception.
		long time = parse(date, DATE_FORMAT);
		if (time == -1)
		{
			return "";
		}
		return getWeekOfDate(time);
	}

	/** 几号，如 "5" */
	public static String getDay(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}

	/** "yyyy-MM-dd" */
	public static String getDateStr(long time)
	{
		return format(time, DATE_FORMAT);
	}

	public static String getDateStr(Calendar calendar)
	{
		return getDateStr(calendar.getTimeInMillis());
	}

	/** "yyyy-MM-dd"，日期选择器读回的格式 */
	public static String getDateByLong(long time)
	{
		return format(time, DATE_FORMAT);
	}

	/** "yyyy-MM-dd" */
	public static String getDateData(long time)
	{
		return format(time, DATE_FORMAT);
	}

	/** "yyyy-MM-dd" */
	public static String getSimpleDateStr(long time)
	{
		return format(time, DATE_FORMAT);
	}

	/** "yyyyMMdd"，不带分隔符 */
	public static String getDateStrNoSplite(long time)
	{
		return format(time, "yyyyMMdd");
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getFullDateStr(Calendar calendar)
	{
		return format(calendar.getTimeInMillis(), DATE_TIME_FORMAT);
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getSimpleFullDateStr(long time)
	{
		return format(time, DATE_TIME_FORMAT);
	}

	/** "HH:mm" */
	public static String getSimplDateStr(long time)
	{
		return format(time, TIME_FORMAT);
	}

	/** "HH:mm" */
	public static String getTimeStrByLong(long time)
	{
		return format(time, TIME_FORMAT);
	}

	/** "yyyy年MM月dd日"，考勤标题及按日期列出的考勤行 */
	public static String getKaoNameDate(long time)
	{
		return format(time, DATE_ZH_FORMAT);
	}

	/** "yyyy年MM月dd日" */
	public static String getDateZh(long time)
	{
		return format(time, DATE_ZH_FORMAT);
	}

	/** "MM月dd日 HH:mm" */
	public static String getDateTimeZh(long time)
	{
		return format(time, "MM月dd日 HH:mm");
	}

	/** "yyyy年MM月dd日 HH:mm"，由 getExamineTimeLong 解析回来 */
	public static String getTimeZh(long time)
	{
		return format(time, DATE_TIME_ZH_FORMAT);
	}

	/** "yyyy-MM-dd HH:mm"，由 getExamineTimeLong2 解析回来 */
	public static String getTimeZheng(long time)
	{
		return format(time, DATE_TIME_FORMAT);
	}

	/** 审批时间 "MM-dd HH:mm" */
	public static String getSimpleExamineStr(long time)
	{
		return format(time, "MM-dd HH:mm");
	}

	/** 审批创建时间 "yyyy-MM-dd HH:mm" */
	public static String getSimpleExamineStrCreate(long time)
	{
		return format(time, DATE_TIME_FORMAT);
	}

	/** 解析 getTimeZh 的文字（也接受 getTimeZheng 的格式）；无法解析时返回 0 */
	public static long getExamineTimeLong(String text)
	{
		// Tries the Chinese form first and the dashed form second, so text from either getTimeZh
		// or getTimeZheng is accepted; getExamineTimeLong2 only reverses the order.
		long time = parse(text, DATE_TIME_ZH_FORMAT);
		if (time == -1)
		{
			time = parse(text, DATE_TIME_FORMAT);
		}
		// Failure is reported to callers as 0, not as -1.
		return time == -1 ? 0 : time;
	}

	/** 解析 getTimeZheng 的文字（也接受 getTimeZh 的格式）；无法解析时返回 0 */
	public static long getExamineTimeLong2(String text)
	{
		long time = parse(text, DATE_TIME_FORMAT);
		if (time == -1)
		{
			time = parse(text, DATE_TIME_ZH_FORMAT);
		}
		return time == -1 ? 0 : time;
	}

	/** 出差目的地时间：把 getTimeZh 的文字转成毫秒数字符串 */
	public static String getChuChaiTimeLong(String text)
	{
		// Unparsable text yields the string "0" here.
		return String.valueOf(getExamineTimeLong(text));
	}

	/** 星期，"yyyy-MM-dd 星期一" */
	public static String getDateWeek(long time)
	{
		return format(time, DATE_FORMAT) + " " + getWeekOfDate(time);
	}

	/** 日期星期时间，"yyyy-MM-dd 星期一 HH:mm" */
	public static String getDateWeekTime(long time)
	{
		return format(time, DATE_FORMAT) + " " + getWeekOfDate(time) + " " + format(time, TIME_FORMAT);
	}

	/**
	 * 列表时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd"。
	 */
	public static String getDisplayDate(long time)
	{
		// Order matters: on 1 January a time from 31 December is caught by isYesterday and shows
		// "昨天" before the this-year test could send it to the full-date branch.
		if (isToday(time))
		{
			return format(time, TIME_FORMAT);
		}
		if (isYesterday(time))
		{
			return "昨天";
		}
		if (isThisYear(time))
		{
			return format(time, "MM-dd");
		}
		return format(time, DATE_FORMAT);
	}

	/**
	 * 带时刻的列表时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
	 */
	public static String getDisplayDateWithTime(long time)
	{
		if (isToday(time))
		{
			return format(time, TIME_FORMAT);
		}
		if (isYesterday(time))
		{
			return "昨天 " + format(time, TIME_FORMAT);
		}
		if (isThisYear(time))
		{
			return format(time, "MM-dd HH:mm");
		}
		return format(time, DATE_TIME_FORMAT);
	}

	/**
	 * 同事圈时间：一分钟内 "刚刚"，一小时内 "N分钟前"，今天 "N小时前"，昨天 "昨天 HH:mm"，
	 * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
	 */
	public static String getMomentTime(long time, Context context)
	{
		long diff = System.currentTimeMillis() - time;
		// diff >= 0 keeps times later than now out of the relative branch; such a time later today
		// then fails isYesterday and shows as "MM-dd HH:mm".
		if (diff >= 0 && isToday(time))
		{
			if (diff < 60 * 1000L)
			{
				return "刚刚";
			}
			if (diff < 60 * 60 * 1000L)
			{
				// Whole minutes, truncated: 125,000 ms gives 2, that is "2分钟前".
				return diff / (60 * 1000L) + "分钟前";
			}
			// Whole hours, truncated: 5,400,000 ms (90 minutes) gives "1小时前".
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (isYesterday(time))
		{
			return "昨天 " + format(time, TIME_FORMAT);
		}
		if (isThisYear(time))
		{
			return format(time, "MM-dd HH:mm");
		}
		return format(time, DATE_TIME_FORMAT);
	}

	/** 个人同事圈日期栏：今天 "今天"，昨天 "昨天"，其他 "M-d"（如 "3-15"） */
	public static String getDateStrByLong(long time)
	{
		if (isToday(time))
		{
			return "今天";
		}
		if (isYesterday(time))
		{
			return "昨天";
		}
		// "M-d" drops leading zeros and the year, so 7 March of any year shows as "3-7".
		return format(time, "M-d");
	}

	/** 通话时长，毫秒转 "mm:ss"，如 65000 为 "01:05" */
	public static String milliToMinute(long milli)
	{
		if (milli < 0)
		{
			// Negative durations are clamped and show as "00:00".
			milli = 0;
		}
		long seconds = milli / 1000;
		// Minutes are not wrapped into hours: 3,725,000 ms is 3725 s, shown as "62:05".
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 解析日期文字：type 0 为 "yyyy-MM-dd"，其他为 "yyyy-MM-dd HH:mm"。无法解析时返回 0。
	 */
	public static long getDateFormat(String text, int type)
	{
		// Any type other than 0 selects the date-time pattern.
		long time = parse(text, type == 0 ? DATE_FORMAT : DATE_TIME_FORMAT);
		return time == -1 ? 0 : time;
	}

	/** 解析 "yyyy-MM-dd"；无法解析时返回 0 */
	public static long getLongFromeDate(String date)
	{
		return getDateFormat(date, 0);
	}

	/** 文字是否完全符合给定的日期格式，如 "2016-03-07" 符合 "yyyy-MM-dd"，"2016-3-7" 不符合 */
	public static boolean isDate(String text, String pattern)
	{
		long time = parse(text, pattern);
		// Round-trip check: "2016-3-7" parses, but it formats back as "2016-03-07", which differs
		// from the input, so it is rejected; trailing text is rejected the same way. text.trim()
		// is reached only after parse succeeded, so text is non-null there.
		return time != -1 && format(time, pattern).equals(text.trim());
	}

	/**
	 * 循环结束日期的默认值，参数与结果都是 "yyyy-MM-dd"：isYear 为 true 时加一年，否则加一个月。
	 * 无法解析的参数从今天算起。
	 */
	public static String getNextDate(String date, boolean isYear)
	{
		Calendar cal = Calendar.getInstance();
		long time = parse(date, DATE_FORMAT);
		// Null or unparsable input leaves cal at the current instant, so the result is counted
		// from today.
		if (time != -1)
		{
			cal.setTimeInMillis(time);
		}
		if (isYear)
		{
			cal.add(Calendar.YEAR, 1);
		}
		else
		{
			// Calendar.add clamps the day to the target month: "2016-01-31" plus one month gives
			// "2016-02-29", and "2016-02-29" plus one year gives "2017-02-28".
			cal.add(Calendar.MONTH, 1);
		}
		return getDateStr(cal);
	}

	/** 往后推 years 年的毫秒数 */
	public static long getNextYeardate(long time, int years)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// A negative years value moves back in time; a 29 February start is clamped as in
		// getNextDate.
		cal.add(Calendar.YEAR, years);
		return cal.getTimeInMillis();
	}

	/** 去掉秒和毫秒，按四舍五入取到整分钟 */
	public static long getDateConvert(long time)
	{
		long minute = 60 * 1000L;
		// Adding half a minute before the integer division rounds half up: 90,000 ms becomes
		// 120,000 and 89,999 ms becomes 60,000. The rounding works on the epoch value, not on
		// local clock fields.
		return (time + minute / 2) / minute * minute;
	}
}
