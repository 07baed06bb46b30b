/*
 * Lets the user pick a group as a forward target and returns that group to the calling screen.
 * Groups come from the local GroupDataUpdate store, and startGroup fetches them from the server
 * only when the store is empty. getGroupResult saves the server reply before rereading the store.
 * Tapping a row sets RESULT_OK with the group's name, id and icon and finishes; Back and every
 * other key except delete finish without setting a result.
 */
package com.zallevan.officehelper.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.FrowardGroupAdapter;
import com.zallevan.officehelper.adapter.GroupAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.protocol.result.GroupPro;
import com.zallevan.officehelper.protocol.result.GroupsResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupForwardActivity extends BaseActivityWithPattern {
	FrowardGroupAdapter adapter;
	PullToRefreshListView listView;
	ToolBar toolBar;

	private GroupDataUpdate groupDataUpdate;
	private static final int ADD_APPLY_REQUEST_CODE = 2;
	private String userIds = "";
	private String loginUserId = "";
	String roomNam = "";
	boolean isUpdate = false;
	String targetGroupId = "";
	List<GroupPro> groups = new ArrayList<GroupPro>();
	/**
	 * Rows shown by the adapter, read from the local store; item clicks index into this list.
	 */
	List<Group> grouplist = new ArrayList<Group>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		initToolBar();
		setListener();
		inintData();
	}

	private void initToolBar() {
		toolBar = new ToolBar(this);
		toolBar.hideRightButton();
		toolBar.setToolbarCentreText(getString(R.string.forward_group_title));
		init();
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.group_listview);

		loginUserId = mSharedPreferences.getString("userid", "");
		adapter = new FrowardGroupAdapter(this, loginUserId);
		listView.setAdapter(adapter);
		groupDataUpdate = new GroupDataUpdate(this);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reaches the network only when the local store is empty; otherwise it just
				// redisplays the stored groups.
				inintData();
			}
		});

		GroupAdapter.url = mSharedPreferences.getString("serverURL", "");
	}

	private void service() {
		adapter.setGroups(grouplist);
		adapter.notifyDataSetChanged();
	}

	private void setListener() {

		ToolBar.left_btn.setOnClickListener(listener);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (grouplist != null && grouplist.size() > 0) {
					try {
						Intent bundle = new Intent();

						// Subtracts one for the list's leading header row, so position 1 maps to
						// grouplist index 0.
						bundle.putExtra("name", grouplist.get(position - 1).getName());
						bundle.putExtra("userId", grouplist.get(position - 1).getId());
						bundle.putExtra("icon", grouplist.get(position - 1).getIcon());
						setResult(RESULT_OK, bundle);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish(); // 返回
				break;
			default:
				break;
			}
		}
	};

	RequestResult getGroupResult = new RequestResult() {

		public ProtocolType getType() {
			return ProtocolType.MYGROUPS;
		}

		public void onSuccess(Object t) {
			super.onSuccess(t);
			GroupsResult result = (GroupsResult) t;
			if (result != null) {
				groups = result.getGroups();
				// Server groups go into the local store first and the list is reread from it, so
				// the screen always shows stored rows.
				groupDataUpdate.insertGroups(groups);
				grouplist = groupDataUpdate.getAllGroup();
				service();
			}
			listView.onRefreshComplete();
		}

		public void onFailure(CharSequence content) {
			super.onFailure(content);
		}

		public void OnErrorResult(CharSequence code) {
			super.OnErrorResult(code);
		}
	};

	public void startGroup() {
		BaseSend base = new BaseSend();
		base.setToken(token);
		base.setLang(langString);
		String getMessageUrl = mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/group/getMyGroups";
		sendRequest(getMessageUrl, base, "GET", ProtocolType.MYGROUPS, getGroupResult);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Delete is consumed with no effect; any other key, Back included, finishes the screen,
		// and returning true stops further handling.
		if (keyCode == KeyEvent.KEYCODE_DEL) {} else {
			finish();
		}

		return true;

	}

	private void inintData() {
		// Stops the refresh indicator straight away because a network fetch may not happen; a
		// fetch's success handler stops it again.
		listView.onRefreshComplete();

		grouplist = groupDataUpdate.getAllGroup();
		// 本地没有群时从网络获取
		if (grouplist == null || grouplist.size() == 0) {
			startGroup();
		}
		service();
	}
}
