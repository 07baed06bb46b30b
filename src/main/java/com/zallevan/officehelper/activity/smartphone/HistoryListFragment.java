/*
 * Shows a pull-to-refresh list of history records for platform calls or notices and opens a
 * record's panel when it is tapped. onCreateView reads the call type and the scope from the
 * arguments, builds the list and asks the server for up to MAX_COUNT records; pulling to refresh
 * sends the same request again. Success, failure and error of that request all end in updateList,
 * which refills the shared record list and adds or removes the empty-state header. Tapping a row
 * fetches that record's details behind a progress dialog and, on success, starts the call panel or
 * the notice panel depending on callType.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.notice.VoiceNoticePanelActivity;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallPanelActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.protocol.result.BaseCaasResult;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.send.GetCaasHistory;
import com.zallevan.officehelper.protocol.send.GetCaasHistoryInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends Fragment {
	private PullToRefreshListView listView;
	private CaasHistoryAdapter adapter;
	private List<CaasHistoryRecord> mRecords;
	View rootView;

	private ProgressDialog progressDialog;

	private int callType; // 0智能电话，1电话通知
	private int typeId; // 0是所有历史，1是我的历史
	private View noDataView;

	public static final int MAX_DAY = 10;
	/**
	 * Sent as the request length with offset 0, so one refresh asks for at most this many records.
	 */
	public static final int MAX_COUNT = 100;

	public static final String EXT_INT_CALL_TYPE = "callType";
	public static final int CALL_TYPE_CALL = 0;
	public static final int CALL_TYPE_NOTICE = 1;
	public static final String EXT_INT_TYPE = "type";
	public static final int TYPE_ALL = 0;
	public static final int TYPE_MINE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes, but onCreateView still
		// rebuilds the list, the adapter and the empty view each time.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle; a missing key reads as 0, which
		// is TYPE_ALL or CALL_TYPE_CALL.
		Bundle bundle = getArguments();
		typeId = bundle.getInt(EXT_INT_TYPE);
		callType = bundle.getInt(EXT_INT_CALL_TYPE);
		rootView = inflater.inflate(R.layout.fragment_refresh_list, container, false);
		noDataView = new NoDataView(getActivity());
		initList();
		updateRecords();
		return rootView;
	}

	private void initList() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_lv);
		mRecords = new ArrayList<CaasHistoryRecord>();
		adapter = new CaasHistoryAdapter(getActivity(), mRecords, callType);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		// The list stays in the refreshing state until updateList calls onRefreshComplete.
		listView.setRefreshing();
		listView.setOnItemClickListener(onRecordClick);
	}

	private void updateList(List<CaasHistoryRecord> records) {
		// mRecords is the adapter's own list, so it is cleared and refilled in place; a null
		// result leaves it empty.
		if (mRecords != null) {
			mRecords.clear();
			if (records != null) {
				mRecords.addAll(records);
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// The header is removed before it is added, so repeated empty refreshes never stack a
			// second copy.
			if (mRecords == null || mRecords.size() == 0) {
				listView.getRefreshableView().removeHeaderView(noDataView);
				listView.getRefreshableView().addHeaderView(noDataView);
			} else {
				listView.getRefreshableView().removeHeaderView(noDataView);
			}
		}
	}

	private AdapterView.OnItemClickListener onRecordClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count one header row before the records, so position 1 maps to mRecords
			// index 0. Taps on the header or beyond the end are ignored.
			if (position - 1 >= 0 && position - 1 < mRecords.size()) {
				CaasHistoryRecord record = mRecords.get(position - 1);
				getRecordStatus(record.getSessionId(), record.getWorkId());
			}
		}
	};

	protected void getRecordStatus(String sessionId, String workId) {
		GetCaasHistoryInfo getInfo = new GetCaasHistoryInfo();
		getInfo.setSession(sessionId);
		getInfo.setWorkId(workId);
		showProgBar(getString(R.string.load_sign_info_progress));
		// The request is asynchronous. gotInfoResult hides the dialog on all three outcomes.
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caasAbility/historyInfo",
				getInfo, "GET", ProtocolType.CAASHISTORY, gotInfoResult);
	}

	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			updateRecords();
		}
	};

	private RequestResult gotInfoResult = new RequestResult() {

		@Override
		public void onSuccess(Object data) {
			hideProgBar();
			CaasHistroyRecordResult result = (CaasHistroyRecordResult) data;
			// When the response has no data, only a toast is shown and no panel opens.
			if (result.getData() == null) {
				Util.sendToast("未获取到有效数据");
			} else {
				CaasHistoryRecord infoRecord = result.getData().getResObj();
				startPanel(infoRecord);
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(MyApplication.getContext(), failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
			hideProgBar();
		}
	};

	/**
	 * 启动历史记录对应的通话或通知面板
	 */
	protected void startPanel(CaasHistoryRecord infoRecord) {
		Intent intent = new Intent();
		Class<?> cls;
		String extStr;
		// Both panels receive the record under "callInfo", but only the call panel also gets
		// isHistory=true.
		if (callType == CALL_TYPE_CALL) {
			cls = MultiCallPanelActivity.class;
			extStr = "callInfo";
			intent.putExtra("isHistory", true);
		} else {
			cls = VoiceNoticePanelActivity.class;
			extStr = "callInfo";
		}
		intent.setClass(getActivity(), cls);
		intent.putExtra(extStr, infoRecord);
		startActivityForResult(intent, 100);
	}

	public void updateRecords() {
		GetCaasHistory getCaasHistory = new GetCaasHistory();
		// The server filters by caller name, which is looked up from the current user id in the
		// contacts cache.
		getCaasHistory.setCaller(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
		getCaasHistory.setType(callType);
		// typeId is sent as isMine: 0 requests all history and 1 requests the user's own.
		getCaasHistory.setIsMine(typeId);
		getCaasHistory.setOffset(0);
		getCaasHistory.setLength(MAX_COUNT);
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caasAbility/history",
				getCaasHistory, "GET", ProtocolType.MULTICALL, gotCallRecordsResult);
	}

	private RequestResult gotCallRecordsResult = new RequestResult() {
		@Override
		public void onSuccess(Object data) {
			BaseCaasResult result = (BaseCaasResult) data;
			// Missing data becomes null, which updateList turns into an empty list with the
			// no-data header.
			List<CaasHistoryRecord> records = result.getData() == null ? null : result.getData().getResObjs();
			updateList(records);
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(MyApplication.getContext(), failure);
			updateList(null);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
			updateList(null);
		}
	};

	protected void showProgBar(String title) {
		// One dialog is created lazily and reused; each call replaces its title.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setTitle(title);
		progressDialog.show();
	}

	protected void hideProgBar() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDetach() {
		// The dialog belongs to the activity being left, so it is released with it.
		hideProgBar();
		// Clearing the field makes the next showProgBar build a dialog for the new activity.
		progressDialog = null;
		super.onDetach();
	}
}
