package com.zallevan.officehelper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The time texts the lists show, the approval time that is shown and read back, and string rules callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class TextAndTimeRulesTest {

	private static final long MINUTE = 60 * 1000L;

	private static long at(Calendar day, int hour, int minute) {
		Calendar cal = (Calendar) day.clone();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTimeInMillis();
	}

	@Test
	public void listDatesShowTheTimeTodayYesterdayThenTheDate() {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// a day of this year that is neither today nor yesterday
		boolean early = today.get(Calendar.DAY_OF_YEAR) <= 2;
		Calendar thisYear = new GregorianCalendar(today.get(Calendar.YEAR), early ? Calendar.DECEMBER : Calendar.JANUARY,
				early ? 31 : 1);
		assertEquals("12:05", TimeUtil.getDisplayDate(at(today, 12, 5)));
		assertEquals("昨天", TimeUtil.getDisplayDate(at(yesterday, 12, 5)));
		assertEquals(early ? "12-31" : "01-01", TimeUtil.getDisplayDate(at(thisYear, 12, 5)));
		assertEquals("2015-03-07", TimeUtil.getDisplayDate(new GregorianCalendar(2015, Calendar.MARCH, 7, 9, 0).getTimeInMillis()));
	}

	@Test
	public void momentTimesCountMinutesAndHoursOfToday() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", TimeUtil.getMomentTime(now - 20 * 1000L, null));
		long minutesAgo = now - 3 * MINUTE - 1000;
		assertEquals(todayOr(minutesAgo, "3分钟前"), TimeUtil.getMomentTime(minutesAgo, null));
		long hoursAgo = now - 120 * MINUTE - 1000;
		assertEquals(todayOr(hoursAgo, "2小时前"), TimeUtil.getMomentTime(hoursAgo, null));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("昨天 08:30", TimeUtil.getMomentTime(at(yesterday, 8, 30), null));
	}

	/** Shortly after midnight a time some minutes ago is yesterday's. */
	private static String todayOr(long time, String expected) {
		return TimeUtil.isToday(time) ? expected : "昨天 " + TimeUtil.getTimeStrByLong(time);
	}

	@Test
	public void approvalTimeIsShownAndReadBack() {
		long time = new GregorianCalendar(2016, Calendar.MARCH, 7, 9, 30).getTimeInMillis();
		assertEquals("2016年03月07日 09:30", TimeUtil.getTimeZh(time));
		assertEquals(time, TimeUtil.getExamineTimeLong("2016年03月07日 09:30"));
		assertEquals(0, TimeUtil.getExamineTimeLong("3月7日"));
	}

	@Test
	public void stringRulesCallersRelyOn() {
		// the system reports the connected Wi-Fi name in quotes
		assertTrue(StringUtil.isSsidSame("\"Office-5G\"", "Office-5G"));
		assertFalse(StringUtil.isSsidSame("\"office-5g\"", "Office-5G"));
		// chat titles are cut at 20 characters
		assertEquals("一二三四五...", StringUtil.getSubString("一二三四五六", 5, true));
		assertEquals("一二三四五", StringUtil.getSubString("一二三四五", 5, true));
		assertTrue(StringUtil.isNumeric("0371"));
		assertFalse(StringUtil.isNumeric("12a"));
		assertFalse(StringUtil.isNumeric(""));
		// a group name may not hold punctuation, Chinese or Latin
		assertTrue(StringUtil.isSpecialChar("项目组！"));
		assertFalse(StringUtil.isSpecialChar("项目组 2026"));
	}
}
