/*
 * Feeds an ExpandableListView in which each group row is one WeekDate from the supplied list and
 * each child row is one of that day's CalendarRecord entries. Group rows show the date and weekday
 * text, and the day flagged as today is shaded gray. Child rows show a record's start time and
 * title. getChildrenCount and getChildView follow one rule: a day with a null or empty record list
 * still gets exactly one child, and that child shows the no-calendar message. Both row kinds reuse
 * recycled views through small holder objects kept in each view's tag.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.WeekDate;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class CalendarAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list itself is kept rather than a copy, so later changes to it are what the
     * next bind reads.
     */
    private List<WeekDate> mWeekDates;
    private Context mContext;

    public CalendarAdapter(Context context, List<WeekDate> weekDates) {
        mWeekDates = weekDates;
        mContext = context;
    }

    /**
     * Row data is read straight from mWeekDates inside getChildView, not through this method,
     * which always returns null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // A null convertView means no recycled row is available. The layout is inflated, its two
        // TextViews are looked up once and cached in a holder on the tag, and recycled rows just
        // read the holder back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.calendar_record_row, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.calendar_record_row_time_tv);
            childViewHolder.contentTextView = (TextView) convertView
                    .findViewById(R.id.calendar_record_row_titile_tv);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        List<CalendarRecord> calendarRecords = mWeekDates
                .get(groupPosition).getCalendarRecords();
        // This branch draws the single placeholder child that getChildrenCount reports for a day
        // without records. The time is cleared so a recycled row does not keep an old time.
        if (calendarRecords == null || calendarRecords.size() == 0) {
            childViewHolder.timeTextView.setText("");
            childViewHolder.contentTextView.setText(mContext
                    .getString(R.string.no_calendar_des));
        } else {
            // Otherwise childPosition indexes the record list directly. For example, a day with
            // three records gets children 0 to 2, each showing its start time formatted by
            // TimeUtil.
            long startTime = calendarRecords.get(childPosition)
                    .getStartTime();
            String timeStr = TimeUtil.getTimeStrByLong(startTime);
            childViewHolder.timeTextView.setText(timeStr);
            childViewHolder.contentTextView.setText(calendarRecords.get(
                    childPosition).getTitle());
        }

        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Never returns 0. A null or empty list gives 1 so every day expands to one row, while 4
        // records give 4.
        List<CalendarRecord> calRecs = mWeekDates.get(groupPosition)
                .getCalendarRecords();
        return calRecs == null ? 1 : (calRecs.size() == 0 ? 1
                : calRecs.size());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null list yields no groups at all.
        return mWeekDates == null ? 0 : mWeekDates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent with attachToRoot false, so the row's XML layout params
            // apply while the list itself attaches the row.
            convertView = inflater.inflate(R.layout.calendar_day_row, parent,
                    false);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.dateTextView = (TextView) convertView
                    .findViewById(R.id.calendar_day_row_date_tv);
            groupViewHolder.weekDayTextView = (TextView) convertView
                    .findViewById(R.id.calendar_day_row_week_day_tv);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        if (mWeekDates == null || mWeekDates.size() == 0) {
            groupViewHolder.dateTextView.setText("aaaaa");
            groupViewHolder.weekDayTextView.setText("aa");
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            groupViewHolder.dateTextView.setText(mWeekDates.get(groupPosition)
                    .getDateString());
            groupViewHolder.weekDayTextView.setText(mWeekDates
                    .get(groupPosition).getWeekDayString());
            // The background is set in both branches because a recycled row that last showed today
            // would stay gray unless reset to white.
            if (mWeekDates.get(groupPosition).isToday()) {
                convertView.setBackgroundColor(Color.GRAY);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returns false because every group and child id is 0.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        public TextView dateTextView;
        public TextView weekDayTextView;
    }

    private class ChildViewHolder {
        public TextView timeTextView;
        public TextView contentTextView;
    }
}
