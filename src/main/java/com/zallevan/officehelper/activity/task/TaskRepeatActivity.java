/*
 * Lets the user choose how a task repeats: not at all, monthly, or weekly on chosen weekdays. The
 * starting mode and weekday string come from the intent. Click listeners keep the three main boxes
 * and seven weekday boxes consistent, and a shared checked-change listener draws the check icon.
 * The toolbar's left button and the back key both call selectFinish, which returns the mode and
 * the chosen weekday indices as the activity result. The weekday boxes are found by the resource
 * names week_day_0 to week_day_6.
 */
package com.zallevan.officehelper.activity.task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class TaskRepeatActivity extends BaseActivityWithPattern {
    /**
     * The mode and weekday keys serve both for input extras and for the returned result; the
     * month-day key is read only as input.
     */
    public static final String EXT_REPEAT_MODE = "repeatMode";

    public static final String EXT_WEEK_REPEAT_DAYS = "weekRepeatDays";

    public static final String EXT_MONTH_REPEAT_DAYS = "monthRepeatDays";

    private int repeatMode;

    private Drawable checkDrawable;

    private CheckBox noRepeat;

    private CheckBox weekRepeat;

    private CheckBox monthRepeat;

    /**
     * Comma-separated weekday indices such as "0,2,4"; read from the intent and rebuilt by
     * getWeekRepDays on finish.
     */
    private String weekRepDays;

    /**
     * Also fires when another listener calls setChecked, so every programmatic change updates the
     * icon too.
     */
    private CompoundButton.OnCheckedChangeListener checkChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
            } else {
                buttonView.setCompoundDrawables(null, null, null, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_repeat);
        // Without the extra the screen starts in NO_REPEAT mode.
        repeatMode = getIntent().getIntExtra(EXT_REPEAT_MODE, Task.NO_REPEAT);
        weekRepDays = getIntent().getStringExtra(EXT_WEEK_REPEAT_DAYS);
        checkDrawable = getResources().getDrawable(R.drawable.ico_check);
        initToolBar();
        initViews();
    }

    /**
     * 设置导航条
     */
    private void initToolBar() {
        ToolBar toolbar = new ToolBar(this);
        toolbar.setToolbarCentreText(getString(R.string.task_repeat));
        // The left button finishes with a result instead of cancelling.
        ToolBar.left_btn.setOnClickListener(onSelectFinish);
    }

    private void initViews() {
        noRepeat = (CheckBox) findViewById(R.id.no_repeat_tv);
        // A CheckBox toggles its own state before onClick runs, so each click listener sees the
        // new state.
        noRepeat.setOnClickListener(onNoRepeatClick);
        noRepeat.setOnCheckedChangeListener(checkChange);
        if (repeatMode == Task.NO_REPEAT) {
            noRepeat.setChecked(true);
        }

        monthRepeat = (CheckBox) findViewById(R.id.mounth_repeat_tv);
        monthRepeat.setOnClickListener(onMonthClick);
        monthRepeat.setOnCheckedChangeListener(checkChange);
        // The month day defaults to 1 and is only shown in the label, e.g. 15 appends " (15" plus
        // the day string and ")"; it is not returned.
        int monthRepeatDay = getIntent().getIntExtra(EXT_MONTH_REPEAT_DAYS, 1);
        monthRepeat.setText(monthRepeat.getText() + " (" + monthRepeatDay + getString(R.string.day) + ") ");
        if (repeatMode == Task.MOUNTH_REPEAT) {
            monthRepeat.setChecked(true);
        }

        weekRepeat = (CheckBox) findViewById(R.id.week_repeat_tv);
        weekRepeat.setOnClickListener(onWeekClick);
        weekRepeat.setOnCheckedChangeListener(checkChange);
        for (int i = 0; i < 7; i++) {
            // Ids are resolved by name at run time, so the layout must define all seven week_day
            // views, or findViewById returns null and the listener call fails.
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            cb.setOnClickListener(onWeekDayClick);
            // The checked-change listener is set before setChecked, so initially checked days also
            // get the icon.
            cb.setOnCheckedChangeListener(checkChange);
            // A day is checked when its digit appears in the string, which works because indices
            // are the single digits 0 to 6; weekRepDays must be non-null when the mode is
            // WEEK_REPEAT.
            if (repeatMode == Task.WEEK_REPEAT && weekRepDays.contains("" + i)) {
                cb.setChecked(true);
            }
        }
    }

    protected void checkAllWeekDay() {
        for (int i = 0; i < 7; i++) {
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            cb.setChecked(true);
        }
    }

    protected void clearAllWeekDay() {
        for (int i = 0; i < 7; i++) {
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            cb.setChecked(false);
        }
    }

    protected boolean isAllWeekDayCheck() {
        for (int i = 0; i < 7; i++) {
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            if (!cb.isChecked()) {
                return false;
            }
        }
        return true;
    }

    protected boolean isAllWeekDayNotCheck() {
        for (int i = 0; i < 7; i++) {
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            if (cb.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Days 1 and 3 give "1,3," and the trailing comma is cut to "1,3"; with no day checked the
     * buffer is empty and "" is returned.
     */
    private String getWeekRepDays() {
        StringBuffer days = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            int viewId = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
            CheckBox cb = (CheckBox) findViewById(viewId);
            if (cb.isChecked()) {
                days.append(i).append(",");
            }
        }
        return days.length() < 2 ? "" : days.substring(0, days.length() - 1);
    }

    /**
     * No-repeat wins over monthly, and weekly is chosen whenever neither is checked, whatever the
     * state of the weekly box.
     */
    private void selectFinish() {
        if (noRepeat.isChecked()) {
            repeatMode = Task.NO_REPEAT;
            weekRepDays = "";
        } else if (monthRepeat.isChecked()) {
            repeatMode = Task.MOUNTH_REPEAT;
            weekRepDays = "";
        } else {
            repeatMode = Task.WEEK_REPEAT;
            weekRepDays = getWeekRepDays();
        }
        Intent data = new Intent();
        data.putExtra(EXT_REPEAT_MODE, repeatMode);
        data.putExtra(EXT_WEEK_REPEAT_DAYS, weekRepDays);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 选择完成事件监听器
     */
    private View.OnClickListener onSelectFinish = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectFinish();
        }
    };

    private View.OnClickListener onWeekClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Choosing weekly checks all seven days and clears the other two modes.
            checkAllWeekDay();
            weekRepeat.setChecked(true);
            noRepeat.setChecked(false);
            monthRepeat.setChecked(false);
        }
    };

    private View.OnClickListener onNoRepeatClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clearAllWeekDay();
            noRepeat.setChecked(true);
            monthRepeat.setChecked(false);
            weekRepeat.setChecked(false);
            clearAllWeekDay();
        }
    };

    private View.OnClickListener onMonthClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Monthly mode clears every weekday so none is returned with it.
            monthRepeat.setChecked(true);
            noRepeat.setChecked(false);
            weekRepeat.setChecked(false);
            clearAllWeekDay();
        }
    };

    private View.OnClickListener onWeekDayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The box has already toggled, so this is its new state.
            boolean checked = ((CheckBox) v).isChecked();
            if (!checked) {
                // Unchecking any day clears the weekly box; if that was the last checked day it is
                // checked again with a toast, so at least one day stays chosen.
                weekRepeat.setChecked(false);
                if (isAllWeekDayNotCheck()) {
                    ((CheckBox) v).setChecked(true);
                    Util.sendToast(getString(R.string.task_at_last_one_day));
                }
            } else {
                // Checking a day leaves no-repeat and monthly mode, and once all seven are checked
                // the weekly box is checked too.
                noRepeat.setChecked(false);
                monthRepeat.setChecked(false);
                if (isAllWeekDayCheck()) {
                    weekRepeat.setChecked(true);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current choice like the toolbar button and consumes the key, so the
        // activity never ends as cancelled this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
