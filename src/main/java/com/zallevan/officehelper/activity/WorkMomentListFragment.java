/*
 * Fragment showing work-circle posts as an expandable pull-to-refresh list with a header view.
 * setActivity must be called before the view is created, because onCreateView builds the adapter
 * from that activity and its mHandler. setData stores the list and rebinds the adapter, so it also
 * needs onCreateView to have run. After each rebind, groups that have comments are expanded.
 */
package com.zallevan.officehelper.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.WokMomentExpandableListAdapter;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WorkMomentListFragment extends Fragment{
	private PullToRefreshListView listView;
	/**
	 * Replaced by setData; getData returns whichever list is currently held.
	 */
	private List<News> data = new ArrayList<News>();
	private View rootView;
	private WorkMomentActivity mActivity;
	private WokMomentExpandableListAdapter adapter;
	
	public void setActivity(WorkMomentActivity activity) {
		mActivity = activity;
	}

	public List<News> getData() {
		return data;
	}

	public void setData(List<News> data) {
		this.data = data;
		reData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar_list, null);
		adapter = new WokMomentExpandableListAdapter(mActivity, mActivity.mHandler);
		initListView();
		return rootView;
	}
	
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}
	};
	
	private PullToRefreshListView.OnLoadingListener onLoadingListener = new PullToRefreshListView.OnLoadingListener() {
			@Override
			public void onLoading() {
			}
	};
	
	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.calendar_record_elv);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadingListener(onLoadingListener);
		listView.setOnChildClickListener(onChildClickListener);
		
		// The header is added before reData first sets the adapter, the order older ListView
		// versions require for header views.
		addSearchHeader();
	}
	
	/**
	 * Returning true marks child clicks as handled, so tapping a comment row triggers no default
	 * action.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return true;
		}
	};

	private void addSearchHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View searchBarView = inflater.inflate(R.layout.header, null);
		listView.addHeaderView(searchBarView);
	}

	private void expandAllGroup() {
		// Group index equals list index, e.g. posts whose comment lists are [empty, 2 items, null]
		// expand only group 1.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getComment()!=null&&data.get(i).getComment().size()>0) {
				listView.expandGroup(i);
			}
		}
	}

	public void reData() {
		adapter.setList(data);
		// Setting the adapter again starts the list with every group collapsed, so expansion has
		// to be reapplied afterwards.
		listView.setAdapter(adapter);
		expandAllGroup();
	}
}
