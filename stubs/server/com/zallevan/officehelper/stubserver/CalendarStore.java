package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The office server's calendar entries (got with store.area(CalendarStore.class)): the home
 * screen lists today's; the calendar paths (CalendarEndpoints) search, add, change and share them.
 */
public class CalendarStore {

	/** One entry with the fields the app's CalenderQuery reads; owner is the user it belongs to. */
	public static class Entry {
		@JsonIgnore
		public String owner;
		public int id;
		public String reTitle;
		public String content = "";
		public long startTime;
		public long endTime;
		public int isAllDay;
		public int belongs = 1;
		public int calState;
		/** 1: the user's own schedule, the one the home screen lists. */
		public int calType = CalendarEndpoints.TYPE_SCHEDULE;
		public int contentType;
		public String calCreate;
		public long createTime;
		public String repeateString;
		/** The meeting an entry was made for. */
		public String meetingId;
		/** Reminder minutes before the start; null when none. */
		@JsonIgnore
		public Long alertMinutes;
		/** The users it is shared to. */
		@JsonIgnore
		public final Set<String> sharers = new LinkedHashSet<String>();
	}

	private final AtomicInteger ids = new AtomicInteger(0);
	public final List<Entry> entries = new ArrayList<Entry>();

	public synchronized Entry add(String owner, String title, long start, long end) {
		Entry entry = new Entry();
		entry.id = ids.incrementAndGet();
		entry.owner = owner;
		entry.calCreate = owner;
		entry.reTitle = title;
		entry.startTime = start;
		entry.endTime = end;
		entry.createTime = System.currentTimeMillis();
		entries.add(entry);
		return entry;
	}
}
