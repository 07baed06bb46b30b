/*
 * Shows one day's schedules from the server, fetched through CalenderDataUpdate between the
 * selected day's start and end. The list is filtered to calendar type 1 and to the chosen sharers.
 * selDay is the shared state: the date buttons shift it and reload, and results for an older day
 * are dropped. Child screens report back through onActivityResult, which reloads either the day or
 * the to-do cache. To-dos are fetched ahead and passed to the to-do list as an extra.
 */
package com.zallevan.officehelper.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.CalendarItemAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日程模块主界面（CLD模块、首页日历按钮）：按天显示服务器上的日程（自己的和别人共享的），
 * 可前后翻天，进入日程详情、新建日程、待办列表、选择查看谁的共享日程，以及本机日历周视图。
 * 可选 extra "selDate"（yyyy-MM-dd）指定显示的日期。
 */
public class ScheduleActivity extends BaseActivityWithPattern implements View.OnClickListener {
	/**
	 * Only share-user and to-do results get their own handling; any other request reloads the day
	 * on RESULT_OK.
	 */
	private static final int REQUEST_CODE_NEW = 1;
	private static final int REQUEST_CODE_DETAIL = 2;
	private static final int REQUEST_CODE_SHARE_USER = 3;
	private static final int REQUEST_CODE_TODO = 4;

