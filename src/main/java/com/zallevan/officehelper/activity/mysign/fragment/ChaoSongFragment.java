/*
 * Shows the attendance records for the day held by the host TeamKaoActivitySign and lets the user
 * re-sort them by on-duty or off-duty time. The view is inflated and wired in onCreateView, then
 * initData posts a request whose response arrives in requestResult, which refills the shared list
 * in place and refreshes the adapter. A pull-to-refresh gesture repeats initData. The two sort
 * headers both toggle one sortAscending flag and reorder the same list through sortListView.
 */
package com.zallevan.officehelper.activity.mysign.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.TeamKaoActivitySign;
import com.zallevan.officehelper.activity.mysign.TeamSignDetailActivity;
import com.zallevan.officehelper.activity.mysign.adapter.SignAdapter;
import com.zallevan.officehelper.activity.mysign.mode.UserSignInfoResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignMessageResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignRequest;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChaoSongFragment extends Fragment implements View.OnClickListener{

	private View view;
	private LinearLayout sort_by_on_duty;
	private LinearLayout sort_by_off_duty;
	private PullToRefreshListView message_all_sign_listview;
	/**
	 * The adapter is built on this exact instance, so refreshes and sorts must mutate it rather
	 * than assign a new list, or the adapter would keep showing stale rows.
	 */
	private List<UserSignInfoResult> list;
	private SignAdapter adapter;
	//是否升序排列
	private boolean sortAscending = false;
	private ImageView image_on, image_off;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps the field values across a configuration change, but
		// onCreateView still rebuilds the list, adapter and views each time it runs.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kao_team_fragment, null);
		// initViews must come first: initData touches image_on and image_off, and the response
		// handler needs list and adapter.
		initViews();
		initData();
		return view;
	}	
	
	private void initViews() {
		list = new ArrayList<UserSignInfoResult>();
		sort_by_on_duty = (LinearLayout) view
				.findViewById(R.id.sort_on_duty);
		sort_by_off_duty = (LinearLayout) view
				.findViewById(R.id.sort_off_duty);
		image_on=(ImageView) view.findViewById(R.id.image_on);
		image_off=(ImageView) view.findViewById(R.id.image_off);
		message_all_sign_listview=(PullToRefreshListView) view.findViewById(R.id.message_all_sign_listview);
		sort_by_on_duty.setOnClickListener(this);
		sort_by_off_duty.setOnClickListener(this);
		message_all_sign_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		message_all_sign_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("date", ((TeamKaoActivitySign)getActivity()).getCalendar());
				// The click position is one ahead of the data index, so position 1 opens the first
				// element of list.
				intent.putExtra("user", (Serializable)ChaoSongFragment.this.list.get(position-1));
				intent.setClass(getActivity(), TeamSignDetailActivity.class);
				getActivity().startActivity(intent);
			}
			
		});
		adapter=new SignAdapter(getActivity(), list);
		message_all_sign_listview.setAdapter(adapter);
		
	}
	
	private void initData(){				
		// Fresh data arrives in server order, so both sort arrows are hidden until a header is
		// clicked again.
		image_on.setVisibility(View.GONE);
		image_off.setVisibility(View.GONE);
		UserSignRequest userRequest=new UserSignRequest();
		// With no stored token an empty string is sent instead of null.
		userRequest.setToken(MyApplication.getPref().getString("currenttoken", ""));
		// The host must be a TeamKaoActivitySign, or this cast fails; its calendar gives the
		// requested day in epoch milliseconds.
		userRequest.setJobtime(((TeamKaoActivitySign)getActivity()).getCalendar().getTimeInMillis());			
		HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl()+"/saa/smart/attendance/findAttendanceListByAppNew", userRequest, "POST",
				ProtocolType.USERSIGRESULT, requestResult);
	}
	
	/**
	 * Returns exactly -1, 0 or 1 without subtracting, so two far-apart long values cannot produce
	 * a wrong sign.
	 */
	private static int compareTime(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}
	
	RequestResult requestResult=new RequestResult() {
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.USERSIGRESULT;
		}
		
		public void onSuccess(Object o) {
			super.onSuccess(o);
			// The refresh spinner is stopped in the success, failure and error handlers alike, so
			// no outcome leaves it spinning.
			message_all_sign_listview.onRefreshComplete();
			UserSignMessageResult result=(UserSignMessageResult)o;
			// A null list, an empty list or a null first element all count as no data: the user
			// gets a toast and the rows are cleared instead of keeping the previous day's records.
			if (result.getData()==null||result.getData().size()==0||result.getData().get(0)==null) {
				Util.sendToast(getActivity(),getString(R.string.attendance_no_data));
				list.clear();
				adapter.notifyDataSetChanged();
			}else {
				list.clear();
				list.addAll(result.getData());
				adapter.notifyDataSetChanged();
			}					
		};
		
		public void onFailure(CharSequence failureStr) {
			super.onFailure(failureStr);
			message_all_sign_listview.onRefreshComplete();
			Util.sendToast(getString(R.string.attendance_loding__data_failed));
		};
		
		public void OnErrorResult(CharSequence errorResult) {
			super.OnErrorResult(errorResult);
			message_all_sign_listview.onRefreshComplete();
			Util.sendToast(getString(R.string.attendance_loding__data_error));
		};
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sort_on_duty:
			// With nothing loaded the click is ignored and the arrows and flag stay unchanged.
			if(list==null||list.size()==0){
				return;
			}
			image_on.setVisibility(View.VISIBLE);
			image_off.setVisibility(View.GONE);
			// sortAscending is shared by both headers, so switching columns keeps toggling it: a
			// first on-duty click sets ascending with an up arrow, and a following off-duty click
			// sets descending with a down arrow.
			if (sortAscending) {
				sortAscending = false;
				image_on.setImageResource(R.drawable.arrow_down);
			}else {
				sortAscending = true;
				image_on.setImageResource(R.drawable.arrow_up);
			}
			sortListView(1);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.sort_off_duty:
			if(list==null||list.size()==0){
				return;
			}
			image_on.setVisibility(View.GONE);
			image_off.setVisibility(View.VISIBLE);
			if (sortAscending) {
				sortAscending = false;
				image_off.setImageResource(R.drawable.arrow_down);
			}else{
				sortAscending = true;
				image_off.setImageResource(R.drawable.arrow_up);
			}
			sortListView(2);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Sorts list in place; the comparator reads sortAscending at compare time, so the flag must be
	 * set before this call.
	 */
	private void sortListView(final int sortType) {
		Collections.sort(list,
				new Comparator<UserSignInfoResult>() {
					
					@Override
					public int compare(UserSignInfoResult obj1,
							UserSignInfoResult obj2) {
						int order = 0;
						// Type 1 orders by work time and type 2 by free time; any other value
						// leaves order at 0, so the list keeps its current order.
						switch (sortType) {
						case 1:
							if (sortAscending) {
								// Ascending example: work times 3 and 5 give -1, so 3 comes
								// first.
								order = compareTime(obj1.getWorkTime(), obj2
										.getWorkTime());
							} else {
								// Descending swaps the arguments: work times 3 and 5 compare as 5
								// against 3, giving 1, so 5 comes first.
								order = compareTime(obj2.getWorkTime(), obj1
										.getWorkTime());
							}
							break;
						case 2:
							if (sortAscending) {
								order = compareTime(obj1.getFreeTime(), obj2
										.getFreeTime());
							} else {
								order = compareTime(obj2.getFreeTime(), obj1
										.getFreeTime());
							}
							break;
						case 3:
							if (sortAscending) {
								order = obj2.getPoints() - obj1.getPoints();
							} else {
								order = obj1.getPoints() - obj2.getPoints();
							}
							break;
						}
						return order;
					}

				});
	}

	


}
