package com.zallevan.officehelper.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zallevan.officehelper.R;

import java.util.Calendar;

/**
 * Dialog that picks a date and a time of day (24-hour), or only a date. It opens on the given
 * calendar; OK hands a new Calendar with the picked values (seconds cleared) to the
 * ValueSetCallback, and cancel hands nothing. In date-only mode the time of day of the given
 * calendar is kept.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Calendar initCalendar;
	private boolean onlyDate;
	private ValueSetCallback valueSetCallback;

	public DateTimePickerDialog(Context context, Calendar calendar, ValueSetCallback valueSetCallback) {
		this(context, calendar, false, valueSetCallback);
	}

	@SuppressWarnings("deprecation")
	public DateTimePickerDialog(Context context, Calendar calendar, boolean onlyDate,
			ValueSetCallback valueSetCallback) {
		super(context);
		this.initCalendar = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
		this.onlyDate = onlyDate;
		this.valueSetCallback = valueSetCallback;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		datePicker = (DatePicker) View.inflate(context, R.layout.datepicker_layout, null);
		datePicker.init(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH),
				initCalendar.get(Calendar.DAY_OF_MONTH), null);
		datePicker.setLayoutParams(layoutParams);
		layout.addView(datePicker);

		if (!onlyDate) {
			timePicker = (TimePicker) View.inflate(context, R.layout.timepicker_layout, null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(initCalendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(initCalendar.get(Calendar.MINUTE));
			timePicker.setLayoutParams(layoutParams);
			layout.addView(timePicker);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}

	/**
	 * The picked values on a copy of the opening calendar, so its time zone is kept.
	 */
	@SuppressWarnings("deprecation")
	private Calendar getValue() {
		datePicker.clearFocus();
		Calendar calendar = (Calendar) initCalendar.clone();
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		if (!onlyDate) {
			timePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && valueSetCallback != null) {
			valueSetCallback.setValue(getValue());
		}
	}

	public interface ValueSetCallback {
		void setValue(Calendar calendar);
	}
}
