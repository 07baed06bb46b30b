/*
 * Lets the user choose how a meeting repeats and returns that choice to the caller. onCreate reads
 * the mode text, start and end dates, day of month and chosen weekdays from the launching Intent.
 * It maps the mode text to a spinner position, then builds the views, wires the listeners and
 * fills the form in service(). The spinner listener switches which section is visible while
 * keeping a separate end date for the weekday mode and the day-of-month mode. The toolbar confirm
 * button checks that the start is before the end, then packs the result Intent and finishes.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.Receipt;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.calendar.DateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingCycleActivity extends BaseActivityWithPattern {
    private Spinner spinner;
    /**
     * Spinner items come from R.array.cycleMeeting, so a spinner position is the mode index used
     * everywhere else in this class.
     */
    protected ArrayAdapter<CharSequence> mAdapter;
    protected String mSelection;
    private RelativeLayout contentLayout;
    private TextView startTimeEditText, endTimeEditText;
    private LinearLayout startTimeLayout, endTimeLayout, dayLayout;
    /**
     * endTime holds the end date of mode 1 and monthend that of mode 2, because both modes show
     * their end date in the same field. The spinner listener saves that field into the owner of
     * the mode being left, so switching back restores it. dayText is the day of month shown in
     * mode 2.
     */
    protected String startTime, endTime, monthend = "", dayText;
    private ListView listView;
    /**
     * cycleString becomes the cycleText extra of the result. cycleWeek holds the comma-separated
     * weekday indices passed in, and it is read only when the starting mode is 1.
     */
    protected String cycleString = "", cycleWeek = "";
    /**
     * Current mode: 0 hides the extra settings, 1 shows the weekday list and 2 shows the
     * day-of-month picker.
     */
    int spinnerIndex = 0;
    private MeetingCycleAdapter adapter;
    String[] weeks = new String[7];
    /**
     * Holds one Receipt per entry of weeks, in the same order, so a list position is also that
     * weekday's index; both the adapter and the confirm handler rely on this.
     */
    List<Receipt> receipts = new ArrayList<Receipt>();
    ToolBar toolBar;
    private TextView dayTextView;

    /**
     * Draws one row per weekday name, with a checkbox whose state is kept in receipts rather than
     * in the row view.
     */
    class MeetingCycleAdapter extends BaseAdapter {
        String[] str = new String[7];

        public MeetingCycleAdapter(String[] str) {
            this.str = str;
        }

        public class ViewHolder {
            public TextView weekTextView;
            public CheckBox checkBox;
        }

        @Override
        public int getCount() {
            return str.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater) MeetingCycleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_meeting_cycle_row, null);
                viewHolder.weekTextView = (TextView) convertView.findViewById(R.id.meeting_cycle_row_week);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.meeting_cycle_row_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.weekTextView.setText(str[position]);
            // Row views are recycled, so each bind must restore the tick from receipts; otherwise
            // a reused row would show another weekday's state.
            viewHolder.checkBox.setChecked(receipts.get(position).isCheck());

            // A new listener is set on each bind so that it captures this row's position and
            // replaces the one left from the view's previous use.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox checkBox = (CheckBox) v;
                    // 获得该行
                    Receipt receipt = receipts.get(position);
                    // The checkbox has already toggled itself by the time onClick runs, so its new
                    // state is copied into the Receipt that the confirm handler later reads.
                    if (checkBox.isChecked()) {
                        // 把该行设为选中
                        checkBox.setChecked(true);
                        receipt.setCheck(true);
                    } else {
                        // 否则不选中
                        checkBox.setChecked(false);
                        receipt.setCheck(false);
                    }
                }
            });

            return convertView;
        }

    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<CharSequence> mLocalAdapter;

        public myOnItemSelectedListener(Activity context, ArrayAdapter<CharSequence> adapter) {
            this.mLocalContext = context;
            this.mLocalAdapter = adapter;
        }

        /**
         * spinnerIndex still holds the mode being left, so the shown end date is saved to its
         * field: endTime for mode 1, and monthend plus dayText for mode 2. hideView then loads the
         * new mode's values into the shared end-date field.
         */
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
            if (spinnerIndex == 1) {
                endTime = endTimeEditText.getText().toString();
            } else if (spinnerIndex == 2) {
                monthend = endTimeEditText.getText().toString();
                dayText = dayTextView.getText().toString();
            }
            hideView(pos);
            spinnerIndex = pos;
            mSelection = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.meeting_cycle_start_layout:
                    // The start picker opens at the stored startTime. The end picker opens at
                    // whatever the field currently shows, because that field is shared between
                    // modes.
                    DateView.initDataView(MeetingCycleActivity.this, startTime, startTimeEditText);
                    break;
                case R.id.meeting_cycle_end_layout:
                    DateView.initDataView(MeetingCycleActivity.this, endTimeEditText.getText().toString(), endTimeEditText);
                    break;
                case R.id.meeting_cycle_day:
                    DateView.initDayView(MeetingCycleActivity.this, dayText, dayTextView);
                    break;
                case R.id.toolbar_right_button:
                    Intent intent = null;
                    // isMinTime is true when the start is not before the end, so only a strictly
                    // earlier start goes on; any other case shows a toast and keeps the screen
                    // open.
                    boolean startNotBeforeEnd = isMinTime(startTimeEditText.getText().toString(), endTimeEditText.getText().toString());
                    if (!startNotBeforeEnd) {
                        StringBuffer sb = new StringBuffer();
                        // Each ticked weekday position is appended as "i,". For example, ticked
                        // rows 1 and 3 give "1,3", and the trailing comma is sent as is.
                        for (int i = 0; i < receipts.size(); i++) {
                            if (receipts.get(i).isCheck()) {
                                sb.append(i + ",");
                            }
                        }
                        intent = new Intent();
                        intent.putExtra("index", spinnerIndex);
                        intent.putExtra("cycleStartTime", startTimeEditText.getText().toString());
                        intent.putExtra("cycleEndTime", endTimeEditText.getText().toString());
                        boolean isCycle = false;
                        // Mode 1 counts as repeating only when at least one weekday is ticked;
                        // with none ticked, isCycle stays false and cycleText keeps the field's
                        // current value. Mode 2 always repeats on the shown day, and mode 0 sends
                        // isCycle false.
                        if (spinnerIndex == 1) {
                            if (StringUtil.isNotBlank(sb.toString())) {
                                cycleString = sb.toString();
                                isCycle = true;
                            }
                        } else if (spinnerIndex == 2) {
                            cycleString = dayTextView.getText().toString();
                            isCycle = true;
                        }
                        intent.putExtra("isCycle", isCycle);
                        intent.putExtra("cycleText", cycleString);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Util.sendToast(MeetingCycleActivity.this, getString(R.string.meeting_cycle_alert));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_cycle);
        // This local variable shadows the cycleString field and is only used to find the spinner
        // position, so the field is not set here.
        String cycleString = getIntent().getStringExtra("cycle");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        dayText = getIntent().getStringExtra("dayStr");
        // getIndex has to run first, because init() selects spinnerIndex in the spinner and
        // service() uses it to show the right section; the check below also depends on it to
        // decide whether cycleWeek is read.
        getIndex(cycleString);
        if (spinnerIndex == 1) {
            cycleWeek = getIntent().getStringExtra("cycleWeek");
        }
        // initToolBar also runs init and setListener, so the views exist before service() fills
        // them.
        initToolBar();
        service();
    }

    private void initToolBar() {
        toolBar = new ToolBar(this);
        ToolBar.hideRightButton();
        toolBar.showRightTextButton();
        toolBar.setToolbarCentreText(getString(R.string.meeting_submit_title_string));
        toolBar.setToolbarRightText(getString(R.string.personal_cfw_dailog_ok_button));
        init();
        setListener();
    }

    private void init() {
        spinner = (Spinner) findViewById(R.id.meeting_cycle_spinner);
        contentLayout = (RelativeLayout) findViewById(R.id.meeting_cycle_content_layout);
        startTimeEditText = (TextView) findViewById(R.id.meeting_cycle_startTime);
        endTimeEditText = (TextView) findViewById(R.id.meeting_cycle_endTime);
        listView = (ListView) findViewById(R.id.meeting_cycle_list);
        dayLayout = (LinearLayout) findViewById(R.id.meeting_cycle_day);
        startTimeLayout = (LinearLayout) findViewById(R.id.meeting_cycle_start_layout);
        endTimeLayout = (LinearLayout) findViewById(R.id.meeting_cycle_end_layout);
        dayTextView = (TextView) findViewById(R.id.meeting_cycle_date_day);
        mAdapter = ArrayAdapter.createFromResource(this, R.array.cycleMeeting, android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        // The selection is set before setListener attaches the listener. Android spinners still
        // report the selection after layout, and then the listener saves and reloads the same
        // mode.
        spinner.setSelection(spinnerIndex);
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_text_btn.setOnClickListener(listener);
        startTimeLayout.setOnClickListener(listener);
        endTimeLayout.setOnClickListener(listener);
        dayLayout.setOnClickListener(listener);
        final myOnItemSelectedListener spinnerListener = new myOnItemSelectedListener(MeetingCycleActivity.this, mAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    private void service() {
        // Shows the section for the starting mode. In mode 1 it also fills a blank endTime from
        // startTime before the next lines display it.
        hideView(spinnerIndex);
        startTimeEditText.setText(startTime);
        endTimeEditText.setText(endTime);
        // A blank day falls back to today's day of month, for example "17" on the 17th. It is
        // shown at once, so the first spinner callback reads it back from the view, not "".
        if (StringUtil.isBlank(dayText)) {
            Calendar ca = Calendar.getInstance();
            int day = ca.get(Calendar.DAY_OF_MONTH);
            dayText = String.valueOf(day);
        }
        dayTextView.setText(dayText);
        // Rows come from R.array.cycleWeek, and each Receipt's list position is its weekday index.
        weeks = getResources().getStringArray(R.array.cycleWeek);
        for (int i = 0; i < weeks.length; i++) {
            Receipt receipt = new Receipt();
            receipt.setName(weeks[i]);
            boolean isWeek = false;
            // Saved indices such as "0,2," split into "0" and "2", because split drops the
            // trailing empty piece, so rows 0 and 2 are ticked. With no saved indices, only the
            // row whose name matches the weekday of startTime is ticked.
            if (StringUtil.isNotBlank(cycleWeek)) {
                String[] weekStrings = cycleWeek.split(",");
                for (int j = 0; j < weekStrings.length; j++) {
                    if (Integer.parseInt(weekStrings[j]) == i) {
                        isWeek = true;
                    }
                }
            } else {
                if (weeks[i].equals(TimeUtil.getWeekOfDate(startTime))) {
                    isWeek = true;
                }
            }
            receipt.setCheck(isWeek);
            receipts.add(receipt);
        }
        // receipts must be complete before the adapter is attached, because getView reads it by
        // position.
        adapter = new MeetingCycleAdapter(weeks);
        listView.setAdapter(adapter);
    }

    /**
     * Compares the caller's mode text with the three meeting_cycle strings to find the spinner
     * position; text that matches none of them gives 0.
     */
    private void getIndex(String str) {
        int index = 0;
        if (str.equals(getString(R.string.meeting_cycle_01))) {
            index = 0;
        } else if (str.equals(getString(R.string.meeting_cycle_02))) {
            index = 1;
        } else if (str.equals(getString(R.string.meeting_cycle_03))) {
            index = 2;
        }
        spinnerIndex = index;
    }

    /**
     * Shows the controls for a mode. Mode 1 fills a blank end date with
     * TimeUtil.getNextDate(startTime, false), mode 2 with getNextDate(startTime, true), and either
     * one writes the result into the shared end-date field.
     */
    private void hideView(int index) {
        switch (index) {
            case 0:
                contentLayout.setVisibility(View.GONE);
                break;
            case 1:
                if (StringUtil.isBlank(endTime)) {
                    endTime = TimeUtil.getNextDate(startTime, false);
                }
                endTimeEditText.setText(endTime);
                contentLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                dayLayout.setVisibility(View.GONE);
                break;
            case 2:
                if (StringUtil.isBlank(monthend)) {
                    monthend = TimeUtil.getNextDate(startTime, true);
                }
                endTimeEditText.setText(monthend);
                dayTextView.setText(dayText);
                contentLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                dayLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Compares the values TimeUtil.getDateFormat returns for the two texts and returns true when
     * the start is equal to or after the end. For example, an equal start and end give true, which
     * the confirm handler rejects.
     */
    private boolean isMinTime(String startTimeString, String endTimeString) {
        boolean result = false;
        long startTime = TimeUtil.getDateFormat(startTimeString, 0);
        long endTime = TimeUtil.getDateFormat(endTimeString, 0);
        if (startTime >= endTime) {
            result = true;
        }
        return result;
    }
}
