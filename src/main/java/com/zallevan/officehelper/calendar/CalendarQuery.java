/*
 * Provides calendar queries for the rest of the app. Most methods delegate to
 * SystemCalendarManager with the current time or an id and return its result directly.
 * updateCalRecs fetches upcoming records from the server's search endpoint. On success it hands
 * them to the callback first and then saves each record locally through
 * SystemCalendarManager.saveCalendar, so later local queries can see them. LoadCalRecCallback is
 * the single callback type used by both the local and the server paths.
 */
package com.zallevan.officehelper.calendar;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.protocol.result.CalendarsResult;
import com.zallevan.officehelper.protocol.send.QueryCalendar;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;
import java.util.List;

public class CalendarQuery {
    /**
     * 每次从日程服务器读取的日程条数
     */
    private static final int CALENDAR_READ_LENGTH = 100;

    /**
     * The callback, if given, runs synchronously on the calling thread before the method returns,
     * with the same list that is returned. A null calendar returns null without calling the
     * callback.
     */
    public static List<CalendarRecord> getCalRecordsByDay(LoadCalRecCallback loadCalRecCallback, Calendar calendar) {
        if (calendar == null) {
            return null;
        }

        List<CalendarRecord> records = SystemCalendarManager.getCalendar(calendar);
        if (loadCalRecCallback != null) {
            loadCalRecCallback.calRecLoaded(records);
        }

        return records;
    }

    /**
     * 从服务器更新从现在开始的日历记录
     */
    public static void updateCalRecs(final LoadCalRecCallback loadCalRecCallback) {
        // loadCalRecCallback is called directly on success without a null check, so it must be
        // non-null whenever the server reports success.
        RequestResult queryCalResult = new RequestResult() {

            @Override
            public void onSuccess(Object resbody) {
                CalendarsResult result = (CalendarsResult) resbody;
                // Only the result code "0" counts as success, and any other code drops the
                // response silently. Putting the constant first keeps a null result code from
                // throwing.
                if ("0".equals(result.getResult())) {
                    List<CalendarRecord> records = result.getCalList();
                    // The callback sees the records before they are written locally, so a local
                    // query made inside the callback may not include them yet.
                    loadCalRecCallback.calRecLoaded(records);
                    //更新日历到本地
                    updateCalendarToLocal(records);
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                // On failure a toast is shown, and on error the text is only printed. In neither
                // case is the callback invoked, so a caller waiting on it hears nothing.
                Util.sendToast(failure);
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.print(error);
            }

        };
        QueryCalendar queryCalendar = new QueryCalendar();
        // The query starts at the current moment in milliseconds and asks for at most
        // CALENDAR_READ_LENGTH records. Records beyond the first 100 are not fetched by this call.
        queryCalendar.setStartTime(Calendar.getInstance().getTimeInMillis());
        queryCalendar.setLength(CALENDAR_READ_LENGTH);

        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", queryCalendar, "GET",
                ProtocolType.CALRECORDS, queryCalResult);
    }

    protected static void updateCalendarToLocal(List<CalendarRecord> records) {
        // Saves records one at a time in list order. A null list throws here.
        for (CalendarRecord calendarRecord : records) {
            SystemCalendarManager.saveCalendar(calendarRecord);
        }
    }

    /**
     * 判断日历是否在同一天
     */
    public static boolean inOneDay(Calendar time1, Calendar time2) {
        // Compares the year, month and day fields, each in its own calendar's time zone. 23:59 on
        // one day and 00:01 on the next give false even though they are two minutes apart. A null
        // argument throws.
        return time1.get(Calendar.YEAR) == time2.get(Calendar.YEAR)
                && time1.get(Calendar.MONTH) == time2.get(Calendar.MONTH)
                && time1.get(Calendar.DAY_OF_MONTH) == time2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 查询今天的日历
     */
    public static List<CalendarRecord> getTodayRecords(LoadCalRecCallback loadCalRecCallback) {
        return null;
    }

    /**
     * 判断一个customId日历是否存在
     */
    public static boolean isExistCal(long customId) {
        return SystemCalendarManager.isExistCal(customId);
    }

    /**
     * 获得第一个未开始的事件
     */
    public static CalendarRecord getNextTodayEvent() {
        // Passes the current time, so the result depends on when the call is made.
        return SystemCalendarManager.getTodayNextCalendar(Calendar.getInstance());
    }

    /**
     * 获得当天的3条事件
     */
    public static List<CalendarRecord> getNextToday3Event() {
        // Uses the current time as the reference point, like getNextTodayEvent.
        return SystemCalendarManager.getTodayNext3Calendar(Calendar.getInstance());
    }

    /**
     * 查询从现在开始当天的未结束事件
     */
    public static List<CalendarRecord> getTodayNextEvents() {
        return SystemCalendarManager.getTodayNextEvents(Calendar.getInstance());
    }

    /**
     * 通过CustomId获得CalendarRecord
     */
    public static CalendarRecord getCalendarById(long customId) {
        return SystemCalendarManager.getCalendarByCustomId(customId);
    }

    /**
     * 搜索日程
     */
    public static List<CalendarRecord> searchCalendars(String query) {
        return SystemCalendarManager.searchCalendars(query);
    }

    /**
     * Receives the loaded records from getCalRecordsByDay, which calls it synchronously, and from
     * updateCalRecs, which calls it from the request's success handler.
     */
    public interface LoadCalRecCallback {
        void calRecLoaded(List<CalendarRecord> calRecords);
    }
}
