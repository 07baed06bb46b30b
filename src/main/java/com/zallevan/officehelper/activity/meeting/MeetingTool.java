/*
 * Turns a reminder lead time given in minutes into a number plus a unit for display. Values under
 * 60 stay in minutes, values under 1440 become whole hours, and anything larger becomes whole
 * days, each by integer division: 90 gives 1 hour and 3000 gives 2 days. setNotifyText fills a
 * number view and a unit view; setNotifyString returns one joined string.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Context;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.StringUtil;

public class MeetingTool {
    /**
     * 函数：设置会议提醒时间显示 tv：会议提醒数字 tvunit：会议提醒单位
     * */
    public static void setNotifyText(String notify, TextView tv, TextView tvunit) {
        // Blank input and non-numeric input both show the no-reminder text with an empty unit.
        if (StringUtil.isBlank(notify)) {
            tv.setText(R.string.no_meeting_notify);
            tvunit.setText("");
        } else {
            try {
                int time = Integer.parseInt(notify);
                // Negative values also fall into the minute branch.
                if (time < 60) {
                    tv.setText(time + "");
                    tvunit.setText(R.string.wifi_history_duration_unit_minute);
                } else if (time < 1440) {
                    tv.setText((time / 60) + "");
                    tvunit.setText(R.string.wifi_history_duration_unit_hour);
                } else {
                    tv.setText((time / 60 / 24) + "");
                    tvunit.setText(R.string.day);
                }
            } catch (NumberFormatException e) {
                tv.setText(R.string.no_meeting_notify);
                tvunit.setText("");
                e.printStackTrace();
            }
        }
    }

    /**
     * 函数：时间单位的转换
     */
    public static String setNotifyString(String notify, Context context) {
        // Stays empty when parsing fails, including for null, which parseInt rejects with
        // NumberFormatException.
        String re = "";
        try {
            int time = Integer.parseInt(notify);
            if (time < 60) {
                re = time + context.getString(R.string.wifi_history_duration_unit_minute);
            } else if (time < 1440) {
                re = (time / 60) + context.getString(R.string.wifi_history_duration_unit_hour);
            } else {
                re = (time / 60 / 24) + context.getString(R.string.day);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return re;
    }

}
