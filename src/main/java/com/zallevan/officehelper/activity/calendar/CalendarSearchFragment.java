/*
 * Shows calendar records that match a search, grouped by day in an expandable list, with a search
 * bar added as the list header. Typing non-blank text runs CalendarQuery.searchCalendars, and
 * CalendarData then groups the results into WeekDate entries that refill mDates. The adapter holds
 * mDates by reference, so mDates is cleared and refilled in place rather than replaced. Tapping a
 * record opens the edit screen, and tapping a day with no records opens the new-record screen for
 * that day. After an edit, deleteCalRecs, addNewCalRecs and updateCalRecs patch the day lists in
 * place, and croodinateRecs keeps each day's records sorted.
 */
package com.zallevan.officehelper.activity.calendar;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.CalendarAdapter;
import com.zallevan.officehelper.calendar.CalRecComparator;
import com.zallevan.officehelper.calendar.CalendarData;
import com.zallevan.officehelper.calendar.CalendarQuery;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.WeekDate;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.TitleExpandListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CalendarSearchFragment extends Fragment {

	private View rootView;
	private TitleExpandListView listView;
	private CalendarAdapter adapter;
	/**
	 * This is the same list object handed to CalendarAdapter in initListView, so assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	private List<WeekDate> mDates = new ArrayList<WeekDate>();
	/**
	 * Set only through setActivity and null until then, and stopSearch dereferences it.
	 */
	private CalendarActivity mActivity;
	
	public void setActivity(final CalendarActivity activity) {
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar_search_list, null);
		initListView();
		// A click on the fragment's root ends the search the same way as the cancel button.
		rootView.setOnClickListener(stopSearch);
		return rootView;
	}
	
	private void addSearchHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchBarView = inflater.inflate(R.layout.search_header, null);
		listView.addHeaderView(searchBarView);
		final EditText searchEdit = (EditText) searchBarView
				.findViewById(R.id.search_et);
		searchEdit.requestFocus();
		// The keyboard request runs once, 500 ms later, on the Timer's own thread, and cancel()
		// inside run lets that thread end after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 500L);
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchBarView.findViewById(R.id.cancel_bt).setOnClickListener(
				stopSearch);
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty or blank text triggers no search, so the previous results stay on screen.
			if (s != null && StringUtil.isNotBlank(s.toString())) {
				searchAndShowCals(s.toString());
			}
		}
	};

	private OnClickListener stopSearch = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// Hands control back to the hosting activity, which must have been set through
			// setActivity first.
			mActivity.stopSearch();
		}
	};
	
	/**
	 * Results replace the contents of mDates rather than the list object, then every group is
	 * expanded so each day's records show without a tap.
	 */
	public void searchAndShowCals(String key) {
		List<CalendarRecord> searchRecords = CalendarQuery
				.searchCalendars(key);
		List<WeekDate> searchDates = CalendarData
				.getDatesByCalRecords(searchRecords);
		mDates.clear();
		mDates.addAll(searchDates);
		adapter.notifyDataSetChanged();
		expandAllGroup();
	}
	
	private void initListView() {
		listView = (TitleExpandListView) rootView
				.findViewById(R.id.calendar_record_telv);
		listView.setOnChildClickListener(onChildClickListener);
		// The header is added before setAdapter below, since older ListView versions reject
		// addHeaderView once an adapter is set.
		addSearchHeader();
		adapter = new CalendarAdapter(getActivity(), mDates);
		listView.setAdapter(adapter);
	}
	
	private OnChildClickListener onChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
			// groupPosition indexes mDates directly, and childPosition indexes that day's record
			// list.
			List<CalendarRecord> records = mDates.get(groupPosition)
					.getCalendarRecords();
			// A day whose record list is null or empty is treated as a free slot and leads to
			// creating a record instead of editing one.
			if (records != null && records.size() > 0) {
				CalendarRecord record = records.get(childPosition);
				Intent intent = new Intent(getActivity(),
						EditCalendarActivity.class);
				intent.putExtra("editCalRec", (Serializable) record);
				startActivityForResult(intent, CalendarActivity.EDIT_CALENDAR_REQUEST);
			} else {
				// Start time is the tapped day with the current hour and minute, e.g. tapping a
				// day at 14:35 gives 14:35 on that day, while seconds and milliseconds stay as the
				// day's Calendar had them.
				Calendar calendar = mDates.get(groupPosition).getCalendar();
				Calendar currCal = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY,
						currCal.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, currCal.get(Calendar.MINUTE));
				Intent addIntent = new Intent(getActivity(),
						NewCalendarActivity.class);
				addIntent.putExtra("startTime", calendar.getTimeInMillis());
				startActivityForResult(addIntent, CalendarActivity.ADD_CALENDAR_REQUEST);
			}
			// Returning true marks the click as handled.
			return true;
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Expands groups 0 to size-1, one call per day in mDates.
	 */
	private void expandAllGroup() {
		if (mDates != null) {
			for (int i = 0; i < mDates.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	/**
	 * The record's start time picks the day group through CalendarQuery.inOneDay, and within that
	 * day the first record with the same calId is removed. A null record list for that day stops
	 * the search.
	 */
	public void deleteCalRecs(CalendarRecord calendarRecord) {
		// 遍历mDates,获取calendarRecord应该从哪一天的记录中删除，并删除对应的calendarRecord记录
		Calendar recCalendar = Calendar.getInstance();
		recCalendar.setTimeInMillis(calendarRecord.getStartTime());
		for (WeekDate weekDate : mDates) {
			if (!CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
				continue;
			} else {
				List<CalendarRecord> ordorRecs = weekDate.getCalendarRecords();
				if (ordorRecs == null) {
					break;
				}
				boolean found = false;
				for (CalendarRecord record : ordorRecs) {
					if (record.getCalId() == calendarRecord.getCalId()) {
						// The break right after remove leaves the for-each before its next
						// iterator step, so no ConcurrentModificationException is thrown.
						ordorRecs.remove(record);
						break;
					}
				}
				if (found) {
					break;
				}
			}
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Re-evaluates the pinned title header for the row now at the top, since the rows under it
		// may have changed.
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}

	/**
	 * Each record goes to the day in mDates that matches its start time. Records whose day is not
	 * present are dropped, and records whose calId is already in that day are skipped. After
	 * adding, the day's list is re-sorted and set back, which is needed when the list was created
	 * here.
	 */
	public void addNewCalRecs(List<CalendarRecord> loadedCalRecs) {
		// 遍历mDates,获取calendarRecord应该从哪一天的记录中添加，并添加对应的calendarRecord记录
		for (CalendarRecord calendarRecord : loadedCalRecs) {
			Calendar recCalendar = Calendar.getInstance();
			recCalendar.setTimeInMillis(calendarRecord.getStartTime());
			for (WeekDate weekDate : mDates) {
				if (CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
					List<CalendarRecord> ordorRecs = weekDate
							.getCalendarRecords();
					if (ordorRecs == null) {
						ordorRecs = new ArrayList<CalendarRecord>();
					}
					boolean recHasAdded = false;
					for (CalendarRecord record : ordorRecs) {
						if (record.getCalId() == calendarRecord.getCalId()) {
							recHasAdded = true;
							break;
						}
					}
					if (!recHasAdded) {
						ordorRecs.add(calendarRecord);
						croodinateRecs(ordorRecs);
						weekDate.setCalendarRecords(ordorRecs);
					}
					// Stops at the first matching day, so a record is added to one day at most.
					break;
				}
			}
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}

	/**
	 * Copies the edited fields onto the record object already in the list instead of replacing it,
	 * then re-sorts that day because the new start time can change the order.
	 */
	public void updateCalRecs(CalendarRecord calendarRecord) {
		// 遍历mDates,获取calendarRecord应该从哪一天的记录中更新，并更新对应的calendarRecord的记录
		Calendar recCalendar = Calendar.getInstance();
		recCalendar.setTimeInMillis(calendarRecord.getStartTime());
		for (WeekDate weekDate : mDates) {
			if (!CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
				continue;
			} else {
				List<CalendarRecord> ordorRecs = weekDate.getCalendarRecords();
				if (ordorRecs == null) {
					break;
				}
				boolean found = false;
				for (CalendarRecord record : ordorRecs) {
					if (record.getCalId() == calendarRecord.getCalId()) {
						record.setTitle(calendarRecord.getTitle());
						record.setStartTime(calendarRecord.getStartTime());
						record.setEndTime(calendarRecord.getEndTime());
						record.setIsAllDay(calendarRecord.getIsAllDay());
						record.setRemind(calendarRecord.getRemind());
						record.setRemindTime(calendarRecord.getRemindTime());
						found = true;
						break;
					}
				}
				// The sort runs whether or not a matching calId was found.
				croodinateRecs(ordorRecs);
				if (found) {
					break;
				}
			}
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}

	/**
	 * Sorts the list in place with CalRecComparator, and a null list is ignored.
	 */
	public static void croodinateRecs(List<CalendarRecord> calRecs) {
		if (calRecs != null) {
			Comparator<CalendarRecord> comparator = new CalRecComparator();
			Collections.sort(calRecs, comparator);
		}
	}
}
