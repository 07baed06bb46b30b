/*
 * Lists TeamCopyObj rows in a pull-to-refresh list, with the same layout and adapter as the copy
 * fragment but adapter mode 2. Pulling asks the host TeamKaoActivitySignNew to reload. The host's
 * call to update swaps in the rows and stops the spinner. Tapping a row opens
 * TeamSignDetailActivityNew with the record and the host calendar's time. The record's
 * updateStatus decides whether that screen is started for a result.
 */
package com.zallevan.officehelper.activity.mysign.fragment;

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
import com.zallevan.officehelper.activity.mysign.TeamKaoActivitySignNew;
import com.zallevan.officehelper.activity.mysign.TeamSignDetailActivityNew;
import com.zallevan.officehelper.activity.mysign.adapter.SignAdapterNew;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamFragmentNew extends Fragment {
	
	private PullToRefreshListView message_all_sign_listview;
	
	
	private SignAdapterNew adapter;
	private List<TeamCopyObj> list = new ArrayList<TeamCopyObj>();
	/**
	 * Adapter mode for this list; the copy fragment uses 1.
	 */
	private int type = 2;
	
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across host recreation, and onCreateView then recreates the list,
		// adapter and views.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kao_team_fragment, null);
		initViews();
		setlisener();
		return view;
	}
	/**
	 * Mutates the shared list in place so the adapter sees the new rows. It needs onCreateView to
	 * have run, since adapter and the list view are assigned there.
	 */
	public void update(List<TeamCopyObj> datas){
		list.clear();
		list.addAll(datas);
		adapter.notifyDataSetChanged();
		message_all_sign_listview.onRefreshComplete();
	}

	private void initViews() {
		// The new adapter wraps this fresh list, so update must keep changing this instance rather
		// than replacing it.
		list = new ArrayList<TeamCopyObj>();
		
		message_all_sign_listview = (PullToRefreshListView) view
				.findViewById(R.id.message_all_sign_listview);
		adapter = new SignAdapterNew(getActivity(), list, type);
		message_all_sign_listview.setAdapter(adapter);
	}
	private void setlisener() {
		// The host must be a TeamKaoActivitySignNew for the cast in onRefresh to succeed.
		message_all_sign_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						((TeamKaoActivitySignNew) getActivity()).update();
					}
				});
		message_all_sign_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TeamSignDetailActivityNew.class);
				// Sends the host calendar's current time as epoch milliseconds under the key date.
				intent.putExtra("date", ((TeamKaoActivitySignNew) getActivity()).getCalendar().getTimeInMillis());
				// position is offset by the pull-to-refresh header
				intent.putExtra("user", (Serializable) list.get(position-1));
				// Only a record whose updateStatus is "1" opens the detail screen for a result
				// with UPDATESTATUS; any other record opens it without a result.
				if (ifSetResult(list.get(position-1))) {
					getActivity().startActivityForResult(intent, TeamKaoActivitySignNew.UPDATESTATUS);
				}else {
					getActivity().startActivity(intent);
				}
			}
			// Maps updateStatus to whether a result is wanted: "1" gives true, while "0", null or
			// any other value gives false. For example, "2" fails both tests and reaches the final
			// return false.
			private boolean ifSetResult(TeamCopyObj teamCopyObj){
				if ("0".equals(teamCopyObj.getUpdateStatus())) {
                    return false; 
				}else if ("1".equals(teamCopyObj.getUpdateStatus())) {
                    return true;
				}
				return false;
			}
		});
    }

}
