/*
 * Builds a message search screen: a ListView with a SearchBar header is bound to the adapter from
 * initAdapter. Row taps are mapped to entries of the datas list and passed to itemClick. itemClick
 * and initAdapter are protected hooks that subclasses can override; the base itemClick does
 * nothing. Stop and clear both empty datas, and stop also re-binds it to the adapter.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MessageListAdapter;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表展示界面
 *
 */
@SuppressLint("NewApi")
public class MesaageSearcgFragment extends Fragment {

	private View rootView;
	// 消息列表
	private ListView listView;
	// List适配器
	private BaseAdapter adapter;

	private View.OnClickListener stopSearch;

	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	// 搜索框监听接口
	private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {

		@Override
		public void stopSearch() {
			datas.clear();
			((MessageListAdapter) adapter).setMessageData(datas);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void search(String key) {
			searchAndShow(key);
		}

		@Override
		public void clearResult() {
			datas.clear();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(

		R.layout.fragment_contact_search_list, null);

		initListView(inflater);

		rootView.setOnClickListener(stopSearch);

		return rootView;

	}

	private void initListView(LayoutInflater inflater) {

		listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
		addSearchHeader(inflater);
		adapter = initAdapter();
		listView.setAdapter(adapter);
		// This is read after addHeaderView so it counts the search bar. For example, position 1
		// with one header maps to datas.get(0).
		final int headerCount = listView.getHeaderViewsCount();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position >= headerCount) {
					itemClick(datas.get(position - headerCount));
				}

			}
		});
	}

	/**
	 * 为listview 添加搜索框
	 * 
	 * @param inflater
	 */
	private void addSearchHeader(LayoutInflater inflater) {
		listView.addHeaderView(new SearchBar().create(getActivity(),
				searchBarCallBack));
	}

	/**
	 * item条目点击事件，子类实现
	 * 
	 * @param map
	 */
	protected void itemClick(Map<String, String> map) {

	}

	/**
	 * 创建消息列表adapter
	 * 
	 * @return 消息列表adapter
	 */
	protected MessageListAdapter initAdapter() {

		// A subclass overriding this must still return a MessageListAdapter, because stopSearch
		// casts the field back to that type.
		return new MessageListAdapter(getActivity());
	}


	private void searchAndShow(String key) {

	}

}
