/*
 * Lists the attendance records of the team members for the day chosen in the host
 * TeamKaoActivitySign and lets the user reorder them by on-duty or off-duty time. onCreateView
 * wires the views and calls initData, whose request result is delivered to requestResult; that
 * handler replaces the contents of the list shared with the adapter. Pull-to-refresh and the
 * public update method both rerun initData. Both sort headers flip one shared sortAscending flag
 * before sortListView reorders the list in place.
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

/**
 * 下属
 */
public class TeamFragment extends Fragment implements View.OnClickListener{

	private View view;
	private LinearLayout sort_by_on_duty;
	private LinearLayout sort_by_off_duty;
	private PullToRefreshListView message_all_sign_listview;
	/**
	 * SignAdapter holds this same list object, so every reload and sort changes its contents in
	 * place instead of replacing the reference.
	 */
	private List<UserSignInfoResult> list;
	private SignAdapter adapter;
	//是否升序排列
	private boolean sortAscending = false;
	private ImageView image_on, image_off;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance preserves fields across configuration changes, though
		// onCreateView still recreates the list, adapter and views whenever it runs.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kao_team_fragment, null);
		
		// Views and the adapter must exist before initData hides the arrows and before the
		// response handler fills the list.
		initViews();
		initData();
		return view;
	}	
	
	/**
	 * Lets the host reload the day's records, for example after its calendar changes; it needs
	 * onCreateView to have run, since initData uses the views.
	 */
	public void update(){
		initData();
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
				// The list reports click positions one higher than the data index, so position 1
				// opens element 0 of list.
				intent.putExtra("user", (Serializable)TeamFragment.this.list.get(position-1));
				intent.setClass(getActivity(), TeamSignDetailActivity.class);
				getActivity().startActivity(intent);
			}
			
		});
		adapter=new SignAdapter(getActivity(), list);
		message_all_sign_listview.setAdapter(adapter);
		
	}
	
	private void initData(){				
		// A reload shows server order, so any sort arrow from an earlier sort is hidden.
		image_on.setVisibility(View.GONE);
		image_off.setVisibility(View.GONE);
		UserSignRequest userRequest=new UserSignRequest();
		// An empty token is sent when none is stored in preferences.
		userRequest.setToken(MyApplication.getPref().getString("currenttoken", ""));
		// The cast requires the host to be a TeamKaoActivitySign; the selected day is sent as
		// epoch milliseconds.
		userRequest.setJobtime(((TeamKaoActivitySign)getActivity()).getCalendar().getTimeInMillis());			
		HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl()+"/saa/smart/attendance/findAttendanceListByAppNew", userRequest, "POST",
				ProtocolType.USERSIGRESULT, requestResult);
	}
	
	RequestResult requestResult=new RequestResult() {
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.USERSIGRESULT;
		}
		
		public void onSuccess(Object o) {
			super.onSuccess(o);
			// Every outcome (success, failure and error) stops the pull-to-refresh spinner.
			message_all_sign_listview.onRefreshComplete();
			UserSignMessageResult result=(UserSignMessageResult)o;
			// Null data, an empty list or a null first record are all treated as no data: a toast
			// is shown and old rows are cleared rather than left on screen.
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
			// Clicks on an empty list return before touching the arrows or the flag.
			if(list==null||list.size()==0){
				return;
			}
			image_on.setVisibility(View.VISIBLE);
			image_off.setVisibility(View.GONE);
			// The flag is shared across both headers, so it toggles even when the column changes:
			// on-duty first gives ascending with an up arrow, then off-duty gives descending with
			// a down arrow.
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
	 * Reorders list in place through Collections.sort; because the comparator reads sortAscending
	 * during the sort, onClick sets the flag before calling this.
	 */
	private void sortListView(final int sortType) {
		Collections.sort(list,
				new Comparator<UserSignInfoResult>() {
					
					@Override
					public int compare(UserSignInfoResult obj1,
							UserSignInfoResult obj2) {
						int order = 0;
						// sortType 1 compares work times and 2 compares free times; any other
						// value yields 0 for every pair and leaves the order unchanged.
						switch (sortType) {
						case 1:
							if (sortAscending) {
								order = Long.valueOf(obj1.getWorkTime()).compareTo(obj2
										.getWorkTime());
							} else {
								// Descending compares the second record against the first: work
								// times 3 and 5 become 5 against 3, giving 1, so 5 sorts first.
								order = Long.valueOf(obj2.getWorkTime()).compareTo(obj1
										.getWorkTime());
							}
							break;
						case 2:
							if (sortAscending) {
								// Ascending example: free times 8 and 6 give 1 (8 is greater), so 6
								// is placed first.
								order = Long.valueOf(obj1.getFreeTime()).compareTo(obj2
										.getFreeTime());
							} else {
								order = Long.valueOf(obj2.getFreeTime()).compareTo(obj1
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
