/*
 * One day row of the calendar list: the day as a Calendar, ready-made date and weekday labels, a
 * today flag and that day's events. Because the class is Serializable, every field it holds,
 * including each CalendarRecord, must also be serializable for the whole object to pass through
 * Java serialization.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历列表中的一天及其事件
 */
public class WeekDate implements Serializable {

	private static final long serialVersionUID = 5129478231017403626L;

	/**
	 * 日期
	 */
	private Calendar calendar;
	/**
	 * 日期文字
	 */
	private String dateString;
	/**
	 * 星期文字
	 */
	private String weekDayString;
	/**
	 * 是否今天
	 */
	private boolean today;
	/**
	 * 当天的事件
	 */
	private List<CalendarRecord> calendarRecords = new ArrayList<CalendarRecord>();

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getWeekDayString() {
		return weekDayString;
	}

	public void setWeekDayString(String weekDayString) {
		this.weekDayString = weekDayString;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	/**
	 * Returns the live list, not a copy, so callers add the day's events straight into it. It
	 * starts empty rather than null, but setCalendarRecords can replace it with null.
	 */
	public List<CalendarRecord> getCalendarRecords() {
		return calendarRecords;
	}

	public void setCalendarRecords(List<CalendarRecord> calendarRecords) {
		this.calendarRecords = calendarRecords;
	}

}
