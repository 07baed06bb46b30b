/*
 * Opens a wheel picker dialog and, when its positive button is pressed, writes the chosen value
 * into the given TextView. One path picks a full date from a yyyy-MM-dd string, or from
 * milliseconds turned into such a string. The other picks a day number from a numeric string. Each
 * call builds its own view, WheelMain and dialog.
 */
package com.zallevan.officehelper.widget.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.TimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateView {
    /**
     * 显示年月日时间选择器
     * @param activity  活动Activity
     * @param date      日期毫秒数
     * @param view          返回日期TextView
     */
    public static void initDataView(final Activity activity, long date, final TextView view) {
        // Formats the milliseconds as a string and reuses the string overload, so both entry
        // points share its parsing and fallback.
        String dateString = TimeUtil.getDateByLong(date);
        initDataView(activity, dateString, view);
    }

    /**
     * 显示年月日时间选择器
     * @param activity  活动Activity
     * @param dateString   日期字符串
     * @param view          返回日期TextView
     */
    public static void initDataView(final Activity activity, String dateString, final TextView view) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(activity);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = dateString;
        DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
        // Starts at the current time and is replaced only when the string passes the format check
        // and parses, so rejected input opens on today.
        Calendar calendar = Calendar.getInstance();
        if(TimeUtil.isDate(time, "yyyy-MM-dd")){
            try {
                calendar.setTime(fmt.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a month of 07 in the string yields 6, passed to
        // WheelMain unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year,month,day);
        //单击弹出选项菜单
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择时间").setView(timepickerview)
                .setPositiveButton(activity.getString(R.string.personal_cfw_dailog_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button updates the TextView, with text from WheelMain;
                        // cancel leaves it unchanged.
                        view.setText(wheelMain.getTime());
                    }
                }).setNegativeButton(activity.getString(R.string.personal_cfw_dailog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }


    /**
     * 显示天选择器
     * @param activity  活动Activity
     * @param dateString    日期字符串
     * @param view          返回日期TextView
     */
    public static String initDayView(final Activity activity, String dateString, final TextView view) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View timepickerview = inflater.inflate(R.layout.timepicker_day, null);
        ScreenInfo screenInfo = new ScreenInfo(activity);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // Integer.parseInt throws NumberFormatException for non-numeric text, such as a full date
        // string.
        int day = Integer.parseInt(dateString);
        wheelMain.initDateTimePickerDay(day);
        //单击弹出选项菜单
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择日期").setView(timepickerview)
                .setPositiveButton(activity.getString(R.string.personal_cfw_dailog_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Writes the day as a decimal string, the format this method parses on its
                        // next call.
                        view.setText(String.valueOf(wheelMain.getDayTime()));
                    }
                }).setNegativeButton(activity.getString(R.string.personal_cfw_dailog_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        // show() returns without waiting for a button, so this is the text the view held when the
        // dialog opened.
        return view.getText().toString();
    }
}
