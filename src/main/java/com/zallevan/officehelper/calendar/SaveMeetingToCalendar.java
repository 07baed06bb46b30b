/*
 * Applies meeting calendar messages to the system calendar. updateCalendar branches on the message
 * type (90 add, 91 update, 92 cancel); add and update build a CalendarRecord from the
 * CalenderQuery and pass it to SystemCalendarManager, while cancel reads the id straight from the
 * raw JSON string and deletes by that id. No state is kept between calls.
 */
package com.zallevan.officehelper.calendar;

import com.zallevan.officehelper.model.CalendarAlert;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.util.Util;

import org.json.JSONObject;

public class SaveMeetingToCalendar {
	public static final int MESSAGE_TYPE_CALENDAR_ADD = 90; // 新增日历
	public static final int MESSAGE_TYPE_CALENDAR_UPDATE = 91; // 修改日历
	public static final int MESSAGE_TYPE_CALENDAR_CANCEL = 92; // 取消日历

	/**
	 * Builds a timed record, not all-day, with the reminder switched on, and hands it to
	 * saveCalendar; the passed id becomes the record's calendar id.
	 */
	private static void save(long data, String reTitle, long startTime,
			long endTime, int reTime) {
		CalendarRecord rec = new CalendarRecord();
		rec.setCalId(data);
		rec.setTitle(reTitle);
		Util.print("calendar" + reTitle + " to add...");
		rec.setStartTime(startTime);
		rec.setEndTime(endTime);
		rec.setIsAllDay(0);
		rec.setRemind(true);
		rec.setRemindTime(reTime);
		SystemCalendarManager.saveCalendar(rec);
	}

	/**
	 * Fills the record exactly as save does; only the SystemCalendarManager call differs.
	 */
	private static void update(long data, String reTitle, long startTime,
			long endTime, int reTime) {
		CalendarRecord rec = new CalendarRecord();
		rec.setCalId(data);
		rec.setTitle(reTitle);
		rec.setStartTime(startTime);
		rec.setEndTime(endTime);
		rec.setIsAllDay(0);
		rec.setRemind(true);
		rec.setRemindTime(reTime);
		SystemCalendarManager.updateCalendar(rec);
	}

	public static void updateCalendar(int type, String mes,
			CalenderQuery calenderQuery) {
		try {
			Util.print("calendar json: " + mes);
			int reTime = 0;
			String reTitle = "";
			// The reminder comes only from the first alert, and only when calType is 1 and the
			// alert set is non-empty; otherwise reTime stays 0. Example: alerts of 15 then 30 give
			// reTime 15.
			if (calenderQuery != null && calenderQuery.getCalType() == 1
					&& calenderQuery.getCalendarAlertSet().size() > 0) {
				CalendarAlert calendarAlert = calenderQuery
						.getCalendarAlertSet().get(0);
				if (calendarAlert != null) {
					reTime = calendarAlert.getAlertTime().intValue();
				}
			}

			switch (type) {
			case MESSAGE_TYPE_CALENDAR_ADD: // 新增日程

				// Skips the add when a record with this id already exists, so a repeated add
				// message creates no second entry.
				if (!isExistCal(calenderQuery.getId())) {

					reTitle = calenderQuery.getReTitle();
					long startTime = calenderQuery.getStartTime();
					long endTime = calenderQuery.getEndTime();
					save(calenderQuery.getId(), reTitle, startTime, endTime,
							reTime);
					Util.print("calendar" + reTitle + " not exist, to add...");
				} else {
					Util.print("calendar" + reTitle
							+ " has exist, do nothing");
				}
				break;
			case MESSAGE_TYPE_CALENDAR_UPDATE: // 更新日程
				reTitle = calenderQuery.getReTitle();
				long startTime = calenderQuery.getStartTime();
				long endTime = calenderQuery.getEndTime();
				update(calenderQuery.getId(), reTitle, startTime, endTime,
						reTime);
				Util.print("to update calendar" + reTitle);
				break;
			case MESSAGE_TYPE_CALENDAR_CANCEL: // 取消日程

				// Cancel ignores calenderQuery and uses only mes, so mes must be JSON with calId
				// and calTitle; a missing key throws and is caught below.
				JSONObject jsonObject = new JSONObject(mes);

				// calId is read with getLong.
				long data = jsonObject.getLong("calId");
				reTitle = jsonObject.getString("calTitle");
				SystemCalendarManager.deleteCalendar(data);
				Util.print("to delete calendar" + reTitle);
				break;

			}
		} catch (Exception e) {
			// Any failure, including a null calenderQuery in the add or update branch, stops here,
			// so callers get no exception from these branches.
			e.printStackTrace();
		}
	}

	public static boolean isExistCal(long id) {
		return CalendarQuery.isExistCal(id);
	}

}
