/*
 * Stores schedule entries in the device calendar through CalendarContract, inside one local
 * calendar that every operation looks up, or creates, first. The server-side id travels in each
 * event's CUSTOM_APP_URI, and save, update, delete and lookups find events by it. Reads go through
 * one query helper that limits results to that calendar, skips deleted rows and sorts by start.
 * All-day events are turned into UTC midnights on write and back into local days on read, and a
 * reminder is written as an alert row for the event.
 */
package com.zallevan.officehelper.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.CalendarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 系统日历：通过 CalendarContract 把日程存到设备日历里（应用自己的本地日历账户）。
 * 服务器日程ID（customId）存在事件的 CUSTOM_APP_URI 列中。
 */
public class SystemCalendarManager {
	private static final String TAG = "SystemCalendarManager";

	private static final String ACCOUNT_NAME = "OfficeHelper";
	private static final String CALENDAR_NAME = "OfficeHelper";

	/**
	 * Column order matters: fromCursor reads these by index 0 to 7.
	 */
	private static final String[] EVENT_PROJECTION = new String[]{
			CalendarContract.Events._ID,
			CalendarContract.Events.CUSTOM_APP_URI,
			CalendarContract.Events.TITLE,
			CalendarContract.Events.DTSTART,
			CalendarContract.Events.DTEND,
			CalendarContract.Events.ALL_DAY,
			CalendarContract.Events.HAS_ALARM,
			CalendarContract.Events.DESCRIPTION};

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static ContentResolver resolver() {
		return MyApplication.getContext().getContentResolver();
	}

