/*
 * Edits one CalendarRecord received under EXT_CALENDAR_RECORD and returns it to the caller. Start
 * and end times live as Calendar objects in the tags of their text views, and the date-time picker
 * replaces those tags. Saving validates the form, copies the values into calRec and POSTs it to
 * the modify endpoint; on success it updates the system calendar and finishes with
 * EXT_BOOL_EDIT_OR_DELETE set to true. Deleting POSTs only the id to the del endpoint and finishes
 * with the flag set to false. The alert and save-to-system check boxes are linked, so the alert is
 * never left on while saving to the system calendar is off.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.SystemCalendarManager;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.protocol.result.CalendarsEditResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DateTimePickerDialog;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.Calendar;

public class EditCalendarActivity extends BaseActivityWithPattern{
	
	/**
	 * 值是 {@link CalendarRecord}。
	 */
	public static final String EXT_CALENDAR_RECORD = "editCalRec";
	/**
	 * Result extra: true after a save and false after a delete; both results also carry the record
	 * under "newCalendar".
	 */
	public static final String EXT_BOOL_EDIT_OR_DELETE = "editOrDelete";
	
	private EditText titleEditText;
	private TextView startTimeView;
	private TextView endTimeView;
	private CheckBox allDayCheckBox;
	private CheckBox alertCheckBox;
	private CheckBox saveSysCheckBox;
	private TextView remindTextView;
	/**
	 * Replaced by every showProgress call and dismissed by whichever request callback fires.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The record from the intent; a save changes it in place before sending it.
	 */
	private CalendarRecord calRec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_calendar);
		initToolbar();
		titleEditText = (EditText) findViewById(R.id.edit_calendar_title_et);
		startTimeView = (TextView) findViewById(R.id.edit_calendar_start_time_value_tv);
		endTimeView = (TextView) findViewById(R.id.edit_calendar_end_time_value_tv);
		allDayCheckBox = (CheckBox) findViewById(R.id.edit_calendar_all_day_cb);
		alertCheckBox = (CheckBox) findViewById(R.id.edit_calendar_alert_befor5_cb);
		saveSysCheckBox = (CheckBox) findViewById(R.id.edit_calendar_save_to_system_cb);
		remindTextView = (TextView) findViewById(R.id.edit_calendar_alert_befor5_tv);

		// Both time views share one listener; each view's tag holds the Calendar it shows.
		startTimeView.setOnClickListener(selectTimeClick);
		endTimeView.setOnClickListener(selectTimeClick);
		// The two listeners work as a pair: checking the alert checks save-to-system, and
		// unchecking save-to-system unchecks the alert.
		alertCheckBox.setOnCheckedChangeListener(onAlertChecked );
		saveSysCheckBox.setOnCheckedChangeListener(onSaveSysUnChecked );
		
		findViewById(R.id.edit_calendar_delete_bt).setOnClickListener(deleteClick );
		
		// Runs last because it fills the views found above.
		initViewsValue();
		
	}

	private void initToolbar() {
		ToolBar toolBar = new ToolBar(EditCalendarActivity.this);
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

	private void initViewsValue(){
		Intent intent = getIntent();
		// Without the record there is nothing to edit, so the screen closes and the views stay
		// empty.
		if(!intent.hasExtra(EXT_CALENDAR_RECORD)){
			finish();
		}else{
			calRec = (CalendarRecord) (intent.getSerializableExtra(EXT_CALENDAR_RECORD));
			titleEditText.setText(calRec.getTitle());
			Calendar calendar;
			calendar = Calendar.getInstance();
			// Each view gets its own Calendar instance, so picking one time cannot change the
			// other.
			calendar.setTimeInMillis(calRec.getStartTime());
			startTimeView.setTag(calendar);
			startTimeView.setText(TimeUtil.getFullDateStr(calendar));
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(calRec.getEndTime());
			endTimeView.setTag(calendar);
			endTimeView.setText(TimeUtil.getFullDateStr(calendar));
			if(calRec.getIsAllDay() == 1){
				allDayCheckBox.setChecked(true);
			}else{
				allDayCheckBox.setChecked(false);
			}
			alertCheckBox.setChecked(calRec.getRemind());
			// The minutes are formatted into the label and kept as the tag as well.
			remindTextView.setText(String.format(getString(R.string.alert_before_five_min), calRec.getRemindTime()));
			remindTextView.setTag(calRec.getRemindTime());
		}
		
	}
	
	private void deleteFinish(){
		Intent intent = new Intent();
		intent.putExtra("newCalendar", (Serializable) calRec);
		intent.putExtra(EXT_BOOL_EDIT_OR_DELETE,false);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	
	
	/**
	 * Checks in order: a blank title shows a dialog; a missing time tag does nothing; an end
	 * before the start shows a dialog. Equal start and end times pass, because before() is strict.
	 * Only the title, times, all-day flag and remind flag are written back; the remind time is
	 * not.
	 */
	protected void atempSaveCalendar() {
		
		String content = titleEditText.getText().toString();
		if(StringUtil.isBlank(content)){
			new AlertDialog.Builder(this).setMessage(getString(R.string.content_can_not_be_null))
			.setPositiveButton(getString(R.string.confirm), null).show();
		}else{
			Calendar startCal = (Calendar) startTimeView.getTag();
			Calendar endCal = (Calendar) endTimeView.getTag();
			if(startCal == null || endCal == null){
				
			}else if(endCal.before(startCal)){
				new AlertDialog.Builder(this).setMessage(getString(R.string.end_time_can_not_before_start_time))
				.setPositiveButton(getString(R.string.confirm), null).show();
			}else{
				calRec.setTitle(content);
				calRec.setEndTime(endCal.getTimeInMillis());
				calRec.setStartTime(startCal.getTimeInMillis());
				int isAllDay = allDayCheckBox.isChecked()?1:0;
				calRec.setIsAllDay(isAllDay);
				calRec.setRemind(alertCheckBox.isChecked());
				// The dialog must exist before the request, because every callback dismisses
				// progressDialog.
				showProgress(getString(R.string.save_progress));
				updateCalendar(calRec);
			}
		}
		
	}

	/**
	 * Returns the saved record under "newCalendar" with the flag true and closes.
	 */
	private void editFinish(CalendarRecord cal){
		Intent intent = new Intent();
		intent.putExtra("newCalendar", (Serializable) cal);
		intent.putExtra(EXT_BOOL_EDIT_OR_DELETE,true);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 显示进度对话框。
	 * @param message 显示的消息。
	 */
	private void showProgress(String message) {
		// A new non-cancelable dialog each time; the key listener returns false, so keys are not
		// consumed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		progressDialog.show();
	}
	
	private View.OnClickListener selectTimeClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The view's current Calendar is the picker's start value; the callback updates both
			// the text and the tag, and the tag is what saving reads.
			Calendar defCal = (Calendar) v.getTag();
			DateTimePickerDialog dialog = new DateTimePickerDialog(EditCalendarActivity.this,defCal, new DateTimePickerDialog.ValueSetCallback(){

				@Override
				public void setValue(Calendar calendar) {
					((TextView)v).setText(TimeUtil.getFullDateStr(calendar));
					v.setTag(calendar);
				}
			});
			dialog.show();
		}
		
	};
	
	private CompoundButton.OnCheckedChangeListener onAlertChecked = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				saveSysCheckBox.setChecked(true);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onSaveSysUnChecked = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(!isChecked){
				alertCheckBox.setChecked(false);
			}
		}
	};
	
	
	/**
	 * POSTs the record to the modify endpoint. Only after the server succeeds are the system
	 * calendar updated and the result returned; a failure shows a toast, an error is only printed,
	 * and both keep the screen open.
	 */
	private void updateCalendar(final CalendarRecord record){
		RequestResult editRequestResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				CalendarsEditResult res = (CalendarsEditResult) result;
				res.getCalendarInfoId();
				Util.sendToast(R.string.save_calendar_success_tip);
				SystemCalendarManager.updateCalendar(record);
				editFinish(record);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(CharSequence message) {
				Util.sendToast(message);
				progressDialog.dismiss();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				Util.print(message);
				progressDialog.dismiss();
			}
		};

		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/modify", record, "POST",
				ProtocolType.CALENDAREDIT, editRequestResult);
	}
	
	/**
	 * 删除系统日历和小U接口
	 * @param id 日程ID
	 */
	private void deleteCalendar(final long id){
		// The delete request carries a new record with only the id set.
		CalendarRecord rec = new CalendarRecord();
		rec.setCalId(id);
		RequestResult deleteRequestResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				// The system calendar entry is removed only after the server accepts the delete.
				SystemCalendarManager.deleteCalendar(id);
				Util.sendToast(R.string.delete_calendar_success_tip);
				deleteFinish();
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(CharSequence message) {
				Util.sendToast(message);
				progressDialog.dismiss();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				Util.print(message);
				progressDialog.dismiss();
			}
		};

		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/del", rec, "POST",
				ProtocolType.BASE, deleteRequestResult);
	}
	
	private View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends the delete for calRec's id at once, then shows the progress dialog that the
			// callbacks dismiss.
			deleteCalendar(calRec.getCalId());
			showProgress(getString(R.string.del_progress));
		}
	};

}
