/*
 * Serves CalendarContract.AUTHORITY from an in-memory SQLite database with calendars, events and
 * reminders tables whose columns follow CalendarContract's names. The first path segment of each
 * URI picks the table, and an optional trailing id narrows the rows. This turns the app's content
 * resolver calls into plain SQL.
 */
package com.zallevan.officehelper.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * The phone's calendar storage (a device): CalendarContract's calendars, events and reminders
 * tables, as the system calendar provider keeps them.
 */
public class DeviceCalendar extends ContentProvider {

	private SQLiteDatabase db;

	/**
	 * Registers a new instance under the calendar authority; each call starts from an empty
	 * database.
	 */
	public static void install() {
		Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, which lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calendars (_id integer primary key, account_name text, account_type text,"
				+ " name text, calendar_displayName text, calendar_color integer, calendar_access_level integer,"
				+ " ownerAccount text, visible integer, sync_events integer, calendar_timezone text)");
		db.execSQL("create table events (_id integer primary key, calendar_id integer, title text,"
				+ " description text, dtstart integer, dtend integer, allDay integer, eventTimezone text,"
				+ " hasAlarm integer, customAppPackage text, customAppUri text, deleted integer default 0)");
		db.execSQL("create table reminders (_id integer primary key, event_id integer, minutes integer, method integer)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/**
	 * Adds the id from a second path segment to the caller's selection, e.g. events/5 with
	 * "title=?" becomes "(title=?) and _id=5".
	 */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") and " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns the table URI with the new row id appended. SQLiteDatabase.insert gives -1 on
		// failure, and that value is appended too.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Rows are removed outright; the deleted column is never set here and keeps its default of
		// 0.
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
