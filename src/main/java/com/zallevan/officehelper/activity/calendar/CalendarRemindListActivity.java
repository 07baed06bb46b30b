/*
 * Lets the user pick one reminder time from the calendar_remind_time string array and returns it
 * to the caller. The adapter turns the incoming minute value into a row index, draws one checkable
 * row per entry with only the selected row checked, and moves the selection on tap. Leaving by the
 * toolbar's left button or the back key turns the index back into a time with RemindTime and
 * returns it as a RESULT_OK extra.
 */
package com.zallevan.officehelper.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.RemindTime;
import com.zallevan.officehelper.widget.ToolBar;

public class CalendarRemindListActivity extends BaseActivityWithPattern {
	private LayoutInflater mInflater;
	/**
	 * This key is used both for the current value passed in and for the returned selection.
	 */
	public static final String EXT_SELECT_TIME = "selectTime";

	private String[] minutStrings;
	private ReminderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_attachment);
		
		mInflater = getLayoutInflater();
		minutStrings = getResources().getStringArray(R.array.calendar_remind_time);
		
		adapter  = new ReminderAdapter();
		ListView listView = (ListView) findViewById(R.id.attachment_lv);
		listView.setAdapter(adapter);
		
		initToolBar();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.attachment_list_title));

		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFinish();
			}
		});
	}

	private void selectFinish() {
		Intent data = new Intent();
		data.putExtra(EXT_SELECT_TIME, RemindTime.getTimeByIndex(adapter.selectMinuteIndex));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key also returns the current choice as RESULT_OK rather than cancelling.
			selectFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ReminderAdapter extends BaseAdapter {

		/**
		 * Read when the adapter is built in onCreate; -1 is used when the caller passed no value.
		 */
		int minute = getIntent().getIntExtra(EXT_SELECT_TIME, -1);

		public int selectMinuteIndex = RemindTime.getTimeIndex(minute);

		@Override
		public int getCount() {
			return minutStrings.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When the row is checked, the check mark is drawn at its right; otherwise its
				// drawables are cleared.
				if (isChecked) {
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.ico_check), null);
				} else {
					buttonView.setCompoundDrawables(null, null, null, null);
				}
			}
		};
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.calendar_reminder_row, null);
			}
			CheckBox checkBox = (CheckBox) convertView;
			checkBox.setText(minutStrings[position]);
			// The listener is set before setChecked, so a recycled row's icon follows its new
			// checked state.
			checkBox.setOnCheckedChangeListener(checkChangeListener);

			checkBox.setChecked(position == selectMinuteIndex);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the index changes here; notifyDataSetChanged redraws every row, so the
					// previously checked row is unchecked.
					selectMinuteIndex = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

}
