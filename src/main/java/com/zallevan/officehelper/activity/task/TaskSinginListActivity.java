/*
 * Lists the sign-in records of one task and opens a record's detail page when it is tapped.
 * onCreate reads the task id, binds a pull-to-refresh list to an adapter over mRecords and starts
 * a fetch. Each fetch, first or pulled, posts the task id and refills mRecords in place. A
 * placeholder header appears when the list comes back empty. Opening a record forwards this
 * activity's own audit flag to TaskSignDetailActivity.
 */
package com.zallevan.officehelper.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TaskCheckinInfoAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.TaskSignInfo;
import com.zallevan.officehelper.protocol.result.GetSignRecordsResult;
import com.zallevan.officehelper.protocol.send.GetSignRecords;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录列表页
 */
public class TaskSinginListActivity extends BaseActivityWithPattern {

	/**
	 * Intent key for the task id, which defaults to 0 when absent.
	 */
	public static final String EXT_TASK_ID = "taskId";
	/**
	 * 任务ID
	 */
	private int mTaskId;
	/**
	 * 签到记录列表项list
	 */
	private List<TaskSignInfo> mRecords = new ArrayList<TaskSignInfo>();
	/**
	 * 签到记录列表项listview
	 */
	private PullToRefreshListView signListView;
	/**
	 * 签到记录列表项adapter
	 */
	private TaskCheckinInfoAdapter signAdapter;

	/**
	 * Added as a list header only while there are no records.
	 */
	private View noDataView;

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_singin_list);
		mTaskId = getIntent().getIntExtra(EXT_TASK_ID, 0);
		noDataView = new NoDataView(this);
		initToolBar();
		initList();
		updateData();
	}

	/**
	 * 刷新列表
	 */
	private void updateData() {
		// Shows the refresh indicator; the failure paths end it here, and success ends it in
		// updateList.
		signListView.setRefreshing();
		RequestResult getRecordResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				GetSignRecordsResult result = (GetSignRecordsResult) o;
				// Passes the returned records to updateList, which also ends the refresh.
				updateList(result.getData().getResObjs());
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				signListView.onRefreshComplete();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(R.string.get_task_checkin_error);
				Util.print(error);
				signListView.onRefreshComplete();
			}
		};
		GetSignRecords getSignRecords = new GetSignRecords();
		getSignRecords.settId(mTaskId);
		sendRequest(PrefName.getServerUrl() + "/helper/task/getSignRecords",
				getSignRecords, "POST", ProtocolType.GETTASKSIGNRECS,
				getRecordResult);
	}

	/**
	 * 用获取到的列表更新列表
	 * 
	 * @param list
	 */
	protected void updateList(List<TaskSignInfo> list) {
		// Ends the refresh before the null check, so a null list still stops the indicator.
		signListView.onRefreshComplete();
		if (list != null) {
			// Refills the same list object the adapter holds, so notifyDataSetChanged sees the new
			// rows.
			mRecords.clear();
			mRecords.addAll(list);
			signAdapter.notifyDataSetChanged();
			// Always removes the placeholder first, so repeated empty results never add it twice.
			signListView.getRefreshableView().removeHeaderView(noDataView);
			if (mRecords == null || mRecords.size() == 0) {
				signListView.getRefreshableView().addHeaderView(noDataView);
			}
		}
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		signListView = (PullToRefreshListView) findViewById(R.id.checkin_lv);
		signAdapter = new TaskCheckinInfoAdapter(this, mRecords);
		signListView.setAdapter(signAdapter);
		signListView.setOnRefreshListener(onPullRefreshListener);
		signListView.setOnItemClickListener(onRecordClick);
	}

	/**
	 * 初始化标题
	 */
	protected void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.task_checkin_list_title));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 下拉刷新的监听
	 */
	private PullToRefreshBase.OnRefreshListener onPullRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			updateData();
		}
	};

	/**
	 * 点击列表项查看签到内容
	 */
	private AdapterView.OnItemClickListener onRecordClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Row positions are offset by one, so position 1 maps to mRecords[0]; the bounds check
			// skips any row outside the record list.
			if (position - 1 < mRecords.size() && position - 1 >= 0) {
				Intent intent = new Intent(TaskSinginListActivity.this,
						TaskSignDetailActivity.class);
				intent.putExtra(TaskSignDetailActivity.EXT_SIGN_REC_INFO,
						(Serializable) mRecords.get(position - 1));
				// Passes on the audit permission this activity received, defaulting to false.
				boolean needShowAuditBt = TaskSinginListActivity.this.
						getIntent().getBooleanExtra(TaskSignDetailActivity.EXT_BOOL_SHOW_AUDIT, false);
				intent.putExtra(TaskSignDetailActivity.EXT_BOOL_SHOW_AUDIT, needShowAuditBt);
				startActivity(intent);
			}
		}
	};
}
