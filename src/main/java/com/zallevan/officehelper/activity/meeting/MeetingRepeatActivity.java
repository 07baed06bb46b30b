/*
 * Lets the user choose how a meeting repeats: not at all, monthly, or weekly on chosen weekdays.
 * The starting mode, the weekday list and the month-day label come in as intent extras. Click
 * listeners keep the three mode boxes and seven day boxes consistent with each other, and
 * checkChange draws a check icon on every checked box. The toolbar's left button and the back key
 * both call selectFinish, which returns the mode and a comma-separated list of weekday indexes
 * through setResult and then closes the screen.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class MeetingRepeatActivity extends BaseActivityWithPattern {
	/**
	 * Holds a Meeting.CYCLE_TYPE_* value; it starts from the intent and selectFinish sets it
	 * again.
	 */
	private int repeatMode;
	/**
	 * Comma-separated day indexes from 0 to 6, for example "1,3,5".
	 */
	private String weekRepDays;
	private CheckBox noRepeat;
	private CheckBox monthRepeat;
	private CheckBox weekRepeat;
	private Drawable check;
	private long bTime = 0;

	public static final String EXT_REPEAT_MODE = "repeatMode";
	public static final String EXT_MONTH_REPEAT_DAYS = "monthRepeatDays";
	public static final String EXT_WEEK_REPEAT_DAYS = "weekRepeatDays";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_repeat);
		repeatMode = getIntent().getIntExtra(EXT_REPEAT_MODE, Meeting.CYCLE_TYPE_NO);
		weekRepDays = getIntent().getStringExtra(EXT_WEEK_REPEAT_DAYS);
		check = getResources().getDrawable(R.drawable.ico_check);
		initToolBar();
		initViews();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.task_repeat));
		ToolBar.left_btn.setOnClickListener(onSelectFinish);
	}

	/**
	 * Shows the check drawable on the right side of any checked box and removes it when the box is
	 * unchecked; the intrinsic-bounds call gives the drawable its own size so it is visible.
	 */
	private CompoundButton.OnCheckedChangeListener checkChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
			} else {
				buttonView.setCompoundDrawables(null, null, null, null);
			}
		}
	};

	private void initViews() {
		noRepeat = (CheckBox) findViewById(R.id.no_repeat_tv);
		noRepeat.setOnClickListener(onNoRepeatClick);
		noRepeat.setOnCheckedChangeListener(checkChange);

		// The change listener is attached before this setChecked call, so the preselected box
		// already shows its icon.
		if (repeatMode == Meeting.CYCLE_TYPE_NO) {
			noRepeat.setChecked(true);
		}

		monthRepeat = (CheckBox) findViewById(R.id.mounth_repeat_tv);
		monthRepeat.setOnClickListener(onMonthClick);
		monthRepeat.setOnCheckedChangeListener(checkChange);

		String monthRepeatDay = getIntent().getStringExtra(EXT_MONTH_REPEAT_DAYS);
		monthRepeat.setText(monthRepeat.getText() + " (" + monthRepeatDay + getString(R.string.day) + ") ");

		if (repeatMode == Meeting.CYCLE_TYPE_MONTH) {
			monthRepeat.setChecked(true);
		}

		weekRepeat = (CheckBox) findViewById(R.id.week_repeat_tv);
		weekRepeat.setOnClickListener(onWeekClick);
		weekRepeat.setOnCheckedChangeListener(checkChange);

		// The seven day boxes are found by the resource names week_day_0 to week_day_6. Day i
		// starts checked only in weekly mode and only when the incoming string contains the digit
		// i.
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			cb.setOnClickListener(onWeekDayClick);
			cb.setOnCheckedChangeListener(checkChange);
			if (repeatMode == Meeting.CYCLE_TYPE_WEEK && weekRepDays != null && weekRepDays.contains("" + i)) {
				cb.setChecked(true);
			}
		}

	}

	/**
	 * Choosing weekly checks all seven days and clears the other two modes.
	 */
	private View.OnClickListener onWeekClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkAllWeekDay();
			weekRepeat.setChecked(true);
			noRepeat.setChecked(false);
			monthRepeat.setChecked(false);
		}
	};

	protected void checkAllWeekDay() {
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			cb.setChecked(true);
		}
	}

	protected void clearAllWeekDay() {
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			cb.setChecked(false);
		}
	}

	protected boolean isAllWeekDayCheck() {
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			if (!cb.isChecked()) {
				return false;
			}
		}
		return true;
	}

	protected boolean isAllWeekDayNotCheck() {
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			if (cb.isChecked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A CheckBox toggles itself before its click listener runs, so clicking an already checked box
	 * would uncheck it; the listener checks it again.
	 */
	private View.OnClickListener onNoRepeatClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			clearAllWeekDay();
			noRepeat.setChecked(true);
			monthRepeat.setChecked(false);
			weekRepeat.setChecked(false);
			clearAllWeekDay();
		}
	};

	private View.OnClickListener onMonthClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			monthRepeat.setChecked(true);
			noRepeat.setChecked(false);
			weekRepeat.setChecked(false);
			clearAllWeekDay();
		}
	};

	/**
	 * When this runs, the box has already been toggled. Unchecking a day clears the all-week box.
	 * If that leaves no day checked, the box is checked again and a toast is shown, so at least
	 * one day always stays checked. Checking a day clears no-repeat and monthly, and checking the
	 * last of the seven also checks the all-week box.
	 */
	private View.OnClickListener onWeekDayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean weekDayCheck = ((CheckBox) v).isChecked();
			if (!weekDayCheck) {
				weekRepeat.setChecked(false);
				if (isAllWeekDayNotCheck()) {
					((CheckBox) v).setChecked(true);
					Util.sendToast(getString(R.string.task_at_last_one_day));
				}
			} else {
				noRepeat.setChecked(false);
				monthRepeat.setChecked(false);
				if (isAllWeekDayCheck()) {
					weekRepeat.setChecked(true);
				}
			}
		}
	};

	private View.OnClickListener onSelectFinish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectFinish();
		}
	};

	/**
	 * Appends "i," for each checked day, then removes the trailing comma: days 1 and 3 give "1,3,"
	 * and then "1,3". With no day checked the buffer is empty, so the result is "".
	 */
	private String getWeekRepDays() {
		StringBuffer repDays = new StringBuffer();
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("week_day_" + i, "id", getPackageName());
			CheckBox cb = (CheckBox) findViewById(id);
			if (cb.isChecked())
				repDays.append(i).append(",");
		}
		return repDays.length() < 2 ? "" : repDays.substring(0, repDays.length() - 1);
	}

	/**
	 * No-repeat takes priority over monthly, and weekly is the fallback when neither is checked;
	 * only weekly sends a day list, and the other modes send "".
	 */
	private void selectFinish() {
		if (noRepeat.isChecked()) {
			repeatMode = Meeting.CYCLE_TYPE_NO;
			weekRepDays = "";
		} else {
			if (monthRepeat.isChecked()) {
				repeatMode = Meeting.CYCLE_TYPE_MONTH;
				weekRepDays = "";
			} else {
				repeatMode = Meeting.CYCLE_TYPE_WEEK;
				weekRepDays = getWeekRepDays();
			}
		}

		Intent data = new Intent();
		data.putExtra(EXT_REPEAT_MODE, repeatMode);
		data.putExtra(EXT_WEEK_REPEAT_DAYS, weekRepDays);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also returns RESULT_OK with the current choice instead of cancelling;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			selectFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
