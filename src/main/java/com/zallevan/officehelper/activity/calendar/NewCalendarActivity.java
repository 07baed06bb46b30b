/*
 * Collects a new calendar event from a form, posts it to the server, passes it to
 * SystemCalendarManager.saveCalendar and returns it to the caller. onCreate builds a
 * CalendarRecord from Intent extras and then fills the views from that record. While the user
 * edits, the start and end times live as Long tags on the two time views. The record's invite
 * string is rebuilt whenever the invitee list changes. Saving checks the title and the time order,
 * sends the record and shows a progress dialog; on success it returns the record under
 * "newCalendar" and finishes.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.RemindTime;
import com.zallevan.officehelper.calendar.SystemCalendarManager;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalendarsEditResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DateTimePickerDialog;
import com.zallevan.officehelper.widget.MessageViewGroup;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class NewCalendarActivity extends BaseActivityWithPattern implements View.OnClickListener {
	/**
	 * Intent extra keys read in getCalendarRecord; the title extra becomes the record title and
	 * then the initial text of the title field.
	 */
	public static final String EXT_STRING_CALENDAR_TITLE = "calendarContent";
	public static final String EXT_LONG_CALENDAR_START_TIME = "startTime";
	public static final String EXT_LONG_CALENDAR_END_TIME = "endTime";
	public static final String EXT_INVITE_CONTACT = "inviter";
	/**
	 * One hour in seconds; multiplied by 1000 it gives the default event length in millis when no
	 * end extra is given.
	 */
	private static final int DEFAULT_SCHEDULE_DURING_SECOND = 3600;
	private EditText titleEditText;
	private TextView typeView;
	private RelativeLayout typeLayout;
	private SlideSwitch allDaySwitch;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView repeatView;
	private RelativeLayout repeatLayout;
	private ImageView attendView;
	private RelativeLayout attendViewGroupContainer;
	private MessageViewGroup attendGroup;
	private TextView notifyView;
	private RelativeLayout notifyLayout;
	private LayoutInflater mInflater;
	public static final int DEFAULT_REMIND_TIME = 5; //默认会议提前5分钟
	private ProgressDialog progressDialog;
	/**
	 * Request codes let onActivityResult tell the invitee picker result from the reminder picker
	 * result.
	 */
	public static final int REQUEST_CODE_ADD_INVITER = 10;
	/**
	 * Invitees shown as name chips and used to build the record's invite string; null when neither
	 * the start extra nor a picker result supplied a list.
	 */
	private List<Contacts> mInviters;
	public static final int REQUEST_CODE_SELECT_REMINDER = 20;
	/**
	 * Built in onCreate and then updated by the all-day switch, the picker results and the save
	 * step; this object is the request body sent to the server.
	 */
	private CalendarRecord mCalendarRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_calendar);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before initValue, which reads the record to fill the views; initView only looks
		// up views and attaches listeners.
		mCalendarRecord = getCalendarRecord();
		initToolbar();
		initView();
		initValue();
	}

	/**
	 * 根据Intent参数构造日程记录
	 */
	private CalendarRecord getCalendarRecord() {
		CalendarRecord calendarRecord = new CalendarRecord();
		Intent intent = getIntent();
		calendarRecord.setTitle(intent.getStringExtra(EXT_STRING_CALENDAR_TITLE));
		// Default start is the next whole hour: at 14:25, adding one hour gives 15:25, and
		// clearing minutes, seconds and millis gives 15:00.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.add(Calendar.HOUR_OF_DAY, 1);
		calendar1.set(Calendar.MINUTE, 0);
		calendar1.set(Calendar.SECOND, 0);
		calendar1.set(Calendar.MILLISECOND, 0);
		long startTime = calendar1.getTimeInMillis();
		// hasExtra is checked first, so a start extra of 0 is still honoured; the 0L fallback is
		// never the result.
		if (intent.hasExtra(EXT_LONG_CALENDAR_START_TIME))
			startTime = intent.getLongExtra(EXT_LONG_CALENDAR_START_TIME, 0L);
		calendarRecord.setStartTime(startTime);
		long endTime = Calendar.getInstance().getTimeInMillis();
		// Without an end extra, end = start + 1000 * 3600 = start + 3,600,000 ms, so a 15:00 start
		// ends at 16:00.
		if (intent.hasExtra(EXT_LONG_CALENDAR_END_TIME))
			endTime = intent.getLongExtra(EXT_LONG_CALENDAR_END_TIME, 0L);
		else
			endTime = startTime + 1000 * DEFAULT_SCHEDULE_DURING_SECOND;
		calendarRecord.setEndTime(endTime);
		// Unchecked cast of the serialized extra; it is null when the caller passed no invitees,
		// and generalInviterStr then returns null.
		List<Contacts> initerContacts = (List<Contacts>) intent.getSerializableExtra(EXT_INVITE_CONTACT);
		calendarRecord.setInviteList(generalInviterStr(initerContacts));
		if (mInviters == null) {
			mInviters = initerContacts;
		} else {
			mInviters.addAll(initerContacts);
		}
		// The remind flag starts off; the notify row shows only the record's remind time.
		calendarRecord.setRemind(false);

		return calendarRecord;
	}

	/**
	 * 拼接邀请人字符串，格式为 "1,id;1,id..."
	 */
	private String generalInviterStr(List<Contacts> contactsList) {
		// A null list gives null, while an empty list gives an empty string.
		String result = null;
		if (contactsList == null) {

		} else {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactsList) {
				// Each contact adds ";1,<id>": ids 7 and 9 build ";1,7;1,9", and substring(1)
				// drops the leading separator to give "1,7;1,9".
				sb.append(";").append(1).append(",").append(contacts.getId());
			}
			result = sb.length() > 0 ? sb.substring(1) : "";
		}
		return result;
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolbar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.title_activity_new_calendar));
		// ToolBar exposes its buttons as static fields, so listeners are attached through the
		// class after the instance is created.
		ToolBar.left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText(getString(R.string.save));
		ToolBar.right_text_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				atempSaveCalendar();
			}
		});
	}

	/**
	 * Clicks on the type, time, repeat, attendee-add and notify views all go to onClick. onClick
	 * acts only on the two time views, the attendee icon and the notify row.
	 */
	private void initView() {
		titleEditText = (EditText) findViewById(R.id.event_et);
		typeView = (TextView) findViewById(R.id.type_value_tv);
		typeLayout = (RelativeLayout) findViewById(R.id.type_ly);
		typeLayout.setOnClickListener(this);
		allDaySwitch = (SlideSwitch) findViewById(R.id.allday_sw);
		allDaySwitch.setOnSwitchChangedListener(allDaySwitchChange);
		startTimeView = (TextView) findViewById(R.id.start_value_tv);
		endTimeView = (TextView) findViewById(R.id.end_value_tv);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		repeatView = (TextView) findViewById(R.id.repet_value_tv);
		repeatLayout = (RelativeLayout) findViewById(R.id.repet_ly);
		repeatLayout.setOnClickListener(this);
		attendView = (ImageView) findViewById(R.id.add_attend_iv);
		attendViewGroupContainer = (RelativeLayout) findViewById(R.id.attend_group_container);
		// The chip container is created in code; updateInviter fills it with one name view per
		// invitee.
		attendGroup = new MessageViewGroup(this);
		attendViewGroupContainer.addView(attendGroup);
		attendView.setOnClickListener(this);
		notifyView = (TextView) findViewById(R.id.notify_value_tv);
		notifyLayout = (RelativeLayout) findViewById(R.id.notify_ly);
		notifyLayout.setOnClickListener(this);
	}

	private void initValue() {
		titleEditText.setText(mCalendarRecord.getTitle());
		allDaySwitch.setStatus(isAllDay());
		updateTimeView();
		updateInviter();
		updateRemindValue();
	}

	private void updateRemindValue() {

		// Shows the text for the record's remind time, which is replaced by the value returned
		// from CalendarRemindListActivity.
		notifyView.setText(RemindTime.getRemindTitle(this, mCalendarRecord.getRemindTime()));

	}

	/**
	 * The view tags hold the times as Long millis. setTime and atempSaveCalendar read the tags,
	 * not the record. The tags are reset from the record here, so the all-day switch first copies
	 * the picked times from the tags into the record.
	 */
	private void updateTimeView() {
		// In all-day mode only the date and weekday are shown, otherwise the time as well; the
		// millis in the record are the same in both cases.
		if (isAllDay()) {
			startTimeView.setText(TimeUtil.getDateWeek(mCalendarRecord.getStartTime()));
			endTimeView.setText(TimeUtil.getDateWeek(mCalendarRecord.getEndTime()));
		} else {
			startTimeView.setText(TimeUtil.getDateWeekTime(mCalendarRecord.getStartTime()));
			endTimeView.setText(TimeUtil.getDateWeekTime(mCalendarRecord.getEndTime()));
		}
		startTimeView.setTag(mCalendarRecord.getStartTime());
		endTimeView.setTag(mCalendarRecord.getEndTime());
	}

	private void updateInviter() {
		// A null list leaves the current chips unchanged.
		if (mInviters != null) {
			// The group is cleared before redrawing, so a picker result replaces the chips instead
			// of adding to them.
			attendGroup.removeAllViews();
			for (final Contacts contacts : mInviters) {
				final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);
				nameView.setText(contacts.getName());
				nameView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Matches by id, not by object identity, and removes only the first match.
						// Breaking right after remove keeps the for-each from continuing over a
						// modified list, which would throw ConcurrentModificationException.
						for (Contacts cont : mInviters) {
							if (cont.getId().equals(contacts.getId())) {
								mInviters.remove(cont);
								break;
							}
						}
						// Rebuilds the invite string so the record sent on save matches the chips
						// that remain.
						mCalendarRecord.setInviteList(generalInviterStr(mInviters));
						attendGroup.removeView(nameView);
					}
				});
				attendGroup.addView(nameView);
			}
		}
	}

	private SlideSwitch.OnSwitchChangedListener allDaySwitchChange = new SlideSwitch.OnSwitchChangedListener() {
		@Override
		public void onSwitchChanged(SlideSwitch switchView, int status) {
			mCalendarRecord.setIsAllDay(status == SlideSwitch.SWITCH_ON ? 1 : 0);
			// The null check covers a switch change that arrives before updateTimeView has set the
			// tags for the first time.
			if (startTimeView.getTag() != null && endTimeView.getTag() != null) {
				mCalendarRecord.setStartTime((Long) startTimeView.getTag());
				mCalendarRecord.setEndTime((Long) endTimeView.getTag());
			}
			updateTimeView();
		}
	};

	private boolean isAllDay() {
		return mCalendarRecord.getIsAllDay() == 1;
	}

	@Override public void onClick(View v) {
		// The Intent is used only by the attendee and notify cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.start_value_tv:
			setTime(startTimeView);
			break;
		case R.id.end_value_tv:
			setTime(endTimeView);

			break;
		case R.id.add_attend_iv:
			intent.setClass(this, ContactSelectTabActivity.class);
			// The current list is sent under the same key that onActivityResult reads the picker's
			// result from.
			intent.putExtra("selectContactsList", (Serializable) mInviters);
			startActivityForResult(intent, REQUEST_CODE_ADD_INVITER);
			break;
		case R.id.notify_ly:
			intent.setClass(this, CalendarRemindListActivity.class);
			intent.putExtra("selectTime", mCalendarRecord.getRemindTime());
			startActivityForResult(intent, REQUEST_CODE_SELECT_REMINDER);
			break;
		default:
			break;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_INVITER:
				// The picker result replaces the whole list rather than merging with it.
				mInviters = (List<Contacts>) data.getSerializableExtra("selectContactsList");
				mCalendarRecord.setInviteList(generalInviterStr(mInviters));
				updateInviter();
				break;
			case REQUEST_CODE_SELECT_REMINDER:
				// Falls back to -1 when the result carries no "selectTime" extra.
				int time = data.getIntExtra("selectTime", -1);
				mCalendarRecord.setRemindTime(time);
				updateRemindValue();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setTime(final TextView view) {
		final Calendar calendar = Calendar.getInstance();
		// The dialog opens on the time currently stored in the tapped view's tag.
		calendar.setTimeInMillis(((Long) view.getTag()).longValue());
		if (isAllDay()) {
			// In all-day mode only year, month and day change, so the hour and minute already in
			// the tag are kept.
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							view.setText(TimeUtil.getDateStr(calendar.getTimeInMillis()));
							// Only the tag and text change here; the record picks up the value
							// when the all-day switch changes or when saving.
							view.setTag(calendar.getTimeInMillis());
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			new DateTimePickerDialog(NewCalendarActivity.this, calendar,
					new DateTimePickerDialog.ValueSetCallback() {
						@Override
						public void setValue(Calendar calendar) {
							view.setText(TimeUtil.getDateWeekTime(
									calendar.getTimeInMillis()));
							view.setTag(calendar.getTimeInMillis());
						}
					}).show();
		}
	}

	protected void atempSaveCalendar() {
		String content = titleEditText.getText().toString();
		if (StringUtil.isBlank(content)) {
			Util.sendToast(R.string.content_can_not_be_null);
		} else {
			long startTime = (Long) startTimeView.getTag();
			long endTime = (Long) endTimeView.getTag();
			// Equal times are rejected too: a 15:00 start with a 15:00 end shows the error and
			// sends nothing.
			if (startTime >= endTime) {
				Util.sendToast(R.string.end_time_can_not_before_start_time);
				return;
			}
			mCalendarRecord.setTitle(content);
			mCalendarRecord.setEndTime(endTime);
			mCalendarRecord.setStartTime(startTime);
			// The all-day flag is taken from the switch itself, which overrides the value the
			// listener stored.
			mCalendarRecord.setIsAllDay(allDaySwitch.getStatus() ? 1 : 0);
			saveCalendar(mCalendarRecord);

			showProgress();
		}
	}

	private void saveFinish(CalendarRecord record) {
		Intent intent = new Intent();
		intent.putExtra("newCalendar", (Serializable) record);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.save_progress));
		// The dialog cannot be dismissed by the user, so only the request callbacks in
		// saveCalendar close it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		progressDialog.show();
	}

	private void saveCalendar(final CalendarRecord record) {
		RequestResult saveRequestResult = new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				// The server's calendar info id is stored as the record's calId before the local
				// save and before the record is returned to the caller.
				CalendarsEditResult result = (CalendarsEditResult) response;
				int id = result.getCalendarInfoId();
				Util.sendToast(R.string.save_calendar_success_tip);
				record.setCalId(id);
				SystemCalendarManager.saveCalendar(record);
				saveFinish(record);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				progressDialog.dismiss();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(R.string.save_calendar_failed);
				progressDialog.dismiss();
			}
		};
		// The endpoint is the server base from PrefName plus a fixed path; the record is the POST
		// body, and the outcome arrives through one of the three callbacks above.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/quickAdd", record, "POST",
				ProtocolType.CALENDAREDIT, saveRequestResult);
	}
}
