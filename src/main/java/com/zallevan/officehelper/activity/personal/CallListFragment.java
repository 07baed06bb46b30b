/*
 * Shows the user's call records from the server in a pull-to-refresh list, optionally narrowed to
 * missed calls only. onCreateView reads the type argument, builds the list around mRecords (the
 * same list instance the adapter holds) and sends the first request; each later pull sends the
 * same request again. gotCallRecordsResult passes the records, or null on failure or error, to
 * updateList, which refills mRecords and shows or hides the empty-state header. Tapping a record
 * opens the contact's detail screen when the record has a caller id, otherwise a call/SMS dialog
 * for its number.
 */
package com.zallevan.officehelper.activity.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.adapter.CallListAdapter;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CallRecord;
import com.zallevan.officehelper.protocol.result.CallRecordResult;
import com.zallevan.officehelper.protocol.send.GetCallRecords;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录列表界面
 *
 */
@SuppressLint("NewApi")
public class CallListFragment extends Fragment {

	/**
	 * Argument key for the list type. The fragment must be created with an arguments Bundle,
	 * because onCreateView reads it without a null check; a missing key gives getInt's default of
	 * 0.
	 */
	public static final String EXT_INT_TYPE = "type";

	/**
	 * Sent as the request's length in updateRecords.
	 */
	public static final int MAX_COUNT = 100;

	/**
	 * Sent as the request's offset id in updateRecords.
	 */
	public static final int MAX_DAY = 10;

	/**
	 * Replaced in onCreateView; only CALL_TYPE_MISS changes behaviour, by filtering the results on
	 * the client side.
	 */
	private int typeId = CallRecord.CALL_TYPE_ALL;

	private PullToRefreshListView listView;

	private View noDataView;

	private CallListAdapter adapter;

	/**
	 * Shared with the adapter, so it is only cleared and refilled, never reassigned, or the
	 * adapter would keep showing the old list.
	 */
	private List<CallRecord> mRecords;

	View rootView;
	
	/**
	 * Item监听器
	 */
	private AdapterView.OnItemClickListener onRecordClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// The code treats position 0 as a non-record row and maps position i to mRecords[i -
			// 1]. With 3 records only positions 1 to 3 pass; 0 and 4 are ignored, and with an
			// empty list every tap is ignored.
			if (position < 1 || position >= (mRecords.size() + 1)) {
				return;
			}
			CallRecord record = mRecords.get(position - 1);
			if (StringUtil.isNotBlank(record.getCallerId())) {
				Intent intent = new Intent(getActivity(), ContactDetialActivity.class);
				intent.putExtra("userId", record.getCallerId());
				startActivity(intent);
			} else {
				callDialog(record.getPhoneNum());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		typeId = getArguments().getInt(EXT_INT_TYPE);
		rootView = inflater.inflate(R.layout.fragment_refresh_list,container,false);
		// Created once and reused as the empty-state header in updateList.
		noDataView = new NoDataView(getActivity());
		initList();
		updateRecords();
		return rootView;
	}

	/**
	 * 初始化列表界面
	 */
	private void initList() {
		listView = (PullToRefreshListView)rootView.findViewById(R.id.refresh_lv);
		mRecords = new ArrayList<CallRecord>();
		adapter = new CallListAdapter(getActivity(), mRecords);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		// Shows the refreshing indicator at once; updateList hides it through onRefreshComplete on
		// success, failure and error alike.
		listView.setRefreshing();
		listView.setOnItemClickListener(onRecordClick);
	}

	/**
	 * 更新列表界面内容
	 * @param records 通话记录
	 */
	private void updateList(List<CallRecord> records) {
		// Refills the adapter's list in place; a null argument (failure paths) leaves it empty.
		mRecords.clear();
		if (records != null) {
			mRecords.addAll(records);
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		if ((mRecords == null) || (mRecords.size() == 0)) {
			// Removing before adding keeps a single copy of the header when several empty
			// refreshes happen in a row.
			listView.getRefreshableView().removeHeaderView(noDataView);
			listView.getRefreshableView().addHeaderView(noDataView);
		} else {
			listView.getRefreshableView().removeHeaderView(noDataView);
		}
	}

	// 下拉刷新监听器
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			updateRecords();
		}
	};

	/**
	 * 更新通话记录内容
	 */
	private void updateRecords() {
		GetCallRecords getCallRecords = new GetCallRecords();
		// Always asks for all types; the missed-call view filters the response in onSuccess
		// instead.
		getCallRecords.setType(CallRecord.CALL_TYPE_ALL);
		getCallRecords.setOffsetId(MAX_DAY);
		getCallRecords.setLength(MAX_COUNT);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/client/getCallRecord",
				getCallRecords, "GET", ProtocolType.CALLRECORD, gotCallRecordsResult);
	}

	/**
	 * 获取通话记录回调
	 */
	private RequestResult gotCallRecordsResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			CallRecordResult result = (CallRecordResult)object;
			List<CallRecord> records = result.getCdrs();
			// removeToMiss changes the response list in place before it is shown.
			if (typeId == CallRecord.CALL_TYPE_MISS) {
				// 未接来电只保留未接记录
				removeToMiss(records);
			}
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

	/**
	 * 根据需要显示的通话记录类型对数据进行过滤修正
	 * @param records 原始的通话记录数据
	 */
	protected void removeToMiss(List<CallRecord> records) {
		// Matches are collected first and removed afterwards, because removing from records inside
		// the for-each loop would throw ConcurrentModificationException. records must be non-null
		// and modifiable.
		List<CallRecord> delete = new ArrayList<CallRecord>();
		for (CallRecord r: records) {
			if (r.getType() != CallRecord.CALL_TYPE_MISS) {
				delete.add(r);
			}
		}
		records.removeAll(delete);
	}

	/**
	 * 对话框
	 * @param phoneNum 电话号码
	 */
	private void callDialog(final String phoneNum) {
		// The array order sets the `which` index handled in the switch below: 0 calls the number,
		// 1 opens an SMS to it.
		final String[] ITEM_STR = new String[] {
				getString(R.string.personal_record_call_back_button_caption), // 0
				getString(R.string.button_sms) // 1
				};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.personal_record_popup_windows_title) + phoneNum);
		builder.setItems(ITEM_STR, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					PhoneUtil.callNumber(getActivity(), phoneNum);
					break;
				case 1:
					PhoneUtil.sendSms(getActivity(), phoneNum, "");
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
}