	/**
	 * 获得应用日历的ID，没有则新建一个本地日历。失败（如无权限）返回 -1。
	 */
	private static long getCalendarId() {
		Cursor c = null;
		try {
			// The calendar is matched by account name and the local account type; the first match
			// is used.
			c = resolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[]{CalendarContract.Calendars._ID},
					CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
					new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "query calendars failed", e);
			// A failed query returns -1 at once instead of trying to create a calendar.
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		try {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
			values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
			values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
			values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
			values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF2196F3);
			values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
			values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
			values.put(CalendarContract.Calendars.VISIBLE, 1);
			values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
			values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
			// The provider accepts a new calendar only from a sync-adapter caller naming the
			// account, hence these query parameters.
			Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
					.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
					.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
					.build();
			Uri result = resolver().insert(uri, values);
			// The new row id is parsed from the returned uri; a null uri counts as failure.
			return result == null ? -1 : ContentUris.parseId(result);
		} catch (Exception e) {
			Log.w(TAG, "create calendar failed", e);
			return -1;
		}
	}

	/**
	 * 保存日程到系统日历；同一 customId 已存在时改为更新。
	 */
	public static void saveCalendar(CalendarRecord record) {
		if (record == null) {
			return;
		}
		// A record whose server id is already in the calendar is updated instead of duplicated. If
		// the event vanishes before the update finds it, updateCalendar calls back here, this
		// check is false, and the insert path runs.
		if (record.getCalId() != 0 && isExistCal(record.getCalId())) {
			updateCalendar(record);
			return;
		}
		long calendarId = getCalendarId();
		if (calendarId < 0) {
			return;
		}
		try {
			ContentValues values = toValues(record);
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			Uri uri = resolver().insert(CalendarContract.Events.CONTENT_URI, values);
			if (uri != null) {
				long eventId = ContentUris.parseId(uri);
				// The device event id is written back into the record, and the reminder is added
				// only once the insert has returned it.
				record.setId(eventId);
				saveReminder(eventId, record);
			}
		} catch (Exception e) {
			Log.w(TAG, "save event failed", e);
		}
	}

	/**
	 * 更新系统日历中的日程（按 customId 查找，没有 customId 时按事件ID）；找不到则新建。
	 */
	public static void updateCalendar(CalendarRecord record) {
		if (record == null) {
			return;
		}
		// The server id takes precedence; records without one fall back to the event id an earlier
		// save stored on them.
		long eventId = record.getCalId() != 0 ? findEventId(record.getCalId()) : record.getId();
		if (eventId <= 0) {
			// A missing event with a server id becomes an insert; without a server id nothing is
			// written.
			if (record.getCalId() != 0) {
				saveCalendar(record);
			}
			return;
		}
		try {
			resolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
					toValues(record), null, null);
			record.setId(eventId);
			// Old reminders are deleted before saveReminder adds the current one, so repeated
			// updates do not pile up reminder rows.
			resolver().delete(CalendarContract.Reminders.CONTENT_URI,
					CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
			saveReminder(eventId, record);
		} catch (Exception e) {
			Log.w(TAG, "update event failed", e);
		}
	}

	/**
	 * 删除 customId（服务器日程ID）对应的系统日历事件
	 */
	public static void deleteCalendar(long customId) {
		long calendarId = getCalendarId();
		if (calendarId < 0) {
			return;
		}
		try {
			// Deletes every event in the app calendar whose CUSTOM_APP_URI is the server id as
			// text; events in other calendars are untouched.
			resolver().delete(CalendarContract.Events.CONTENT_URI,
					CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.CUSTOM_APP_URI + "=?",
					new String[]{String.valueOf(calendarId), String.valueOf(customId)});
		} catch (Exception e) {
			Log.w(TAG, "delete event failed", e);
		}
	}

	/**
	 * customId 对应的日程是否存在
	 */
	public static boolean isExistCal(long customId) {
		return findEventId(customId) > 0;
	}

	/**
	 * 通过 customId 获得日程，没有返回 null
	 */
	public static CalendarRecord getCalendarByCustomId(long customId) {
		List<CalendarRecord> list = query(CalendarContract.Events.CUSTOM_APP_URI + "=?",
				new String[]{String.valueOf(customId)}, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 获得某一天（与该天有交集）的日程，按开始时间排序
	 */
	public static List<CalendarRecord> getCalendar(Calendar day) {
		long start = dayStart(day);
		// Overlap test: an event counts for the day if it starts before the next midnight and ends
		// after this midnight, so one running from 23:00 the day before to 01:00 is included.
		return query(CalendarContract.Events.DTSTART + "<? AND " + CalendarContract.Events.DTEND + ">?",
				new String[]{String.valueOf(start + DAY_MILLIS), String.valueOf(start)}, 0);
	}

	/**
	 * 当天第一个还未开始的日程，没有返回 null
	 */
	public static CalendarRecord getTodayNextCalendar(Calendar now) {
		long start = dayStart(now);
		// Only events starting at or after now and before midnight; with ascending start order and
		// limit 1 this is the earliest upcoming one.
		List<CalendarRecord> list = query(CalendarContract.Events.DTSTART + ">=? AND " + CalendarContract.Events.DTSTART + "<?",
				new String[]{String.valueOf(now.getTimeInMillis()), String.valueOf(start + DAY_MILLIS)}, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 当天从现在起未结束的前3条日程
	 */
	public static List<CalendarRecord> getTodayNext3Calendar(Calendar now) {
		return todayNext(now, 3);
	}

	/**
	 * 当天从现在起未结束的日程
	 */
	public static List<CalendarRecord> getTodayNextEvents(Calendar now) {
		return todayNext(now, 0);
	}

	/**
	 * 按标题搜索日程
	 */
	public static List<CalendarRecord> searchCalendars(String query) {
		if (query == null || query.trim().length() == 0) {
			return new ArrayList<CalendarRecord>();
		}
		// Backslash is escaped first so the escapes added for % and _ are not doubled; 50%_off
		// becomes %50\%\_off% and matches that literal text.
		String like = "%" + query.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return query(CalendarContract.Events.TITLE + " LIKE ? ESCAPE '\\'", new String[]{like}, 0);
	}

	private static List<CalendarRecord> todayNext(Calendar now, int limit) {
		long start = dayStart(now);
		// End after now and start before midnight, so events already running are returned along
		// with later ones today.
		return query(CalendarContract.Events.DTEND + ">? AND " + CalendarContract.Events.DTSTART + "<?",
				new String[]{String.valueOf(now.getTimeInMillis()), String.valueOf(start + DAY_MILLIS)}, limit);
	}

	private static long findEventId(long customId) {
		long calendarId = getCalendarId();
		if (calendarId < 0) {
			return -1;
		}
		Cursor c = null;
		try {
			c = resolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
					CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.CUSTOM_APP_URI + "=? AND "
							+ CalendarContract.Events.DELETED + "=0",
					new String[]{String.valueOf(calendarId), String.valueOf(customId)}, null);
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "find event failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * 在应用日历中查询事件；limit 为 0 时不限条数
	 */
	private static List<CalendarRecord> query(String selection, String[] args, int limit) {
		List<CalendarRecord> records = new ArrayList<CalendarRecord>();
		long calendarId = getCalendarId();
		if (calendarId < 0) {
			return records;
		}
		// The calendar id goes first among the arguments to match the CALENDAR_ID placeholder that
		// leads the selection.
		String[] allArgs = new String[args.length + 1];
		allArgs[0] = String.valueOf(calendarId);
		System.arraycopy(args, 0, allArgs, 1, args.length);
		Cursor c = null;
		try {
			c = resolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION,
					CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.DELETED + "=0 AND (" + selection + ")",
					allArgs, CalendarContract.Events.DTSTART + " ASC");
			while (c != null && c.moveToNext()) {
				records.add(fromCursor(c));
				// The limit is applied while reading, so the provider still returns every match; 0
				// or less reads them all.
				if (limit > 0 && records.size() >= limit) {
					break;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "query events failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return records;
	}

	private static CalendarRecord fromCursor(Cursor c) {
		CalendarRecord rec = new CalendarRecord();
		rec.setId(c.getLong(0));
		String custom = c.getString(1);
		if (custom != null) {
			try {
				// A non-numeric CUSTOM_APP_URI gives server id 0.
				rec.setCalId(Long.parseLong(custom));
			} catch (NumberFormatException e) {
				rec.setCalId(0);
			}
		}
		rec.setTitle(c.getString(2));
		int allDay = c.getInt(5);
		rec.setIsAllDay(allDay);
		long start = c.getLong(3);
		long end = c.getLong(4);
		if (allDay == 1) {
			// 全天事件以 UTC 零点存储，转回本地日期
			start = utcDayToLocal(start);
			// The stored end is the next day's UTC midnight, so one millisecond is taken off after
			// conversion: an all-day event for day D reads back as D 00:00 to D 23:59:59.999
			// local.
			end = utcDayToLocal(end) - 1;
		}
		rec.setStartTime(start);
		rec.setEndTime(end);
		rec.setRemind(c.getInt(6) == 1);
		// Reminder minutes take one more query for each event that has an alarm, reading only the
		// first reminder row; -1 marks no reminder.
		rec.setRemindTime(rec.getRemind() ? getReminderMinutes(rec.getId()) : -1);
		rec.setInviteList(c.getString(7));
		return rec;
	}

	private static int getReminderMinutes(long eventId) {
		Cursor c = null;
		try {
			c = resolver().query(CalendarContract.Reminders.CONTENT_URI,
					new String[]{CalendarContract.Reminders.MINUTES},
					CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)}, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "query reminder failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	private static ContentValues toValues(CalendarRecord record) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, record.getTitle());
		values.put(CalendarContract.Events.DESCRIPTION, record.getInviteList());
		if (record.getCalId() != 0) {
			// The server id is stored as text along with this app's package name; records with id
			// 0 carry neither.
			values.put(CalendarContract.Events.CUSTOM_APP_URI, String.valueOf(record.getCalId()));
			values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, MyApplication.getContext().getPackageName());
		}
		if (record.getIsAllDay() == 1) {
			// 全天事件：按本地日期换算成 UTC 零点，结束为结束日期的次日零点
			long start = localDayToUtc(record.getStartTime());
			// The stored end is the day after the last day: start and end on day D give the UTC
			// midnights of D and D+1, and an end not after the start is pushed to one day past it.
			long end = localDayToUtc(record.getEndTime()) + DAY_MILLIS;
			if (end <= start) {
				end = start + DAY_MILLIS;
			}
			values.put(CalendarContract.Events.ALL_DAY, 1);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, end);
		} else {
			// A timed event whose end is before its start is stored with zero length at the start
			// time.
			long end = record.getEndTime() > record.getStartTime() ? record.getEndTime() : record.getStartTime();
			values.put(CalendarContract.Events.ALL_DAY, 0);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(CalendarContract.Events.DTSTART, record.getStartTime());
			values.put(CalendarContract.Events.DTEND, end);
		}
		// The alarm flag uses the same condition as saveReminder, so HAS_ALARM matches whether a
		// reminder row is written.
		boolean alarm = record.getRemind() && record.getRemindTime() >= 0;
		values.put(CalendarContract.Events.HAS_ALARM, alarm ? 1 : 0);
		return values;
	}

	private static void saveReminder(long eventId, CalendarRecord record) {
		if (!record.getRemind() || record.getRemindTime() < 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, eventId);
		values.put(CalendarContract.Reminders.MINUTES, record.getRemindTime());
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		resolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
	}

	private static long dayStart(Calendar day) {
		// Works on a clone so the caller's Calendar keeps its time; midnight is taken in that
		// Calendar's own time zone.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long localDayToUtc(long localTime) {
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(localTime);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so only the local year, month and day remain, set as
		// midnight UTC.
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	private static long utcDayToLocal(long utcTime) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(utcTime);
		Calendar local = Calendar.getInstance();
		// The inverse of localDayToUtc: the UTC calendar date becomes local midnight of the same
		// date.
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local.getTimeInMillis();
	}
}