	private Calendar selDay = Calendar.getInstance();
	private TextView dateTextView;
	private CalendarItemAdapter adapter;
	/** 选中要查看其共享日程的用户ID；为空时显示全部共享日程 */
	private Set<String> shareUserIds = new HashSet<String>();
	private List<CalenderQuery> todoCals = new ArrayList<CalenderQuery>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		String selDate = getIntent().getStringExtra("selDate");
		if (StringUtil.isNotBlank(selDate)) {
			long time = TimeUtil.getLongFromeDate(selDate);
			// Only a positive time replaces the default of today.
			if (time > 0) {
				selDay.setTimeInMillis(time);
			}
		}

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("日程");
		toolBar.setToolbarRightText("新建");
		toolBar.showRightTextButton();
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);

		dateTextView = (TextView) findViewById(R.id.schedule_date_tv);
		findViewById(R.id.schedule_prev_day_tv).setOnClickListener(this);
		findViewById(R.id.schedule_next_day_tv).setOnClickListener(this);
		findViewById(R.id.schedule_todo_btn).setOnClickListener(this);
		findViewById(R.id.schedule_share_user_btn).setOnClickListener(this);
		findViewById(R.id.schedule_system_calendar_btn).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.schedule_listview);
		adapter = new CalendarItemAdapter(this);
		adapter.setDay(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<CalenderQuery> list = adapter.getList();
				if (list == null || position >= list.size()) {
					return;
				}
				Intent intent = new Intent(ScheduleActivity.this, DetailScheduleActivity.class);
				intent.putExtra("id", list.get(position).getId());
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
		});

		loadDay();
		loadTodos();
	}

	/**
	 * 读取所选日期的日程（日程类型 calType 1）
	 */
	private void loadDay() {
		dateTextView.setText(TimeUtil.getSimpleDateStr(selDay.getTimeInMillis()) + " "
				+ TimeUtil.getWeekOfDate(selDay.getTimeInMillis()));
		// Captured so the callback can compare it with selDay when the answer arrives.
		final long dayStart = TimeUtil.getDayStart(selDay);
		CalenderDataUpdate.getInstance().updateCalendarsByTime(dayStart, TimeUtil.getDayEnd(selDay),
				new CalenderDataUpdate.OnCalendarsUpdate() {
					@Override
					public void onUpdateSuccess(List<CalenderQuery> cals) {
						// 翻天过快时丢弃旧日期的结果
						if (dayStart != TimeUtil.getDayStart(selDay)) {
							// Example: tapping next twice quickly sends requests for day+1 and
							// day+2. Only day+2 matches selDay, so the late answer for day+1 is
							// ignored.
							return;
						}
						List<CalenderQuery> dayCals = new ArrayList<CalenderQuery>();
						if (cals != null) {
							for (CalenderQuery cal : cals) {
								if (cal.getCalType() != 1) {
									continue;
								}
								// 别人共享来的日程只显示选中的共享人
								if (cal.getBelongs() == 2 && !shareUserIds.isEmpty()
										&& !userLongid.equals(cal.getCalCreate())
										&& !shareUserIds.contains(cal.getCalCreate())) {
									continue;
								}
								// Every type-1 entry reaches this point except shared entries
								// whose creator is not selected. Your own entries always stay, and
								// with an empty selection every shared entry stays. For example,
								// with the selection {u1}, a shared entry from u2 is skipped and
								// one from u1 is kept.
								dayCals.add(cal);
							}
						}
						adapter.setList(dayCals);
						adapter.showNone(false);
					}

					@Override
					public void onUpdateFailed(String failed) {
						if (StringUtil.isNotBlank(failed)) {
							Util.sendToast(failed);
						}
						// On failure the list is emptied, so the previous day's items are not left
						// showing under the new date.
						adapter.setList(new ArrayList<CalenderQuery>());
						adapter.showNone(false);
					}
				});
	}

	/**
	 * 预先读取未完成的待办，打开待办列表时先显示
	 */
	private void loadTodos() {
		CalenderDataUpdate.getInstance().getToDoLists(new CalenderDataUpdate.OnCalendarsUpdate() {
			@Override
			public void onUpdateSuccess(List<CalenderQuery> cals) {
				// A null result becomes an empty list, so the to-do extra is never null.
				todoCals = cals != null ? cals : new ArrayList<CalenderQuery>();
			}

			@Override
			public void onUpdateFailed(String content) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:
				startActivityForResult(new Intent(this, NewScheduleActivity.class), REQUEST_CODE_NEW);
				break;
			case R.id.schedule_prev_day_tv:
				selDay.add(Calendar.DAY_OF_MONTH, -1);
				loadDay();
				break;
			case R.id.schedule_next_day_tv:
				selDay.add(Calendar.DAY_OF_MONTH, 1);
				loadDay();
				break;
			case R.id.schedule_todo_btn:
				intent = new Intent(this, TodoListActivity.class);
				// The cached list travels as a Serializable extra. It may still be empty if the
				// fetch has not finished yet.
				intent.putExtra("list", (Serializable) todoCals);
				startActivityForResult(intent, REQUEST_CODE_TODO);
				break;
			case R.id.schedule_share_user_btn:
				intent = new Intent(this, CalenderShareUserActivity.class);
				// The current selection goes out in the quote-comma-quote form that joinIds builds
				// and that the result handling splits.
				intent.putExtra("fUserIds", joinIds(shareUserIds));
				startActivityForResult(intent, REQUEST_CODE_SHARE_USER);
				break;
			case R.id.schedule_system_calendar_btn:
				startActivity(new Intent(this, CalendarActivity.class));
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SHARE_USER:
				if (resultCode == RESULT_OK && data != null) {
					// An OK result replaces the whole selection. An empty return clears it, which
					// shows every shared schedule again.
					shareUserIds.clear();
					if (data.hasExtra("selectContactsList")) {
						List<Contacts> list = (List<Contacts>) data.getSerializableExtra("selectContactsList");
						if (list != null) {
							for (Contacts contacts : list) {
								shareUserIds.add(contacts.getId());
							}
						}
					} else {
						String ids = data.getStringExtra("id");
						if (StringUtil.isNotBlank(ids)) {
							// Example: "u1','u2" splits into u1 and u2.
							for (String id : ids.split("','")) {
								shareUserIds.add(id);
							}
						}
					}
					loadDay();
				}
				break;
			case REQUEST_CODE_TODO:
				// The to-do cache is refreshed after the list closes, whatever result it returns.
				loadTodos();
				break;
			default:
				if (resultCode == RESULT_OK) {
					loadDay();
				}
				break;
		}
	}

	/**
	 * Joins the ids with quote, comma, quote between them; for example, {u1, u2} gives "u1','u2"
	 * in HashSet order. An empty set gives an empty string.
	 */
	private static String joinIds(Set<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append("','");
			}
			sb.append(id);
		}
		return sb.toString();
	}
}
