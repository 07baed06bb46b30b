/*
 * Builds lists of WeekDate days for a week view. Each list holds seven consecutive days after or
 * before a given calendar, or the current week starting today, or one entry per distinct day found
 * in a list of calendar records. Every WeekDate gets its own Calendar, an "MM-dd" date string in
 * the default locale, a weekday label taken from the cycleWeek string array, and a today flag. The
 * helpers getDateStr and getWeekDayStr supply the two strings for all three builders, so a change
 * to either format shows up in every list.
 */
package com.zallevan.officehelper.calendar;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.WeekDate;
import com.zallevan.officehelper.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarData {
    private static final String CALENDAR_DATE_FORMAT = "MM-dd";

    /**
     * 返回当前周的日期
     *
     * @return 当前周的日期集合
     */
    public static List<WeekDate> getCurrentWeekDates() {
        Calendar calendar = Calendar.getInstance();
        // Step back one day because getNextWeekDates starts at offset +1. The first element is
        // then today: on a Wednesday the list runs Wednesday through the next Tuesday.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        List<WeekDate> list = getNextWeekDates(calendar);
        // 获得当前周的日期的集合，且第一个元素就是当前日期
        list.get(0).setToday(true);
        return list;
    }

    /**
     * 得到前一周的日期
     */
    public static List<WeekDate> getPrevWeekDates(Calendar calendar) {
        // 如果参数为空，就返回null
        if (calendar == null) {
            // A null calendar yields null, not an empty list, so callers must check for null.
            return null;
        }

        List<WeekDate> list = new ArrayList<WeekDate>();
        // Offsets -7..-1 give the seven days before the given day, oldest first. A calendar on the
        // 10th yields the 3rd through the 9th, and the 10th itself is left out.
        for (int i = -7; i <= -1; i++) {
            Calendar cal = Calendar.getInstance();
            // Each day is built on a fresh Calendar, so the caller's calendar is never changed and
            // no two WeekDates share one instance.
            cal.setTimeInMillis(calendar.getTimeInMillis());
            cal.add(Calendar.DAY_OF_MONTH, i);
            WeekDate wDate = new WeekDate();
            wDate.setCalendar(cal);
            wDate.setDateString(getDateStr(cal));
            wDate.setToday(false);
            wDate.setWeekDayString(getWeekDayStr(cal));
            list.add(wDate);
        }
        return list;
    }

    /**
     * 得到后一周的日期
     */
    public static List<WeekDate> getNextWeekDates(Calendar calendar) {
        if (calendar == null) {
            return null;
        }

        List<WeekDate> list = new ArrayList<WeekDate>();
        // Offsets 1..7 give the seven days after the given day, excluding that day. A calendar on
        // the 10th yields the 11th through the 17th.
        for (int i = 1; i <= 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendar.getTimeInMillis());
            cal.add(Calendar.DAY_OF_MONTH, i);
            WeekDate wDate = new WeekDate();
            wDate.setCalendar(cal);
            wDate.setDateString(getDateStr(cal));
            wDate.setToday(false);
            wDate.setWeekDayString(getWeekDayStr(cal));
            list.add(wDate);
        }
        return list;
    }

    private static String getWeekDayStr(Calendar calendar) {
        String[] weeks = MyApplication.getContext().getResources().getStringArray(R.array.cycleWeek);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index from 0
        // to 6. The array therefore needs at least seven entries, with Sunday first.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String getDateStr(Calendar calendar) {
        // A new formatter is built on every call. With the "MM-dd" pattern, March 5 is formatted
        // as "03-05".
        SimpleDateFormat df = new SimpleDateFormat(CALENDAR_DATE_FORMAT, Locale.getDefault());
        return df.format(calendar.getTime());
    }

    /**
     * 根据日历记录列表组成日期WeekDate列表
     */
    public static List<WeekDate> getDatesByCalRecords(List<CalendarRecord> calRecords) {
        // Groups records by day in order of first appearance, so the input order decides the order
        // of the days. A null list throws at the loop.
        List<WeekDate> list = new ArrayList<WeekDate>();
        Calendar calendar = Calendar.getInstance();
        for (CalendarRecord calendarRecord : calRecords) {
            // The value returned by TimeUtil.getDayStart is the grouping key. Records whose keys
            // are equal share a single WeekDate.
            long tempTime = TimeUtil.getDayStart(calendarRecord.getStartTime());
            calendar.setTimeInMillis(tempTime);
            boolean isExistDate = false;
            for (WeekDate wd : list) {
                // Calendar.equals compares the time in milliseconds and the calendar settings. All
                // instances here come from getInstance, so equal day keys match. The linear search
                // grows with the number of distinct days already in the list.
                if (wd.getCalendar().equals(calendar)) {
                    wd.getCalendarRecords().add(calendarRecord);
                    isExistDate = true;
                    break;
                }
            }
            if (!isExistDate) {
                WeekDate wDate = new WeekDate();
                wDate.setCalendar((Calendar) calendar.clone());
                wDate.setDateString(getDateStr(calendar));
                wDate.setToday(false);
                wDate.setWeekDayString(getWeekDayStr(calendar));
                wDate.getCalendarRecords().add(calendarRecord);
                list.add(wDate);
            }
        }

        return list;
    }
}
