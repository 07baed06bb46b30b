/*
 * Lists the approvals waiting for the current user's decision in a pull-to-refresh list that an
 * OthersAdapter renders. initView builds the data list, adapter and listeners. A pull calls
 * getData directly and update() does the same from outside. Both post the user's account and token
 * to an endpoint that selects approvals by approver, and getTaskListResult replaces the list
 * contents in place. A tap opens a detail activity picked by item type with extra "type" 2 and a
 * request code per detail kind.
 */
package com.zallevan.officehelper.activity.examineapprove.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.DetailCaiBaoActivity;
import com.zallevan.officehelper.activity.examineapprove.DetailChuChaiActivity;
import com.zallevan.officehelper.activity.examineapprove.DetailQingJiaWaiActivity;
import com.zallevan.officehelper.activity.examineapprove.DetailZiDingyiActivity;
import com.zallevan.officehelper.activity.examineapprove.adapter.OthersAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoInfoRequest;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoInfoResult;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批管理Fragment (待我审批)
 * 
 */

public class ExamineListFragmentOther extends Fragment {
	/** 数据区 */
	private List<MyDoObject> data;
	private OthersAdapter allInfoAdapter;
	/** 父容器 */
	private View rootView; // 视图

	/** 列表控件 */
	private PullToRefreshListView allInfoView; // 我的审批

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.examine_appor_list, null);
		initView();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes, but initView still creates a fresh
		// list and adapter each time the view is rebuilt.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	private void getData() {
		MyDoInfoRequest myRequest = new MyDoInfoRequest();
		myRequest.setAccount(PrefName.getCurrUserId());
		myRequest.setToken(PrefName.getToken());
		// Same request body as the creator list; only the path differs, selecting approvals by
		// approver.
		String url = ServerConfigCache.getFollowServerUrl()
				+ "/saa/smart/approval/findApprovalListByApprover";

		HttpProtocolService.sendProtocol(url, myRequest, "POST",
				ProtocolType.MYDORESULT, getTaskListResult);

	}

	private RequestResult getTaskListResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MYDORESULT;
		}

		@Override
		public void onSuccess(Object o) {
			MyDoInfoResult res = (MyDoInfoResult) o;
			// The toast only informs. The list is still cleared and refilled, so an empty result
			// empties the screen.
			if (res.getData().size() == 0) {
				Util.sendToast("没有需要审批的信息");
			}
			// Refills the list the adapter already references instead of replacing it, so
			// notifyDataSetChanged shows the new rows.
			data.clear();
			data.addAll(res.getData());
			allInfoAdapter.notifyDataSetChanged();
			allInfoView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence failure) {
			// On both failure paths the old rows stay in the list and only the refresh spinner is
			// stopped.
			Util.sendToast("获取数据失败！");
			allInfoView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast("网络异常！");
			allInfoView.onRefreshComplete();
		}
	};

	@SuppressWarnings("unchecked")
	private void initView() {
		data = new ArrayList<MyDoObject>();
		allInfoView = (PullToRefreshListView) rootView
				.findViewById(R.id.all_examine_approve_listview);
		allInfoAdapter = new OthersAdapter(getActivity(), data);
		allInfoView.setAdapter(allInfoAdapter);
		allInfoView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		allInfoView.setOnItemClickListener(onTaskClick);

	}
	/**
	 * 点击某一项而进入详情
	 */
	private AdapterView.OnItemClickListener onTaskClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position,
				long id) {
			// The code treats position 0 as the refresh header, so the data index is position
			// minus 1. For example, position 3 reads index 2.
			if (position - 1 >= 0 && position - 1 < data.size()) {
				final MyDoObject obj = data.get(position - 1);
				Intent intent = new Intent();
				if (obj!=null) {
					int tp = obj.getType();
					if (tp==1
							||tp==2
							||tp==3) {
						//请假，加班，外勤
						intent.setClass(getActivity(), DetailQingJiaWaiActivity.class);
						intent.putExtra("obj", obj);
						// Extra "type" 2 separates this list from the creator's list, which passes
						// 1.
						intent.putExtra("type", 2);
						// startActivityForResult is called on the hosting activity, so the result
						// with request code 111, 222, 333 or 444 goes to that activity's
						// onActivityResult, not to this fragment.
						getActivity().startActivityForResult(intent, 111);
					}else  if (tp==4) {
						//出差
						intent.setClass(getActivity(), DetailChuChaiActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 2);
						getActivity().startActivityForResult(intent, 222);
					}else if (tp==5
							||tp==6) {
						//采购和报销
						intent.setClass(getActivity(), DetailCaiBaoActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 2);
						getActivity().startActivityForResult(intent, 333);
					}else if (tp==0) {
						//自定义
						intent.setClass(getActivity(), DetailZiDingyiActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 2);
						getActivity().startActivityForResult(intent, 444);
					}
				}
			}
		}

	};

	/**
	 * 外部更新数据
	 */
	public void update() {
		// Lets the hosting activity reload the list, for example after a detail screen returns. It
		// needs onCreateView to have run, since the callback touches fields set in initView.
		getData();
	}

}
