/*
 * Shows a dialog for picking one meeting day, with a start and an end time in a chosen time zone,
 * and hands both back as Calendars. The main constructor builds the views in code: a time zone
 * label that opens a list of zones, a DatePicker, and two 24-hour TimePickers side by side. The
 * chosen TimeZone is kept as the label's tag, and getStartValue and getEndValue combine it with
 * the shared date and each picker's time. The callback runs only through the button wired to this
 * class's onClick.
 */
package com.zallevan.officehelper.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallevan.officehelper.R;

import java.util.Calendar;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MeetingDateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	private Context mContext;
	private DatePicker datePicker;
	private TimePicker startTimePicker;
	private TimePicker endTimePicker;
	private TextView timeZoneTextView;
	private ValueSetCallback valueSetCallback;
	
	/**
	 * The protected constructors build no content and leave mContext and the pickers null.
	 */
	protected MeetingDateTimePickerDialog(Context context) {
		super(context);
	}

	protected MeetingDateTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MeetingDateTimePickerDialog(Context context,
			boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@SuppressWarnings("deprecation")
	public MeetingDateTimePickerDialog(final Context context, Calendar start,
			Calendar end, ValueSetCallback valueSetCallback) {
		super(context);
		mContext = context;
		// With a null start or end, the constructor returns before building any view or storing
		// the callback, so the dialog is empty and confirming does nothing.
		if (start == null || end == null) {
			return;
		}
		this.valueSetCallback = valueSetCallback;
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		timeZoneTextView = new TextView(context);
		// Starts on the device's default zone. If that zone's ID is not in the resource list, the
		// label shows entry 0.
		modifyTimeZone(TimeZone.getDefault());
		timeZoneTextView.setGravity(Gravity.CENTER);
		timeZoneTextView.setLayoutParams(layoutParams);
		timeZoneTextView.setOnClickListener(timeZoneClick);
		layout.addView(timeZoneTextView);
		datePicker = (DatePicker) View.inflate(context,
				R.layout.datepicker_layout, null);
		// Calendar months are zero-based, as DatePicker expects, so they pass through unchanged.
		datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), null);
		datePicker.setLayoutParams(layoutParams);
		layout.addView(datePicker);
		LinearLayout timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		timeLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		startTimePicker = (TimePicker) View.inflate(context,
				R.layout.timepicker_layout, null);
		startTimePicker.setIs24HourView(true);
		startTimePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		startTimePicker.setCurrentMinute(start.get(Calendar.MINUTE));
		startTimePicker.setLayoutParams(timeLayoutParams);
		timeLayout.addView(startTimePicker);
		TextView textView = new TextView(context);
		textView.setText("-");
		timeLayout.addView(textView);
		endTimePicker = (TimePicker) View.inflate(context,
				R.layout.timepicker_layout, null);
		endTimePicker.setIs24HourView(true);
		endTimePicker.setCurrentHour(end.get(Calendar.HOUR_OF_DAY));
		endTimePicker.setCurrentMinute(end.get(Calendar.MINUTE));
		endTimePicker.setLayoutParams(timeLayoutParams);
		timeLayout.addView(endTimePicker);
		timeLayout.setLayoutParams(layoutParams);
		layout.addView(timeLayout);
		setView(layout);
		// The positive slot carries the cancel label and no listener, so it only dismisses. The
		// negative slot carries the OK label and is the one that reaches onClick below.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.cancel),
				(OnClickListener) null);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.ok),
				(OnClickListener) this);
	}
	
	private View.OnClickListener timeZoneClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String[] allTimeZoneNames = mContext.getResources().getStringArray(R.array.time_zone_name);
			AlertDialog.Builder builder = new AlertDialog.Builder(
			mContext);
			builder.setItems(allTimeZoneNames,OnTimeZoneSelect).show();
		}
	};
	private DialogInterface.OnClickListener OnTimeZoneSelect = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			modifyTimeZone(which);
		}
	};
	/**
	 * time_zone and time_zone_name are parallel arrays: index i of each must describe the same
	 * zone. timeZoneKey is the position picked in the selection list, which shows time_zone_name.
	 */
	public void modifyTimeZone(int timeZoneKey) {
		String[] allTimeZone = mContext.getResources().getStringArray(R.array.time_zone);
		String[] allTimeZoneNames = mContext.getResources().getStringArray(R.array.time_zone_name);
		TimeZone timeZone = TimeZone.getTimeZone(allTimeZone[timeZoneKey]);
	    timeZoneTextView.setText(mContext.getString(R.string.time_zone)+ ": " + allTimeZoneNames[timeZoneKey]);
	    timeZoneTextView.setTag(timeZone);
	}
	public void modifyTimeZone(TimeZone aTimeZone) {
		String[] allTimeZone = mContext.getResources().getStringArray(R.array.time_zone);
		String[] allTimeZoneNames = mContext.getResources().getStringArray(R.array.time_zone_name);
		// If no ID matches, the label falls back to entry 0 while the tag still holds the given
		// zone, so the label and the returned zone can differ.
		int timeZoneKey = 0;
		for (int i = 0; i < allTimeZone.length; i++) {
			if (allTimeZone[i].equals(aTimeZone.getID())){
				timeZoneKey = i;
				break;
			}
		}
		timeZoneTextView.setText(mContext.getString(R.string.time_zone)+ ": " + allTimeZoneNames[timeZoneKey]);
		timeZoneTextView.setTag(aTimeZone);
	}
	/**
	 * 开始时间选择器
	 * @return
	 */
	private Calendar getStartValue() {
		// The instance starts at the current moment, so seconds and milliseconds keep the current
		// time's values, because only the fields below are set.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = (TimeZone) timeZoneTextView.getTag();
		// Setting the zone before the fields makes a picked 09:30 mean 09:30 in the chosen zone
		// rather than in the device zone.
		calendar.setTimeZone(timeZone);
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		calendar.set(Calendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, startTimePicker.getCurrentMinute());
		
		return calendar;
	}
	/**
	 * 结束时间选择器
	 * @return
	 */
	private Calendar getEndValue() {
		// Uses the same date as the start, and no order is checked: a start of 23:00 with an end
		// of 01:00 yields an end earlier than the start.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = (TimeZone) timeZoneTextView.getTag();
		calendar.setTimeZone(timeZone);
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		calendar.set(Calendar.HOUR_OF_DAY, endTimePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, endTimePicker.getCurrentMinute());
		return calendar;
	}

	public interface ValueSetCallback {
		public void setValue(Calendar start, Calendar end);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, so any button routed to this listener triggers the callback.
		if (valueSetCallback != null) {
			valueSetCallback.setValue(getStartValue(), getEndValue());
		}
	}
}
