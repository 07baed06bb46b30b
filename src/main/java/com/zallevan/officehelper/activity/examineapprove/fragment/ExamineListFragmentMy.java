/*
 * Lists the approvals the current user created in a pull-to-refresh list. onCreateView inflates
 * the layout, and initView creates the data list, the AllInfoAdapter over it and the refresh and
 * click listeners. A pull or update() calls getData, which posts the user's account and token. The
 * getTaskListResult callback then refills the shared data list in place and ends the refresh.
 * update() relies on onCreateView having run first, because the callback uses fields that initView
 * creates. A tap opens a detail activity chosen by the item's type.
 */
package com.zallevan.officehelper.activity.examineapprove.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.zallevan.officehelper.activity.examineapprove.adapter.AllInfoAdapter;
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
 * 审批管理Fragment (我发起的)
 * 
 */

public class ExamineListFragmentMy extends Fragment {
	/** 数据区 */
	private List<MyDoObject> data;
	private AllInfoAdapter allInfoAdapter;

	/** 父容器 */
	private View rootView; // 视图

	/** 列表控件 */
	private PullToRefreshListView allInfoView; // 我的审批

	/** 进度条框 */
	private ProgressDialog progressDialog; // 加载进度条

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.examine_appor_list, null);
		initView();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes. onCreateView still runs again, and
		// initView replaces the list and adapter, so earlier results are not shown until the next
		// refresh.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	private void getData() {
		// The request carries only the stored user id and token. This endpoint selects approvals
		// by their creator.
		MyDoInfoRequest myRequest = new MyDoInfoRequest();
		myRequest.setAccount(PrefName.getCurrUserId());
		myRequest.setToken(PrefName.getToken());
		String url = ServerConfigCache.getFollowServerUrl()
				+ "/saa/smart/approval/findApprovalListByCreatorId";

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
			// An empty result still clears the list below, so the screen empties as well as
			// showing the toast. getData() on the result must not be null.
			if (res.getData().size() == 0) {
				Util.sendToast("您没有发起审批");
			}
			// Clears and refills the same list object the adapter holds. Assigning a new list to
			// the field would leave the adapter showing stale rows.
			data.clear();
			data.addAll(res.getData());
			allInfoAdapter.notifyDataSetChanged();
			// Every outcome calls onRefreshComplete. Without it, the pull-to-refresh header keeps
			// spinning.
			allInfoView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence failure) {
			allInfoView.onRefreshComplete();
			Util.sendToast("获取数据失败！");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			allInfoView.onRefreshComplete();
			Util.sendToast("网络异常！");
		}
	};

	@SuppressWarnings("unchecked")
	private void initView() {
		data = new ArrayList<MyDoObject>();
		allInfoView = (PullToRefreshListView) rootView
				.findViewById(R.id.all_examine_approve_listview);
		allInfoAdapter = new AllInfoAdapter(getActivity(), data);
		allInfoView.setAdapter(allInfoAdapter);
		allInfoView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				update();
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
			// Position 0 is treated as the refresh header, so tapping the first item gives
			// position 1 and data index 0. Taps outside the data range do nothing.
			if (position - 1 >= 0 && position - 1 < data.size()) {
				final MyDoObject obj = data.get(position - 1);
				Intent intent = new Intent();
				if (obj!=null) {
					// Item types without a branch (outside 0 to 6) open nothing.
					int tp = obj.getType();
					if (tp==1
							||tp==2
							||tp==3) {
						//请假，加班，外勤
						intent.setClass(getActivity(), DetailQingJiaWaiActivity.class);
						intent.putExtra("obj", obj);
						// The extra "type" is 1 here and 2 in the list of approvals awaiting the
						// user. The detail screen is started with plain startActivity, so no
						// result returns here.
						intent.putExtra("type", 1);
						getActivity().startActivity(intent);
					}else  if (tp==4) {
						//出差
						intent.setClass(getActivity(), DetailChuChaiActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 1);
						getActivity().startActivity(intent);
					}else if (tp==5
							||tp==6) {
						//采购和报销
						intent.setClass(getActivity(), DetailCaiBaoActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 1);
						getActivity().startActivity(intent);
					}else if (tp==0) {
						//自定义
						intent.setClass(getActivity(), DetailZiDingyiActivity.class);
						intent.putExtra("obj", obj);
						intent.putExtra("type", 1);
						getActivity().startActivity(intent);
					}
					


				}
			}
		}

	};

	/**
	 * 外部更新数据
	 */
	public void update() {
		// Public hook that lets the hosting activity reload the list. It has the same precondition
		// as the refresh callback.
		getData();
	}

}
