/*
 * Creates a to-do item from a text field and an optional reminder time, and posts it to the
 * server. startAddTodo opens the screen with optional prefilled text. onCreate sets up the
 * toolbar, looks up the views in init, then fills them in initView, which depends on those views.
 * The chosen time lives as a Long tag on the time view: it starts as the current time and is
 * replaced by the picker. Saving reads that tag as both the start and end time. The switch state
 * kept in remindType decides the remind flag and whether the time row is visible.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.TodoSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DateTimePickerDialog;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Calendar;

/**
 * 新建待办的类
 */

public class NewTodoActivity extends BaseActivityWithPattern {
	private EditText todoEditText;
	ToolBar toolBar;
	private TextView timetv;
	private SlideSwitch slideSwitch;
	private LinearLayout remindly;
	/**
	 * Starts at 0, so initView sets the switch off; after that it holds the last state the switch
	 * listener reported.
	 */
	private int remindType = 0;
	private static final String EXT_TODO_STRING = "ext.todo.string";
	private ProgressDialog progressDialog;

	/**
	 * Uses plain startActivity; the given text becomes the initial content of the edit field when
	 * it is not blank.
	 */
	public static void startAddTodo(Activity activity, String string) {
		activity.startActivity(
				new Intent(activity, NewTodoActivity.class).putExtra(EXT_TODO_STRING,
						string));
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_todo_new);
		initToolbar();
		init();
		initView(getIntent().getStringExtra(EXT_TODO_STRING));
	}


	private void initToolbar() {
		toolBar = new ToolBar(this);

		toolBar.setToolbarCentreText(getString(R.string.new_todo_title));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText(getString(R.string.save));
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atempSaveCalendar();
			}
		});
	}

	private void init() {
		todoEditText = (EditText) findViewById(R.id.todo_edittext);
		timetv = (TextView) findViewById(R.id.todo_new_remind_time);
		slideSwitch = (SlideSwitch) findViewById(R.id.todo_new_remind_sw);
		remindly = (LinearLayout) findViewById(R.id.todo_new_remind_time_ly);
	}

	private void initView(String content) {
		if (StringUtil.isNotBlank(content)) {
			todoEditText.setText(content);
		}
		Calendar calendar = Calendar.getInstance();
		timetv.setText(TimeUtil.getDateZh(calendar.getTimeInMillis()));
		// The tag holds the current time in millis; setTime and atempSaveCalendar read it from
		// here.
		timetv.setTag(calendar.getTimeInMillis());
		slideSwitch.setStatus(remindType != 0);
		slideSwitch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(SlideSwitch switchView, int state) {
				if (state == SlideSwitch.SWITCH_OFF) {
					remindly.setVisibility(View.GONE);
				} else if (state == SlideSwitch.SWITCH_ON) {
					remindly.setVisibility(View.VISIBLE);
				}
				// The raw switch state is kept and compared with SWITCH_ON when saving.
				remindType = state;
			}
		});
		remindly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTime(timetv);
			}
		});
	}

	private void setTime(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the time currently stored in the tag.
		calendar.setTimeInMillis(((Long) view.getTag()).longValue());
		new DateTimePickerDialog(NewTodoActivity.this, calendar,
				new DateTimePickerDialog.ValueSetCallback() {
					@Override
					public void setValue(Calendar calendar) {
						view.setText(
								TimeUtil.getDateWeekTime(calendar.getTimeInMillis()));
						view.setTag(calendar.getTimeInMillis());
					}
				}).show();
	}

	private void atempSaveCalendar() {
		if (StringUtil.isBlank(todoEditText.getText().toString())) {
			Util.sendToast(R.string.content_can_not_be_null);
		} else {
			TodoSend todoSend = new TodoSend();
			todoSend.setTitle(todoEditText.getText().toString());
			// The same millis go into both start and end, so the to-do has zero length.
			long timeLong = (Long) timetv.getTag();
			todoSend.setStartTime(timeLong);
			todoSend.setEndTime(timeLong);
			// The remind flag is true only if the last reported switch state was SWITCH_ON.
			todoSend.setRemind(remindType == SlideSwitch.SWITCH_ON);
			// token and langString come from the base activity and go with every request.
			todoSend.setToken(token);
			todoSend.setLang(langString);

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.save_progress));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The server base comes from the "serverURL" preference, with the fixed default used
			// when that key is unset; the path is the same one the calendar screen posts to.
			sendRequest(mSharedPreferences.getString("serverURL", "https://server.example")
					+ "/helper/calendarInfo/quickAdd", todoSend, "POST", ProtocolType.CALENDERTODO, result);
		}
	}

	/**
	 * Each callback calls the base implementation first and then dismisses the progress dialog.
	 * Success finishes with RESULT_OK; failure and error show the same toast and keep the screen
	 * open.
	 */
	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.CALENDERTODO;
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			progressDialog.dismiss();
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			progressDialog.dismiss();
			Util.sendToast(NewTodoActivity.this, getString(R.string.save_new_todo_failed));
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			progressDialog.dismiss();
			Util.sendToast(NewTodoActivity.this, getString(R.string.save_new_todo_failed));
		}
	};

}
