/*
 * Shows a searchable group list: a SearchBar header sits above a ListView, and each typed key is
 * passed to GroupDataUpdate.searchGroups. The result replaces the groups list that feeds
 * GroupAdapter. Stopping or clearing the search empties that list and refreshes the adapter.
 * Tapping a result row opens MessageActivity as a group chat for that group. onCreateView builds
 * the adapter, so the search callbacks depend on it having run first.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.GroupAdapter;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.protocol.result.GroupPro;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 群搜索Fragment
 *
 */
public class GroupSearchFragment extends Fragment {

	private View rootView;
	// 搜索List
	private ListView listView;

	private GroupAdapter adapter;

	private View.OnClickListener stopSearch;

	/**
	 * The adapter and the click handler share this list. searchAndShow replaces the reference, so
	 * later clears act on whatever list the last search returned.
	 */
	List<GroupPro> groups = new ArrayList<GroupPro>();

	private GroupDataUpdate mGroupDataUpdate;

	// 搜索框监听接口
	private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {

		@Override
		public void stopSearch() {
			groups.clear();
			notifyChange();
		}

		@Override
		public void search(String key) {
			searchAndShow(key);
		}

		@Override
		public void clearResult() {
			groups.clear();
			notifyChange();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mGroupDataUpdate = new GroupDataUpdate(getActivity());

		rootView = inflater.inflate(
				R.layout.fragment_contact_search_list, container, false);

		initListView(inflater);

		rootView.setOnClickListener(stopSearch);

		return rootView;
	}

	/**
	 * 添加搜索框
	 *
	 * @param inflater
	 */
	private void addSearchHeader(LayoutInflater inflater) {
		listView.addHeaderView(new SearchBar().create(getActivity(),
				searchBarCallBack));
	}

	/**
	 * Re-binds the current list before notifying, because searchAndShow may have swapped the
	 * reference the adapter held.
	 */
	private void notifyChange() {
		adapter.setGroups(groups);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 执行搜索并显示结果
	 *
	 * @param key
	 */
	private void searchAndShow(String key) {
		groups = mGroupDataUpdate.searchGroups(key);

		if (groups != null) {
			adapter.setGroups(groups);
			adapter.notifyDataSetChanged();
		}
	}

	private void initListView(LayoutInflater inflater) {
		listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
		// The header is added before setAdapter, so list position 0 is the search bar and data
		// rows start at getHeaderViewsCount().
		addSearchHeader(inflater);
		adapter = new GroupAdapter(getActivity());
		adapter.setGroups(groups);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Taps on the search-bar header are ignored. With one header, position 3 maps to
				// groups.get(2).
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				itemClick(groups.get(position
						- listView.getHeaderViewsCount()));

			}
		});
	}

	/**
	 * 群列表项点击事件
	 *
	 * @param groupPro
	 */
	protected void itemClick(GroupPro groupPro) {

		if (groupPro != null) {
			try {
				Bundle bundle = new Bundle();
				// isRoom true marks a group chat, and the group id travels under the userId key
				// that MessageActivity reads.
				bundle.putBoolean("isRoom", true);
				bundle.putString("name", groupPro.getName());
				bundle.putString("userId", groupPro.getId());
				bundle.putBoolean("isDelete", false);
				Intent it = new Intent(getActivity(), MessageActivity.class);
				it.putExtras(bundle);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The null checks let reset run before onCreateView has built the adapter, in which case it
	 * only clears the list.
	 */
	public void reset() {
		if (groups != null) {
			groups.clear();
		}
		if (adapter != null) {
			notifyChange();
		}
	}

}
