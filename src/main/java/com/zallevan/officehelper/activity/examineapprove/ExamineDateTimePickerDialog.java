/*
 * A dialog that lets the user pick one date and time, built in code from a DatePicker and a
 * 24-hour TimePicker preset from a given Calendar. When the OK-labelled button is pressed,
 * getStartValue copies the picker values into a new Calendar and hands it to the
 * ValueSetCallbackExamine passed to the constructor.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

@TargetApi(11)
public class ExamineDateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private Context mContext;
	private DatePicker datePicker;
	private TimePicker startTimePicker, endTimePicker;
	private TextView timeZoneTextView;
	/**
	 * Receives the picked value. It stays null, so clicks report nothing, when the dialog was
	 * built without a start Calendar or through a protected constructor.
	 */
	private ValueSetCallbackExamine ValueSetCallback;

	public interface ValueSetCallbackExamine {
		public abstract void setValue(Calendar cal);
	}

	protected ExamineDateTimePickerDialog(Context context) {
		super(context);
	}

	protected ExamineDateTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ExamineDateTimePickerDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ExamineDateTimePickerDialog(Context context, Calendar start,
			ValueSetCallbackExamine valueSetCallback) {
		super(context);
		mContext = context;
		// With a null start, no view, pickers or callback are set up, so the dialog shows no
		// pickers and its buttons report nothing.
		if (start != null) {
			this.ValueSetCallback = valueSetCallback;
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 日期
			datePicker = new DatePicker(context);
			datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
					start.get(Calendar.DAY_OF_MONTH), null);
			datePicker.setLayoutParams(params);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			layout.addView(datePicker);
			// 时间
			LinearLayout timeLayout = new LinearLayout(context);
			timeLayout.setOrientation(LinearLayout.HORIZONTAL);
			timeLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			startTimePicker = new TimePicker(context);
			startTimePicker.setIs24HourView(true);
			startTimePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
			startTimePicker.setCurrentMinute(start.get(Calendar.MINUTE));
			startTimePicker.setLayoutParams(timeParams);
			timeLayout.addView(startTimePicker);
			TextView toTextView = new TextView(context);
			toTextView.setText("-");
			timeLayout.addView(toTextView);
			timeLayout.setLayoutParams(params);
			layout.addView(timeLayout);

			setView(layout);
			// The positive slot carries the platform's cancel label and no listener, while the
			// negative slot carries the OK label and this dialog as its listener, so only the
			// OK-labelled button reports a value.
			setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(android.R.string.cancel),
					(OnClickListener) null);
			setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getString(android.R.string.ok), this);
		}
	}

	private Calendar getStartValue() {
		// Starts from the current time, so seconds and milliseconds are not reset: choosing 09:30
		// at a moment whose seconds read 45 yields 09:30:45. DatePicker months are zero-based like
		// Calendar.MONTH, so they copy straight across.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		calendar.set(Calendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, startTimePicker.getCurrentMinute());
		return calendar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The null check covers dialogs built without a callback.
		if (ValueSetCallback != null) {
			ValueSetCallback.setValue(getStartValue());
		}
	}
}
