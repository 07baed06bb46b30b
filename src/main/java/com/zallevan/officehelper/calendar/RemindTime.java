/*
 * Translates reminder lead times in minutes to display labels and list positions. The position in
 * time matches the position in R.array.calendar_remind_time, so the two must keep the same order,
 * and the array needs at least as many entries as time.
 */
package com.zallevan.officehelper.calendar;

import android.content.Context;

import com.zallevan.officehelper.R;

/**
 * 提醒时间
 *
 */
public class RemindTime {
    /**
     * -1 不提醒，0准时，5提前五分钟，15提前15分钟，30提前30分钟，1小时，2小时，1天，2天 ,1周
     */
    private static int[] time = {-1, 0, 5, 15, 30, 60, 120, 1440, 2880, 1440 * 7};

    public static String getRemindTitle(Context ctx, int minutes) {
        String[] strTimes = ctx.getResources().getStringArray(R.array.calendar_remind_time);
        for (int i = 0; i < time.length; i++) {
            if (minutes == time[i]) {
                return strTimes[i];
            }
        }
        // A value not found in the table falls back to the first label, the one for -1. For
        // example, 45 minutes gets that label.
        return strTimes[0];
    }

    /**
     * 根据下标，返回相应的提醒时间
     */
    public static int getTimeByIndex(int index) {
        // There is no bounds check, so an index outside 0..9 throws.
        return time[index];
    }

    /**
     * 获得时间数组中对应数字的下标
     */
    public static int getTimeIndex(int time) {
        // A value not found in the table returns 0, the same index as -1. For example, 60 gives 5
        // and 45 gives 0.
        int index = 0;
        for (int i = 0; i < RemindTime.time.length; i++) {
            if (RemindTime.time[i] == time) {
                index = i;
                break;
            }
        }
        return index;
    }
}
