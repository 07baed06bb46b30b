package com.zallevan.officehelper.widget.calendar;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Drives the wheels of a picker layout. For a date the layout holds three WheelViews, in order
 * year, month and day; the day wheel always offers as many days as the chosen month has. For a
 * day of the month the layout holds one WheelView with 1 to 31.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** Height of the screen in pixels; the wheel text is sized from it */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * @param month zero-based, as Calendar gives it: March is 2
	 */
	public void initDateTimePicker(int year, int month, int day) {
		List<WheelView> wheels = new ArrayList<WheelView>();
		findWheels(view, wheels);
		wv_year = wheels.get(0);
		wv_month = wheels.get(1);
		wv_day = wheels.get(2);

		wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day.setAdapter(new NumericAdapter(1, getDaysOfMonth(year, month), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener dateChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dateChanged);
		wv_month.addChangingListener(dateChanged);

		setTextSize(wv_year, wv_month, wv_day);
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getTime() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem() + 1;
		int day = wv_day.getCurrentItem() + 1;
		return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
	}

	public void initDateTimePickerDay(int day) {
		List<WheelView> wheels = new ArrayList<WheelView>();
		findWheels(view, wheels);
		wv_day = wheels.get(0);
		wv_day.setAdapter(new NumericAdapter(1, 31, "%d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);
		setTextSize(wv_day);
	}

	/**
	 * The chosen day of the month, 1 to 31.
	 */
	public int getDayTime() {
		return wv_day.getCurrentItem() + 1;
	}

	private void updateDays() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem();
		int maxDay = getDaysOfMonth(year, month);
		int day = Math.min(wv_day.getCurrentItem(), maxDay - 1);
		wv_day.setAdapter(new NumericAdapter(1, maxDay, "%02d"));
		wv_day.setCurrentItem(day);
	}

	private static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void setTextSize(WheelView... wheels) {
		int textSize = (screenheight / 100) * 3;
		if (textSize > 0) {
			for (WheelView wheel : wheels) {
				wheel.TEXT_SIZE = textSize;
			}
		}
	}

	private static void findWheels(View v, List<WheelView> wheels) {
		if (v instanceof WheelView) {
			wheels.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				findWheels(group.getChildAt(i), wheels);
			}
		}
	}

	/**
	 * Rows min to max, each formatted with the given pattern.
	 */
	private static class NumericAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String format;

		NumericAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return String.format(Locale.US, format, minValue + index);
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
		}
	}
}
