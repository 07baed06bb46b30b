/*
 * Shows TeamCopyObj rows that the host activity supplies in a pull-to-refresh list, using
 * SignAdapterNew in mode 1. Pulling the list asks the host TeamKaoActivitySignNew to reload. The
 * spinner stops only when update(datas) is called with the new rows. Tapping a row opens
 * TeamSignDetailActivityNew with that record and type 1. It is started for a result under the
 * host's UPDATESTATUS request code.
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

public class CopyFragmentNew extends Fragment {
	private PullToRefreshListView message_all_sign_listview;
	/**
	 * Mode handed to SignAdapterNew; the team fragment uses 2 with the same adapter and layout.
	 */
	private int type = 1;
	
	private SignAdapterNew adapter;
	private List<TeamCopyObj> list = new ArrayList<TeamCopyObj>();
	
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment instance and its fields survive host recreation, but onCreateView still
		// runs again and rebuilds the list, adapter and views.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kao_team_fragment, null);
		// initViews must run before setLisener, because the listeners are attached to the list
		// view that initViews looks up.
		initViews();
		setLisener();
		return view;
	}

	/**
	 * Refills the list in place rather than reassigning it, because the adapter wraps this same
	 * list instance. It needs onCreateView to have run first, since adapter and
	 * message_all_sign_listview are set there.
	 */
	public void update(List<TeamCopyObj> datas){
		list.clear();
		list.addAll(datas);
		adapter.notifyDataSetChanged();
		message_all_sign_listview.onRefreshComplete();
	}

	private void initViews() {
		// Each view creation gets a fresh list, and the adapter below wraps it, so later updates
		// must go through this instance.
		list = new ArrayList<TeamCopyObj>();
		
		message_all_sign_listview = (PullToRefreshListView) view
				.findViewById(R.id.message_all_sign_listview);
		adapter = new SignAdapterNew(getActivity(), list, type);
		message_all_sign_listview.setAdapter(adapter);
	}

	private void setLisener() {
		// The host must be a TeamKaoActivitySignNew, or the cast in onRefresh throws.
		message_all_sign_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						((TeamKaoActivitySignNew) getActivity()).update();
					}
				});
		message_all_sign_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The team list sends no type extra and sends a date instead.
				intent.putExtra("type", 1);
				// position is offset by the pull-to-refresh header
				intent.putExtra("user", (Serializable) list.get(position-1));
				intent.setClass(getActivity(), TeamSignDetailActivityNew.class);
				// Started through the activity, not the fragment, so the result arrives in the
				// host's onActivityResult under UPDATESTATUS.
				getActivity().startActivityForResult(intent, TeamKaoActivitySignNew.UPDATESTATUS);
			}
		});
    }
}
