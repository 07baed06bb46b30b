package com.zallevan.officehelper.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TodoAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.calendar.SystemCalendarManager;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TodoListActivity extends BaseActivityWithPattern {

	/**
	 * Request code for NewTodoActivity, matched in onActivityResult to reload after a to-do is
	 * added.
	 */
	private static final int REQUEST_CODE_ADD_NEW_TODO = 10;
	private CalenderDataUpdate dataUpdate;

	private TextView historytv;

	private ListView listView;

	private TodoAdapter adapter;

	/**
	 * Entries passed in the launching intent under "list".
	 */
	List<CalenderQuery> todoCals = new ArrayList<CalenderQuery>();
	List<CalenderQuery> todoCalsHistory = new ArrayList<CalenderQuery>();
	/**
	 * The list currently shown; item positions and deletes index it, and service replaces the
	 * reference on each full reload.
	 */
	List<CalenderQuery> todoCalData = new ArrayList<CalenderQuery>();
	/**
	 * getCalStatusStr appends ";" plus the id of each selected entry here on every call.
	 */
	private StringBuffer stateId = new StringBuffer();
	ToolBar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_list);

		// The intent list is shown at once by service, before updateToDoList's network result
		// replaces it.
		todoCals = (List<CalenderQuery>) getIntent().getSerializableExtra(
				"list");
		initToolbar();
		init();
		// init must run before service, because service uses the adapter that init creates.
		service(todoCals);
		updateToDoList();
	}

	/**
	 * On success the fetched list replaces the shown one; on failure nothing changes and the
	 * previous list stays on screen.
	 */
	private void updateToDoList() {
		CalenderDataUpdate.getInstance().getToDoLists(
				new CalenderDataUpdate.OnCalendarsUpdate() {

					@Override
					public void onUpdateSuccess(List<CalenderQuery> cals) {
						service(cals);
					}

					@Override
					public void onUpdateFailed(String failed) {

					}
				});
	}

	private void updateFinishToDoList() {
		CalenderDataUpdate.getInstance().getHistoryToDoLists(
				new CalenderDataUpdate.OnCalendarsUpdate() {

					@Override
					public void onUpdateSuccess(List<CalenderQuery> cals) {
						// History results are merged into the shown list rather than replacing it:
						// entries already in state 3 are dropped first, then all fetched entries
						// are appended.
						if (todoCalData == null) {
							todoCalData = new ArrayList<CalenderQuery>();
						}
						removeFinishItems(todoCalData);
						todoCalData.addAll(cals);
						adapter.setTodoCals(todoCalData);
						adapter.notifyDataSetChanged();
					}

					private void removeFinishItems(List<CalenderQuery> todoCalData) {
						// Removal goes through the iterator because removing from the list during
						// a for-each would throw ConcurrentModificationException.
						Iterator<CalenderQuery> iterator = todoCalData.iterator();
						while (iterator.hasNext()) {
							CalenderQuery query = iterator.next();
							if (isFinish(query)) {
								iterator.remove();
							}
						}
					}

					@Override
					public void onUpdateFailed(String failed) {

					}
				});
	}

	/**
	 * An entry counts as finished when its calendar state is 3; removeFinishItems uses this to
	 * filter.
	 */
	public static boolean isFinish(CalenderQuery query) {
		return query.getCalState() == 3;
	}

	private void initToolbar() {
		toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.new_todo_list));

		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolBar.showRightButton();
		ToolBar.right_btn.setImageResource(R.drawable.ico_newpeople);
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent newTodoIntent = new Intent(TodoListActivity.this,
						NewTodoActivity.class);
				// The result comes back to onActivityResult under REQUEST_CODE_ADD_NEW_TODO.
				startActivityForResult(newTodoIntent, REQUEST_CODE_ADD_NEW_TODO);
			}
		});
	}

	/**
	 * Builds "id,3" pairs joined by ";" for the selected entries. For example, selected ids 5 and
	 * 8 give ";5,3;8,3", and dropping the leading ";" returns "5,3;8,3". With nothing selected it
	 * returns null.
	 */
	protected String getCalStatusStr() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < todoCalData.size(); i++) {
			if (todoCalData.get(i).isSelect()) {
				stateId.append(";").append(todoCalData.get(i).getId());
				sb.append(";").append(todoCalData.get(i).getId() + ",3");
			}
		}
		String stateList = null;
		if (StringUtil.isNotBlank(sb.toString())
				&& StringUtil.isNotBlank(sb.toString().substring(1))) {
			stateList = sb.toString().substring(1);

		}
		return stateList;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_ADD_NEW_TODO:
					// Tag 0 means only open entries are shown, so the list is reloaded; while
					// history is shown, the list is left as it is. The cast unboxes the Integer
					// stored by setTag.
					if ((int) (historytv.getTag()) == 0) {
						updateToDoList();
					}
					// Marks this activity's own result as OK, so its caller learns that a to-do
					// was added.
					setResult(RESULT_OK);
					break;

			}
		}

	}

	private void init() {
		dataUpdate = CalenderDataUpdate.getInstance();

		listView = (ListView) findViewById(R.id.schedule_todo_listview);

		historytv = (TextView) findViewById(R.id.schedule_todo_tv);
		// Tag 0 means open entries only and 1 means finished entries are merged in; the click
		// handler and onActivityResult read it.
		historytv.setTag(0);
		adapter = new TodoAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long itemId) {
				adapter.clickItem(todoCalData.get(position));

				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				dialogDelete(position);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});

		historytv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// From 0 it shows history (text switches to "hide", tag 1, finished entries merged
				// in); from 1 it reloads the open list and sets tag 0.
				if (Integer.parseInt(historytv.getTag().toString()) == 0) {
					historytv
							.setText(getString(R.string.todo_list_history_hide));
					historytv.setTag(1);
					updateFinishToDoList();
				} else {
					historytv
							.setText(getString(R.string.todo_list_history_show));
					historytv.setTag(0);
					updateToDoList();
				}

			}
		});
	}

	// 长按删除
	protected void dialogDelete(final int position) {

		// A dialog with a single item; choosing it starts the server delete for that position.
		new AlertDialog.Builder(TodoListActivity.this)
				.setItems(
						new String[]{getString(R.string.message_session_del_text)},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								delete(position);
							}
						}).show();
	}

	protected void delete(final int position) {

		// The device calendar entry and the row are deleted only when the server reports success.
		final int id = todoCalData.get(position).getId();
		// The request body carries only the calendar id.
		final CalendarRecord record = new CalendarRecord();
		record.setCalId(id);

		// 回调
		RequestResult deleteRequestResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				SystemCalendarManager.deleteCalendar(id);
				Iterator<CalenderQuery> iterator = todoCalData.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getId() == id) {
						iterator.remove();
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(CharSequence failure) {
				// On failure or error only a toast is shown, and the row stays.
				Util.sendToast(failure);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(error);
			}
		};
		// A POST to the server URL plus the delete path; deleteRequestResult receives the outcome.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/calendarInfo/del", record, "POST", ProtocolType.BASE,
				deleteRequestResult);
	}

	private void service(List<CalenderQuery> todoCals) {
		todoCalData = todoCals;
		adapter.setTodoCals(todoCalData);
		adapter.notifyDataSetChanged();
	}

}
