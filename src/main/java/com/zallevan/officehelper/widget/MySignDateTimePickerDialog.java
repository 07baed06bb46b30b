/*
 * Wraps a DatePicker in an AlertDialog and reports the chosen day through ValueSetCallback. The
 * public constructor builds the layout, seeds the picker from the start Calendar and binds the
 * OK-labelled button to this class's onClick. onClick then reads the picker back into a new
 * Calendar and hands it to the callback. With a null start nothing is built and no callback is
 * stored, so the dialog stays empty.
 */
package com.zallevan.officehelper.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zallevan.officehelper.R;

import java.util.Calendar;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MySignDateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	/**
	 * Shows the time_zone_name entries as a plain list. The item listener is null, so choosing an
	 * entry only closes that list.
	 */
	private View.OnClickListener timeZoneClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] names = mContext.getResources().getStringArray(
					R.array.time_zone_name);
			new AlertDialog.Builder(mContext).setItems(names, null).show();
		}
	};
	private Context mContext;
	private DatePicker datePicker;

	private ValueSetCallback valueSetCallback;

	/**
	 * Builds only the base dialog: mContext, the picker and the callback all stay null.
	 */
	protected MySignDateTimePickerDialog(Context context) {
		super(context);
	}

	protected MySignDateTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MySignDateTimePickerDialog(Context context,
		boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public MySignDateTimePickerDialog(Context context,
									  Calendar start, 
									  ValueSetCallback valueSetCallback) {
		super(context);
		this.mContext = context;
		// With a null start the dialog gets no view and no buttons, and the callback is not kept,
		// so onClick has nothing to do.
		if (start != null) {
			this.valueSetCallback = valueSetCallback;
			LinearLayout liear = new LinearLayout(context);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			liear.setLayoutParams(layoutParams);
			liear.setOrientation(LinearLayout.VERTICAL);
			liear.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			this.datePicker = new DatePicker(context);
			// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
			// unchanged. Because the change listener is null, the picker's value is read only when
			// the dialog is confirmed.
			datePicker.init(start.get(Calendar.YEAR),
					start.get(Calendar.MONTH), start.get(Calendar.DATE), null);
			datePicker.setLayoutParams(param);
			// setCalendarViewShown exists from API 11, which the version guard and the TargetApi
			// annotation cover.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			liear.addView(datePicker);
			setView(liear);

			// The button labelled with the platform cancel text has no listener and only closes
			// the dialog. The OK-labelled button sits in the negative slot and is the one routed
			// to onClick.
			setButton(BUTTON_POSITIVE,
					context.getString(android.R.string.cancel),
					(DialogInterface.OnClickListener) null);
			setButton(BUTTON_NEGATIVE,
					context.getString(android.R.string.ok), this);
		}
	}
	
	public void modifyTimeZone(TimeZone timeZone) {
		String[] timeZoneArray = mContext.getResources().getStringArray(
				R.array.time_zone);
		String[] name = mContext.getResources().getStringArray(
				R.array.time_zone_name);
		int i;
		for (i = 0; i < timeZoneArray.length; i++) {
			if (timeZoneArray[i].equals(timeZone.getID())) {
				break;
			}
		}
	}

	/**
	 * Starts from the current moment in the default time zone and replaces only year, month and
	 * day. Hour, minute, second and millisecond therefore keep the time of the click.
	 */
	private Calendar getStartValue() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DATE, datePicker.getDayOfMonth());
		return calendar;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, since only the OK-labelled button is bound to this listener.
		if (valueSetCallback != null) {
			valueSetCallback.setValue(getStartValue());
		}
	}

	public interface ValueSetCallback {

		void setValue(Calendar calendar);
	}
}
