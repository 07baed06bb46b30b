/*
 * Opens screens of the platform calendar app through Intents built on CalendarContract URIs. It
 * can show the calendar at a given moment, open the new-event screen prefilled from a record, or
 * view one event by its provider id. Three of the four methods catch ActivityNotFoundException and
 * show a short toast, while showCalendar lets that exception reach the caller.
 */
package com.zallevan.officehelper.calendar;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import com.zallevan.officehelper.model.CalendarRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LaunchSystemActivity {


    /**
     * 打开系统的日历列表
     *
     * @param mContext
     */
    public static void showCalendar(Context mContext) {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTime(new Date());
        // This is the current time in epoch milliseconds.
        long time = mCalendar.getTime().getTime();

        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time"); //$NON-NLS-1$
        builder.appendPath(Long.toString(time));
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // There is no try block here, so if no app handles the URI, ActivityNotFoundException
        // propagates to the caller.
        mContext.startActivity(intent);
    }

    /**
     * 打开系统的新建日历界面
     *
     * @param mContext
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void addNewCalendar(Context mContext, CalendarRecord calRecord) {
        try {
            // The extras only prefill the begin time, end time and title in the calendar app's
            // insert screen. This code inserts nothing itself; the user saves the event there.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calRecord.getStartTime())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calRecord.getEndTime())
                    .putExtra(CalendarContract.Events.TITLE, calRecord.getTitle());
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "cannot found activity", Toast.LENGTH_SHORT).show();
            // Unlike the two view methods, this one also logs the missing activity.
            Log.e("ActivityNotFoundException", e.toString());
        }
    }

    /**
     * 直接进入指定事件查看页
     *
     * @param calendarRecord
     * @param mContext
     */
    @SuppressLint("NewApi")
    public static void viewCalendarById(CalendarRecord calendarRecord, Context mContext) {
        try {
            // The value of calendarRecord.getId() is appended as the Events row id, so it must be
            // the id of an event in the system calendar provider.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarRecord.getId());

            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(uri);
            // The begin and end times go along with the view request, so the app shows that
            // occurrence's times.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarRecord.getStartTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarRecord.getEndTime());

            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "cannot found activity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 直接进入指定时间的日历查看页
     *
     * @param startMillis
     * @param mContext
     */
    @SuppressLint("NewApi")
    public static void viewCalendarTime(long startMillis, Context mContext) {
        try {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();

            builder.appendPath("time"); //$NON-NLS-1$
            // appendId adds the milliseconds as a path segment, building the same time URI as
            // showCalendar but for a caller-supplied moment.
            ContentUris.appendId(builder, startMillis);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(builder.build());

            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a toast is shown here, with no log entry.
            Toast.makeText(mContext, "cannot found activity", Toast.LENGTH_SHORT).show();
        }
    }
}
