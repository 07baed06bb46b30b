/*
 * Shows calendar records grouped by day in a pull-to-refresh expandable list, with one group per
 * WeekDate in mWeekDates. It starts with the current week; pulling down prepends the previous
 * week, and loading at the end appends the next, with each day's records coming from
 * CalendarQuery. Add, update and delete calls from CalendarActivity, and records passed to the
 * query callback, patch the matching day's list in place. Each change keeps the list sorted with
 * croodinateRecs and then refreshes the adapter and the pinned header. Tapping a record opens the
 * edit screen, and tapping a day with no records opens the new-record screen for that day.
 */
package com.zallevan.officehelper.activity.calendar;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.CalendarAdapter;
import com.zallevan.officehelper.calendar.CalRecComparator;
import com.zallevan.officehelper.calendar.CalendarData;
import com.zallevan.officehelper.calendar.CalendarQuery;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.WeekDate;
import com.zallevan.officehelper.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class CalendarListFragment extends Fragment {

	/**
	 * CalendarActivity sets this through setActivity, including after recreation; it is used to
	 * open the search view from the header.
	 */
	private CalendarActivity mActivity;
	private PullToRefreshListView listView;
	private CalendarAdapter adapter;

	private View rootView;

	/**
	 * Ordered list of loaded days. The same list object is handed to the adapter, so it is only
	 * changed in place and never reassigned.
	 */
	private List<WeekDate> mWeekDates = new ArrayList<WeekDate>();

	public CalendarListFragment() {
		super();
	}

	public void setActivity(CalendarActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar_list, null);

		initListView();

		return rootView;
	}

	/**
	 * 初始化日程列表
	 */
	private void initListView() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.calendar_record_elv);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadingListener(onLoadingListener);
		listView.setOnChildClickListener(onChildClickListener);

		addSearchHeader();

		// Each day first gets the list returned by the call. Records passed to loadCalRecCallback
		// are merged by addNewCalRecs, which skips any calId already present.
		List<WeekDate> currWeekDates = CalendarData.getCurrentWeekDates();

		for (WeekDate weekDate : currWeekDates) {
			List<CalendarRecord> calRecs = CalendarQuery
					.getCalRecordsByDay(loadCalRecCallback, weekDate.getCalendar());
			weekDate.setCalendarRecords(calRecs);
		}

		mWeekDates.addAll(currWeekDates);

		adapter = new CalendarAdapter(getActivity(), mWeekDates);
		listView.setAdapter(adapter);

		expandAllGroup();
	}

	private void addSearchHeader() {
		LayoutInflater inflater_header = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View searchBarView = inflater_header.inflate(R.layout.search_header_bt, null);
		listView.addHeaderView(searchBarView);

		// 添加搜索控件
		searchBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startSearch();
			}
		});
	}

	private void expandAllGroup() {
		for (int i = 0; i < mWeekDates.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 删除日程
	 * 
	 * @param calendarRecord
	 */
	public void deleteCalRecs(CalendarRecord calendarRecord) {
		// The record's start time picks the day group, so a record is only removed from the loaded
		// day its start time falls on.
		Calendar recCalendar = Calendar.getInstance();
		recCalendar.setTimeInMillis(calendarRecord.getStartTime());

		for (WeekDate weekDate : mWeekDates) {
			if (CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
				List<CalendarRecord> ordorRecs = weekDate.getCalendarRecords();
				if (ordorRecs == null) {
					break;
				}

				boolean found = false;
				for (CalendarRecord record : ordorRecs) {
					if (record.getCalId() == calendarRecord.getCalId()) {
						// The removal inside the for-each is followed at once by break, so the
						// iterator is not advanced after the list changes.
						ordorRecs.remove(record);
						break;
					}
				}

				if (found) {
					break;
				}
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}

	/**
	 * 添加日程
	 * 
	 * @param loadedCalRecs
	 */
	public void addNewCalRecs(List<CalendarRecord> loadedCalRecs) {
		// Each record goes to the first loaded day on the same date as its start time. A record
		// whose date is not loaded is not added anywhere.
		for (CalendarRecord calendarRecord : loadedCalRecs) {
			Calendar recCalendar = Calendar.getInstance();
			recCalendar.setTimeInMillis(calendarRecord.getStartTime());

			for (WeekDate weekDate : mWeekDates) {
				if (CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
					List<CalendarRecord> ordorRecs = weekDate.getCalendarRecords();
					// A day with no list yet gets a new one, which setCalendarRecords below stores
					// back on the day.
					if (ordorRecs == null) {
						ordorRecs = new ArrayList<CalendarRecord>();
					}

					boolean recHasAdded = false;
					// Matching by calId turns a second delivery of the same record into a no-op.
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

					break;
				}
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}
	
	public void updateCalRecs(CalendarRecord calendarRecord) {
		Calendar recCalendar = Calendar.getInstance();
		recCalendar.setTimeInMillis(calendarRecord.getStartTime());

		// A record whose date moved is taken off its old day and added to the new one.
		boolean moved = false;
		for (WeekDate weekDate : mWeekDates) {
			List<CalendarRecord> dayRecs = weekDate.getCalendarRecords();
			if (dayRecs != null && !CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
				// The iterator's remove is used because the scan continues after a match, so every
				// entry with this calId on another day is removed. For example, record 7 moved
				// from Monday to Wednesday is removed from Monday, and addNewCalRecs then puts it
				// on Wednesday if that day is loaded.
				for (Iterator<CalendarRecord> it = dayRecs.iterator(); it.hasNext();) {
					if (it.next().getCalId() == calendarRecord.getCalId()) {
						it.remove();
						moved = true;
					}
				}
			}
		}
		if (moved) {
			addNewCalRecs(Collections.singletonList(calendarRecord));
			return;
		}

		// Otherwise the record stays on its day, and its fields are copied onto the object already
		// in the list, so the list keeps the same instance with the new values.
		for (WeekDate weekDate : mWeekDates) {
			if (CalendarQuery.inOneDay(weekDate.getCalendar(), recCalendar)) {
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

				// Re-sorting is needed because a new start time can change the record's place
				// within the day.
				croodinateRecs(ordorRecs);
				if (found) {
					break;
				}
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.configureHeaderView(listView.getFirstVisiblePosition());
	}

	/**
	 * Sorts the list in place with CalRecComparator; a null list is ignored.
	 */
	public static void croodinateRecs(List<CalendarRecord> calRecs) {
		if (calRecs != null) {
			Comparator<CalendarRecord> comparator = new CalRecComparator();
			Collections.sort(calRecs, comparator);
		}
	}

	/**
	 * 向下一周加载
	 */
	protected void loadNextWeek() {
		// Needs at least one loaded day, because the next week is computed from the Calendar of
		// the last loaded day.
		Calendar lastCalendar = mWeekDates.get(mWeekDates.size() - 1).getCalendar();
		List<WeekDate> nextWeekDates = CalendarData.getNextWeekDates(lastCalendar);

		for (WeekDate weekDate : nextWeekDates) {
			List<CalendarRecord> calRecs = CalendarQuery
					.getCalRecordsByDay(loadCalRecCallback, weekDate.getCalendar());
			weekDate.setCalendarRecords(calRecs);
		}


		mWeekDates.addAll(nextWeekDates);
		adapter.notifyDataSetChanged();
		listView.configureHeaderView(listView.getFirstVisiblePosition());

		listView.onLoadComplete();
		// Expanding by index after each load opens the groups that were just added, as well as the
		// existing ones.
		expandAllGroup();
	}

	/**
	 * 向上一周加载
	 */
	protected void loadPrevWeek() {
		Calendar firstCalendar = mWeekDates.get(0).getCalendar();
		List<WeekDate> prevWeekDates = CalendarData.getPrevWeekDates(firstCalendar);

		for (WeekDate weekDate : prevWeekDates) {
			List<CalendarRecord> calRecs = CalendarQuery
					.getCalRecordsByDay(loadCalRecCallback, weekDate.getCalendar());
			weekDate.setCalendarRecords(calRecs);
		}

		// Prepending goes through a temporary copy and a clear, so mWeekDates stays the list
		// object the adapter was given. For example, with Mon..Sun loaded, the previous week's
		// seven days become groups 0 to 6, and the old Monday moves to group 7.
		List<WeekDate> tempDates = new ArrayList<WeekDate>();
		tempDates.addAll(mWeekDates);
		mWeekDates.clear();

		mWeekDates.addAll(prevWeekDates);
		mWeekDates.addAll(tempDates);

		adapter.notifyDataSetChanged();
		listView.configureHeaderView(listView.getFirstVisiblePosition());

		listView.onRefreshComplete();
		expandAllGroup();
	}

	// 刷新监听器
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadPrevWeek();
		}
	};

	// 加载监听器
	private PullToRefreshListView.OnLoadingListener onLoadingListener = new PullToRefreshListView.OnLoadingListener() {
		@Override
		public void onLoading() {
			loadNextWeek();
		}
	};

	// 点击事件监听器
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// groupPosition is used directly as an index into mWeekDates.
			List<CalendarRecord> records = mWeekDates.get(groupPosition).getCalendarRecords();
			if (records != null && records.size() > 0) {
				// 编辑或查看详情
				CalendarRecord record = records.get(childPosition);

				Intent intent = new Intent(getActivity(), EditCalendarActivity.class);
				intent.putExtra("editCalRec", (Serializable) record);
				// The screen is started through the activity rather than the fragment, so the
				// result reaches CalendarActivity.onActivityResult with EDIT_CALENDAR_REQUEST.
				getActivity().startActivityForResult(intent, CalendarActivity.EDIT_CALENDAR_REQUEST);

			} else {
				// 添加新的日程
				Calendar calendar = mWeekDates.get(groupPosition).getCalendar();
				Calendar currCal = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, currCal.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, currCal.get(Calendar.MINUTE));

				Intent addIntent = new Intent(getActivity(), NewCalendarActivity.class);
				addIntent.putExtra("startTime", calendar.getTimeInMillis());
				getActivity().startActivityForResult(addIntent, CalendarActivity.ADD_CALENDAR_REQUEST);
			}
			return true;
		}
	};

	/**
	 * 刷新完成后，更新模型
	 */
	private CalendarQuery.LoadCalRecCallback loadCalRecCallback = new CalendarQuery.LoadCalRecCallback() {
		// Records passed to this callback go through addNewCalRecs, so each one lands on its day,
		// sorted and without duplicates.
		@Override
		public void calRecLoaded(List<CalendarRecord> loadedCalRecs) {
			addNewCalRecs(loadedCalRecs);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
