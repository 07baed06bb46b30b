/*
 * Shows workspace history records in a list. onCreate sets up the list view and its adapter over
 * the shared historys list, then sends one GET request for up to 100 records starting at offset 0.
 * The getHistoryResult callback appends the returned records to historys and notifies the adapter.
 * The adapter draws each record's name, start time and duration in minutes. The adapter is created
 * before sendRequest runs, so the success callback finds it already set. Failures and error
 * results only show a short toast.
 */
package com.zallevan.officehelper.activity.workspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.WorkSpaceHistory;
import com.zallevan.officehelper.protocol.result.WorkSpaceHistoryResult;
import com.zallevan.officehelper.protocol.send.GetWorkSpaceHistory;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class WorkSpaceHistoryActivity extends BaseActivityWithPattern {

	/**
	 * Paging window for the single request: start at offset 0 and ask for at most 100 records. No
	 * later page is requested anywhere here.
	 */
	private static final int HISTORY_OFFSETID = 0;
	private static final int HISTORY_LENGTH = 100;

	/**
	 * Backing list shared by the adapter and the request callback. It starts empty, so no rows
	 * show until a response arrives, and each success appends to it rather than replacing it.
	 */
	private List<WorkSpaceHistory> historys = new ArrayList<WorkSpaceHistory>();
	private ListView historyListView;
	private HistoryListAdapter historyListAdapter;
	private ImageView returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_space_history);

		initToolBar();

		historyListView = (ListView) findViewById(R.id.meeting_query_list_view);
		historyListAdapter = new HistoryListAdapter();
		historyListView.setAdapter(historyListAdapter);
		
		GetWorkSpaceHistory getWorkSpaceHistory = new GetWorkSpaceHistory();
		getWorkSpaceHistory.setOffsetId(HISTORY_OFFSETID);
		getWorkSpaceHistory.setLength(HISTORY_LENGTH);

		// The endpoint path is appended to the workspace server base URL held in
		// ServerConfigCache.
		String url = ServerConfigCache.getWorkSpaceServerUrl() + "/helper/workStation/getWS";
		
		// The response is handled as the WORKSPACEHISTORY protocol type and passed to
		// getHistoryResult, whose onSuccess casts it to WorkSpaceHistoryResult.
		sendRequest(url, getWorkSpaceHistory, "GET", ProtocolType.WORKSPACEHISTORY, getHistoryResult);
	}

	private void initToolBar() {

		ToolBar toolBar2 = new ToolBar(this);
		toolBar2.setToolbarCentreText(getString(R.string.workspace_query_title_string));

		// The toolbar's left button closes this screen. The listener is set through the static
		// left_btn field right after the ToolBar is built.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Caches a row's three text views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView workspaceNameTextView;
		public TextView workspaceTimeTextView;
		public TextView workspaceDurationTextView;
	}

	private class HistoryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count reads historys directly, so it grows only after the callback appends
			// data and notifies.
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = (LayoutInflater.from(WorkSpaceHistoryActivity.this)).inflate(R.layout.workspace_history_row, null);
				viewHolder.workspaceNameTextView = (TextView) convertView.findViewById(R.id.workspace_history_row_name);
				viewHolder.workspaceTimeTextView = (TextView) convertView.findViewById(R.id.workspace_history_row_time);
				viewHolder.workspaceDurationTextView = (TextView) convertView.findViewById(R.id.workspace_history_row_length);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WorkSpaceHistory history = historys.get(position);
			// A null entry leaves whatever texts a recycled row last showed.
			if (history != null) {
				viewHolder.workspaceNameTextView.setText(history.getName());
				// Start and end are in milliseconds. The duration is their difference divided by
				// 1000 and then by 60 with integer division, so 5,400,000 ms shows 90 and 119,999
				// ms shows 1.
				long startTime = history.getStartTime();
				long endTime = history.getEndTime();
				viewHolder.workspaceTimeTextView.setText(TimeUtil.getSimpleFullDateStr(startTime));
				// duration in minutes
				viewHolder.workspaceDurationTextView.setText((endTime - startTime) / 1000 / 60 + " " + getString(R.string.workspace_query_row_duration));
			}
			return convertView;
		}
	}

	RequestResult getHistoryResult = new RequestResult() {

		@Override
		public void onSuccess(Object result) {
			WorkSpaceHistoryResult historyResult = (WorkSpaceHistoryResult) result;
			List<WorkSpaceHistory> gotHistorys = historyResult.getData();
			// Appends the returned page to the list the adapter reads, then notifies so the
			// ListView redraws with the new rows.
			historys.addAll(gotHistorys);
			historyListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence message) {
			// Failures and error results are handled the same way: the message is shown as a short
			// toast.
			Toast.makeText(WorkSpaceHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnErrorResult(CharSequence result) {
			Toast.makeText(WorkSpaceHistoryActivity.this, result, Toast.LENGTH_SHORT).show();
		}

	};
}
