/*
 * Shows the signed-in user's groups in a pull-to-refresh list with a search header, opens a group
 * chat on tap, and creates new groups from contacts picked in ContactSelectTabActivity. onCreate
 * builds the toolbar and list, wires the listeners, then fetches groups from the server;
 * getGroupResult stores the reply in groups, and service pushes it to the adapter. The toolbar's
 * right button starts contact selection. onActivityResult then either creates a group through
 * createGroup, whose callback saves the group locally and opens its chat, or opens a one-to-one
 * chat. Returning from a chat launched for result triggers a fresh group fetch.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.adapter.GroupAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.protocol.result.GroupPro;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.result.GroupsResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.UserRoomRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群功能
 */
public class MessageGroupActivity extends BaseActivityWithPattern {
	GroupAdapter adapter;
	PullToRefreshListView listView;
	ToolBar toolBar;
	/**
	 * Local group store; createGrouopResult saves each newly created group through it.
	 */
	private GroupDataUpdate groupDataUpdate;
	private static final int ADD_APPLY_REQUEST_CODE = 2; // 选择联系人新建群
	private static final int REQUEST_TO_MESSAGE = 101; // 启动到消息界面
	private static final int REQUEST_TO_GROUP_CREATE = 106; // 创建群后启动到消息界面
	// 隐式跳转到本界面时使用的action
	public static final String ACTION_SHOW_GROUP_LIST_IN_ACTIVITY_STRING = "action.show.groups.in.activity";
	/**
	 * Comma-separated member IDs built by getUserIds in onActivityResult and read by createGroup,
	 * so they must be set before createGroup runs.
	 */
	private String userIds = ""; // 创建群的成员ID
	private String loginUserId = "";
	/**
	 * Group name sent by createGroup: the name from the picker if it is not blank, otherwise the
	 * stored username followed by the create-group suffix.
	 */
	String roomNam = "";
	boolean isUpdate = false;
	String targetGroupId = "";
	/**
	 * Latest server group list, written by getGroupResult and indexed by list taps, so the
	 * adapter's row order has to match this list.
	 */
	List<GroupPro> groups = new ArrayList<GroupPro>();
	private MessageDataUpdate mMessageDataUpdate;
	private List<Map<String, String>> messageData = new ArrayList<Map<String, String>>();
	/**
	 * Created in createGroup and dismissed by every createGrouopResult branch, so those callbacks
	 * depend on createGroup having set it first.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		initToolBar();
		// setListener uses listView, so it has to run after initToolBar, whose call to init looks
		// it up.
		setListener();
		startGroup();// 请求网络获取群组列表
	}

	// 准备ToolBar
	private void initToolBar() {
		toolBar = new ToolBar(this);
		toolBar.showRightButton();
		toolBar.setToolbarCentreText(getString(R.string.mina_group_title));
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		init();
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.group_listview);
		// The search header sits above the groups and shifts every row position; onItemClick
		// undoes this with getHeaderViewsCount.
		addSearchBar(new GroupSearchFragment());
		adapter = new GroupAdapter(this);
		listView.setAdapter(adapter);
		mMessageDataUpdate = new MessageDataUpdate(this);
		groupDataUpdate = new GroupDataUpdate(this);
		listView.setOnRefreshListener(onPullRefresh);
		// The field is static, so the server URL set here is shared by every GroupAdapter; it is
		// empty when no serverURL preference exists.
		GroupAdapter.url = mSharedPreferences.getString("serverURL", "");
		loginUserId = mSharedPreferences.getString("userid", "");
		getData();
	}

	// 插入搜索bar
	protected void addSearchBar(final Fragment searchFragment) {
		View view = getSearchView();
		// Each tap resets the same fragment instance, adds it on top of group_ly and pushes it on
		// the back stack as "search", so Back removes it again.
		view.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				((GroupSearchFragment) searchFragment).reset();
				ft.add(R.id.group_ly, searchFragment);
				ft.addToBackStack("search");
				ft.commit();
			}
		});
		listView.getRefreshableView().addHeaderView(view);
	}

	private View getSearchView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		return inflater.inflate(R.layout.search_header_bt, null);
	}

	// 获取数据
	private void getData() {
		// Loads messages, then ranks them: entries whose groupId appears in getSort() get sort
		// "1". The comparator orders by the sort string and then by the timeStamp string, and the
		// reversal makes the order descending. Every entry must carry sort and timeStamp keys for
		// compare to work. Example: two marked entries with timeStamp "200" and "300" end up with
		// "300" first.
		messageData = mMessageDataUpdate.loadMessage("0", 0);
		List<Map<String, String>> mapSort = mMessageDataUpdate.getSort();
		// With no sort markers, the loaded order is left untouched.
		if (mapSort.size() > 0) {
			for (int i = 0; i < messageData.size(); i++) {
				for (Map<String, String> map2 : mapSort) {
					if (map2.get("groupId").equals(messageData.get(i).get("groupId"))) {
						messageData.get(i).put("sort", "1");
					}
				}
			}
			Collections.sort(messageData, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> map, Map<String, String> map1) {
					int flag = map.get("sort").compareTo(map1.get("sort"));
					if (flag == 0) {
						flag = map.get("timeStamp").compareTo(map1.get("timeStamp"));
					}
					return flag;
				}
			});
			Collections.reverse(messageData);
		}
	}

	// 显示群组列表
	private void service() {
		// Hands the whole current list to the adapter and redraws; it is called only after a
		// successful fetch.
		adapter.setGroups(groups);
		adapter.notifyDataSetChanged();
	}

	// 设置监听器
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_btn.setOnClickListener(listener);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (groups != null && groups.size() > 0) {
					// Row positions include header rows such as the search bar, so subtracting
					// getHeaderViewsCount maps a row to its group. Example: with one header,
					// position 1 is groups index 0. Tapping a header gives a negative index, and
					// the resulting exception is caught below.
					int index = position - listView.getRefreshableView().getHeaderViewsCount();
					try {// 跳转群会话
						Bundle bundle = new Bundle();
						bundle.putBoolean("isRoom", true);
						bundle.putString("name", groups.get(index).getName());
						bundle.putString("userId", groups.get(index).getId());
						bundle.putBoolean("isDelete", false);
						// Opened for result, so that returning from the chat refetches the group
						// list in onActivityResult.
						JumpToActivityForResult(MessageActivity.class, bundle, REQUEST_TO_MESSAGE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 监听器
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				returnContactSelectActivity(); // 返回
				break;
			case R.id.toolbar_right_btn: // 新建群
				intent = new Intent();
				intent.setClass(MessageGroupActivity.this, ContactSelectTabActivity.class);
				// isGroup marks the pick as group members; the chosen contacts come back through
				// onActivityResult under ADD_APPLY_REQUEST_CODE.
				intent.setAction("selectContactsList");
				intent.putExtra("isGroup", true);
				startActivityForResult(intent, ADD_APPLY_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};
	// 获取群列表 回调
	RequestResult getGroupResult = new RequestResult() {

		public ProtocolType getType() {
			return ProtocolType.MYGROUPS;
		}

		// Replaces groups only when the reply is not null; all three handlers stop the refresh
		// indicator so a pull does not stay spinning.
		public void onSuccess(Object t) {
			super.onSuccess(t);
			GroupsResult result = (GroupsResult) t;
			if (result != null) {
				groups = result.getGroups();
				service();
			}
			listView.onRefreshComplete();
		}

		public void onFailure(CharSequence content) {
			super.onFailure(content);
			listView.onRefreshComplete();
		}

		public void OnErrorResult(CharSequence code) {
			super.OnErrorResult(code);
			listView.onRefreshComplete();
		}
	};

	// 返回
	protected void returnContactSelectActivity() {
		// Intents carrying ACTION_SHOW_GROUP_LIST_IN_ACTIVITY_STRING simply close this screen; any
		// other entry goes back to the main contacts screen through ContactSelectTabActivity.
		if (ACTION_SHOW_GROUP_LIST_IN_ACTIVITY_STRING.equals(getIntent().getAction())) {// 由隐式跳转进入
			finish();
		} else {// 返回主界面联系人
			ContactSelectTabActivity.returnMainContact(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			Bundle bundle;
			switch (requestCode) {
			case ADD_APPLY_REQUEST_CODE:
				bundle = data.getExtras();
				// When the picker sets type, no group is created and only an alert toast appears.
				boolean type = bundle.getBoolean("type");
				String groupName = bundle.getString("groupName");// 聊天室名称
				if (type) {
					Util.sendToast(this, getString(R.string.meesgae_user_room_alert));
				} else {
					@SuppressWarnings("unchecked")
					List<Contacts> selectContactList = (List<Contacts>) bundle.getSerializable("selectContactsList");
					// The list size decides the action: more than one contact creates a group;
					// exactly one opens a direct chat unless that contact is the signed-in user;
					// an empty list does nothing.
					if (selectContactList.size() > 1) {// 选多个创建群
						if (StringUtil.isNotBlank(groupName)) {
							roomNam = groupName;
						} else {
							// 群名称：用户名称+"创建的群"
							roomNam = mSharedPreferences.getString("username", "") + getString(R.string.mina_group_create);
						}
						userIds = getUserIds(selectContactList);// 请求接口 创建群
						Util.print(selectContactList.toString());
						String dialogAlert = getString(R.string.alert_ok_button_caption);
						// getUserIds returns null when every picked contact is the current user,
						// and then the minimum-members dialog is shown instead of sending a
						// request.
						if (StringUtil.isNotBlank(userIds)) {
							createGroup();
						} else {
							new AlertDialog.Builder(
									MessageGroupActivity.this).setTitle(
									getString(R.string.message_person_min))
									.setNegativeButton(dialogAlert, null)
									.show();
						}
					} else if (selectContactList.size() == 1) {// 单独选一人启动单独会话界面
						if (selectContactList.get(0).getId().equals(loginUserId)) {
							Util.sendToast(this, getString(R.string.meesgae_user_room_alert1));
						} else {
							jumpMessage(selectContactList.get(0).getName(), selectContactList.get(0).getId());
						}
					}
				}
				break;
			case REQUEST_TO_MESSAGE: // 返回后 刷新列表
				startGroup();
				break;
			case REQUEST_TO_GROUP_CREATE:// 返回后 刷新列表
				startGroup();
				break;
			}
		}
	}

	// 获取群成员ID
	public static String getUserIds(List<Contacts> selectContactList) {
		Set<String> ids = new HashSet<String>();
		StringBuffer sf = new StringBuffer();
		String currentId = PrefName.getCurrUserId();
		for (int i = 0; i < selectContactList.size(); i++) {
			String userId = selectContactList.get(i).getId();
			if (!currentId.equals(userId)) {
				ids.add(userId);
			}
		}
		for (String string : ids) {
			sf.append(",").append(string);
		}
		// substring(1) drops the leading comma that the loop puts before every ID.
		return sf.length() > 1 ? sf.substring(1) : null;
	}

	// 启动单独会话界面
	private void jumpMessage(String name, String id) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRoom", false);
		bundle.putString("name", name);
		bundle.putString("userId", id);
		// Plain launch rather than for result, so returning from a direct chat does not refetch
		// groups.
		JumpToActivity(MessageActivity.class, bundle);
	}

	// 创建群
	private void createGroup() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.public_account_loading_title));
		// Not cancellable, so only the createGrouopResult handlers can close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		UserRoomRequest roomRequest = new UserRoomRequest();
		roomRequest.setToken(token);
		roomRequest.setName(roomNam);
		roomRequest.setIntro("");
		// Members are the comma-joined IDs from getUserIds, which excludes the creator.
		roomRequest.setUserId(userIds);
		roomRequest.setLang(langString);
		String createGroupUrl = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_ADD;
		sendRequest(createGroupUrl, roomRequest, "POST", ProtocolType.GROUPCREATE, createGrouopResult);
	}

	// 创建群回调
	RequestResult createGrouopResult = new RequestResult() {

		public ProtocolType getType() {
			return ProtocolType.GROUPCREATE;
		}

		public void onSuccess(Object t) {
			super.onSuccess(t);
			GroupResult group = (GroupResult) t;
			// The server reply is converted, saved to the local store and cached in groupMap
			// before the chat opens; the dialog is dismissed before the jump.
			Group group1 = GroupData.getGroup(group.getGroup());
			groupDataUpdate.saveGroup(group1);
			groupMap.put(group1.getId(), group1);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRoom", true);
			bundle.putString("name", group1.getName());
			bundle.putString("userId", group1.getId());
			progressDialog.dismiss();
			JumpToActivityForResult(MessageActivity.class, bundle, REQUEST_TO_GROUP_CREATE);
		}

		public void onFailure(CharSequence content) {
			super.onFailure(content);
			progressDialog.dismiss();
			// Shows the server's message text as a toast.
			Util.sendToast(MessageGroupActivity.this, content.toString());
		}

		public void OnErrorResult(CharSequence code) {
			super.OnErrorResult(code);
			progressDialog.dismiss();
			Util.sendToast(MessageGroupActivity.this, code.toString());
		}
	};

	// 请求网络获取群组列表
	public void startGroup() {
		BaseSend base = new BaseSend();
		base.setToken(token);
		base.setLang(langString);
		// Uses the stored serverURL, or the default host when none is stored, plus the my-groups
		// path; the reply arrives in getGroupResult.
		String getMessageUrl = mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/group/getMyGroups";
		sendRequest(getMessageUrl, base, "GET", ProtocolType.MYGROUPS, getGroupResult);
	}

	// 下拉刷新群组列表
	private OnRefreshListener<ListView> onPullRefresh = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			startGroup();
			// A pull reloads the group list and also requests a message data update.
			MessageDataUpdate.getInstance().updateMessageData(false);
		}
	};

	// 按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled here; other keys keep their normal function.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnContactSelectActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
