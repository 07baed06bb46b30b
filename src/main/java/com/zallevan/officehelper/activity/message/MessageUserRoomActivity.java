/*
 * Drives the chat details screen, either for one contact or for a group, chosen by the "isRoom"
 * intent extra. For a group, service() reads the cached group named by the "groupId" extra and
 * parses its member JSON into UserRoom entries (listDrawable, then listData). It turns those
 * entries into the row maps (data) that the member grid shows, then asks the server for fresh
 * group info; a successful reply runs service() again. Grid callbacks add members through the
 * contact picker's result or kick a member, and the replies to both go to createGrouopResult. The
 * admin can rename the group, and the exit button dissolves or leaves it. Clearing messages and
 * dissolving share dissolveResult, which the isDelete flag, set before each request, tells apart.
 */
package com.zallevan.officehelper.activity.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.UpdateGroup;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.DeleteMsg;
import com.zallevan.officehelper.protocol.send.GroupBase;
import com.zallevan.officehelper.protocol.send.GroupUser;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.protocol.send.UserRoomRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AllEasyGridView;
import com.zallevan.officehelper.widget.EasyGridView;
import com.zallevan.officehelper.widget.ImageAdapter;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing EasyGridView.IHandleGridView lets the member grid call back into addImage, delImage
 * and queryImage.
 */
public class MessageUserRoomActivity extends BaseActivityWithPattern implements
		EasyGridView.IHandleGridView {

	/**
	 * Request code for the contact picker started in addImage; onActivityResult only handles
	 * results carrying this code.
	 */
	private static final int ADD_APPLY_REQUEST_CODE = 2;
	/**
	 * Id of the single contact from the "id" extra; used for the name and photo lookups and for
	 * deleting that contact's local messages.
	 */
	private String userId = "";
	boolean isRoom = false;
	ToolBar toolBar;
	// 昵称输入框
	private EditText nameEditText;
	// 管理信息
	private TextView manageTextView;
	private RelativeLayout manageLayout, emptyLayout;// 清空消息布局
	private Button exitBtn;// 删除并退出
	private LinearLayout infoLayout;// 成员信息布局
	private LinearLayout nameLayout;// 昵称布局

	private AllEasyGridView myGridView;
	private ImageAdapter imageAdapter;
	private SharedPreferences sharedPreferences;

	/**
	 * Scratch list that setData appends to; getListData clears it first and then copies it into
	 * listData.
	 */
	private List<UserRoom> listDrawable;
	/**
	 * Member list the screen works from: it feeds the grid rows, the exit-button membership check
	 * and the picker's preselected contacts.
	 */
	private List<UserRoom> listData;

	private String loginUserId;// 当前登录用户
	/**
	 * Grid rows with keys "icon", "text", "userId" and "isUser"; delImage looks up a member by
	 * grid position here, so the row order must match the grid.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private ContactDataUpdate contactDataUpdate;
	private GroupDataUpdate groupDataUpdate;
	private ProgressDialog progressDialog;
	/**
	 * Comma-joined member ids and group name filled in onActivityResult just before createGroup
	 * sends them.
	 */
	String userIds = "";
	String roomNam = "";
	private String groupId = "";
	private String roomName = "";
	private String adminId = "";
	private boolean isRequest = false;
	/**
	 * Picks the branch in dissolveResult: true means messages are being cleared, false means the
	 * group is being dissolved or left.
	 */
	boolean isDelete = false;
	private String kickUserId = "";

	private boolean isAdmin = false;
	private Group group;
	/**
	 * True on a group screen. It routes createGroup to the add-member request and makes
	 * createGrouopResult rebuild the grid; when false, a new group is created and opened.
	 */
	private boolean isAdd = false;
	private int positionInt = 0;
	String userIdString = "";
	String members = "";
	private JSONObject jsonObject;
	String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init() binds views with findViewById.
		setContentView(R.layout.activity_room_user);
		isRoom = getIntent().getBooleanExtra("isRoom", false);
		userId = getIntent().getStringExtra("id");

		loginUserId = mSharedPreferences.getString("userid", "");
		// Token and login id come from the inherited preferences; every request below sends this
		// token.
		token = mSharedPreferences.getString("currenttoken", "notoken");
		initToolBar();
		// service() draws the screen at once from cached data and sets groupId through
		// roomGroup(), so it must run before updateGroupInfo, or the request would carry an empty
		// groupId.
		service();
		if (isRoom) {
			updateGroupInfo(groupId);
		}
	}

	/**
	 * 初始化头部标题栏
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		// Views and helpers are bound here, so they exist before service() touches them.
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		nameEditText = (EditText) findViewById(R.id.room_user_name_value);
		manageTextView = (TextView) findViewById(R.id.room_user_manage_value);
		manageLayout = (RelativeLayout) findViewById(R.id.room_user_manage_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.room_user_empty_layout);
		exitBtn = (Button) findViewById(R.id.room_user_exit_button);
		infoLayout = (LinearLayout) findViewById(R.id.room_user_info_layout);
		nameLayout = (LinearLayout) findViewById(R.id.room_user_name_layout);
		contactDataUpdate = ContactDataUpdate.getInstance();
		groupDataUpdate = new GroupDataUpdate(this);
		listDrawable = new ArrayList<UserRoom>();
		listData = new ArrayList<UserRoom>();
	}

	/**
	 * 初始化
	 */
	private void service() {
		if (isRoom) {
			isAdd = true;
			toolBar.setToolbarCentreText(getString(R.string.room_user_group_info_title));
			// Must come first: it sets adminId, members and groupId, which the admin check and
			// getListData read.
			roomGroup();
			manageTextView.setText(contactDataUpdate.getNameById(adminId));
			// If the group is not cached, adminId stays empty and the login user is not treated as
			// admin.
			if (loginUserId.equals(adminId)) {
				isAdmin = true;
				exitBtn.setText(getString(R.string.room_user_dissolve_group_title));
			} else {
				exitBtn.setText(getString(R.string.room_user_delete_group_title));
			}
			getListData(members);
			// The exit button stays visible only when the login user is a member; with members "a"
			// and "b" and login "c", the button is hidden.
			boolean isdelete = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (loginUserId.equals(listData.get(i).getUserId())) {
						isdelete = true;
					}
				}
			}
			if (!isdelete) {
				exitBtn.setVisibility(View.GONE);
			}
		} else {// 单个用户
			// Single contact: the group info block and exit button are hidden, and the grid gets
			// one entry for that contact.
			hideView();
			userName = contactDataUpdate.getNameById(userId);
			setData(userId, userName, true);
			listData.addAll(listDrawable);
			userIdString = getIntent().getStringExtra("id");
			toolBar.setToolbarCentreText(getString(R.string.room_user_info_title));
		}
		// The flags are copied into static fields of AllEasyGridView, so they hold whatever the
		// most recent service() call set.
		AllEasyGridView.isRoom = isRoom;
		AllEasyGridView.isAdmin = isAdmin;
		// The order matters: initData needs listData, initView hands data to the grid, and
		// setListener reads isAdmin.
		initData();
		initView();
		setListener();
	}

	/**
	 * 获取群信息
	 */
	private void updateGroupInfo(String groupId) {
		// Builds a GET request for one group by id; updateGroupResult receives the reply.
		RequestGroup requestGroup = new RequestGroup();
		requestGroup.setToken(token);
		requestGroup.setLang(langString);
		requestGroup.setGroupId(groupId);
		String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_GET_GROUPID;
		sendRequest(url, requestGroup, "GET"
				, ProtocolType.GROUPUPDATE, updateGroupResult);
	}

	/**
	 * 获取群信息响应
	 */
	RequestResult updateGroupResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATE;
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			// Refreshes the cached group, then reruns service(), which rebuilds the lists, a new
			// grid adapter and the listeners from the updated cache.
			GroupResult result1 = (GroupResult) response;
			Group group = GroupData.getGroup(result1.getGroup());
			groupDataUpdate.udateGroup(group);
			MessageUserRoomActivity.this.group = group;
			service();
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
		}
	};

	private void initView() {
		myGridView = (AllEasyGridView) findViewById(R.id.room_user_gridview);
		// Each call builds a new adapter, so a second service() run replaces the grid's contents
		// instead of adding to them.
		imageAdapter = new ImageAdapter(this, true);
		myGridView.initData(false, data, imageAdapter);
		myGridView.setHandleGridView(this);

	}

	/**
	 * 获取群聊信息
	 */
	private void roomGroup() {
		// Reads the group id from the intent and looks up the locally cached group.
		groupId = getIntent().getStringExtra("groupId");
		group = groupDataUpdate.getGroupById(groupId);
		// When the group is not cached, members keeps its old value; on the first run that is "",
		// which fails JSON parsing and leaves the member list empty.
		if (group != null) {
			members = group.getMembers();
			roomName = group.getName();
			nameEditText.setText(roomName);
			adminId = group.getAdminId();
		}
	}

	/**
	 * 获取数据
	 *
	 * @param members
	 */
	private void getListData(String members) {
		// setData appends, so the scratch list is cleared to avoid duplicate members on a rebuild.
		listDrawable.clear();
		try {
			// Expects an array of objects with "userId" and "userName". A bad entry throws, which
			// is caught, so the members parsed before it are kept; for example, the array
			// [{a},{bad},{c}] yields only a.
			JSONArray jsonArray = new JSONArray(members);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				setData(jsonObject.getString("userId"),
						jsonObject.getString("userName"), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// listData is replaced as a whole with the freshly parsed members.
		listData.clear();
		listData.addAll(listDrawable);
	}

	private void initData() {
		// Builds a new row list each time; initView then hands this new list to the grid.
		data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = null;
		for (int i = 0; i < listData.size(); i++) {
			map = new HashMap<String, Object>();
			map.put("icon", listData.get(i).getImageUrl());
			map.put("text", listData.get(i).getUserName());
			map.put("userId", listData.get(i).getUserId());
			map.put("isUser", listData.get(i).isUser());
			data.add(map);
		}
	}

	/**
	 * Creates one member entry that is never marked as deleted. Its photo URL comes from the
	 * contacts store, with the marker "noPhoto" used when that URL is blank. The entry is appended
	 * to listDrawable.
	 */
	private void setData(String userId, String userName, boolean isUser) {
		UserRoom userRoom = new UserRoom();
		userRoom.setUserId(userId);
		userRoom.setUser(isUser);
		userRoom.setDelete(false);
		userRoom.setUserName(userName);
		String userImage = contactDataUpdate.getUserImageUrl(userId);
		if (StringUtil.isBlank(userImage)) {
			userImage = "noPhoto";
		}
		userRoom.setImageUrl(userImage);
		listDrawable.add(userRoom);
	}

	/**
	 * 点击事件
	 */
	private void setListener() {
		nameLayout.setOnClickListener(listener);
		manageLayout.setOnClickListener(listener);
		emptyLayout.setOnClickListener(listener);
		exitBtn.setOnClickListener(listener);
		ToolBar.left_btn.setOnClickListener(listener);
		// Only the admin can submit a rename from the keyboard; for everyone else the name field
		// cannot take focus.
		if (isAdmin) {
			nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					boolean handled = false;
					// Accepts send, done and the generic action ids, so an editor action without a
					// specific IME id also submits.
					if ((actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
							&& !isRequest) {
						// Set while a rename is being submitted; cleared when the name is blank
						// or the request fails, so the name can be submitted again.
						isRequest = true;
						updateGroupNaame();
						handled = true;
					}
					return handled;
				}
			});
		} else {
			nameEditText.setFocusable(false);
		}
	}

	private void hideView() {
		infoLayout.setVisibility(View.GONE);
		exitBtn.setVisibility(View.GONE);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.room_user_name_layout:
					// A tap on the name row does nothing for non-admins. For the admin it focuses
					// the field, puts the cursor at the end and toggles the soft keyboard.
					if (isAdmin) {
						nameEditText.requestFocus();
						nameEditText.setSelection(nameEditText.getText().toString()
								.length());
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
								0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;
				case R.id.room_user_manage_layout:
					// Opens the admin's contact details; REORDER_TO_FRONT brings an existing
					// instance forward instead of stacking a new one.
					Intent intent = new Intent();
					intent.putExtra("userId", adminId);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(MessageUserRoomActivity.this,
							ContactDetialActivity.class);
					startActivity(intent);
					break;
				case R.id.room_user_empty_layout:
					dialogMsg();
					break;
				case R.id.room_user_exit_button:
					dialog();
					break;
				case R.id.toolbar_left_back_btn:
					backPage();
					break;

				default:
					break;
			}

		}
	};

	@Override
	public void addImage() {
		// Opens the contact picker in group mode, with the current members passed in as
		// preselected contacts; the choice returns to onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("isGroup", true);
		intent.setClass(MessageUserRoomActivity.this,
				ContactSelectTabActivity.class);
		intent.putExtra("selectContactsList", getCurrentContacts());
		intent.setAction("selectContactsList");
		startActivityForResult(intent, ADD_APPLY_REQUEST_CODE);

	}

	/**
	 * Maps each member id in listData to its Contacts record so the list can travel as a
	 * Serializable extra; with no listData, an empty list is sent.
	 */
	private Serializable getCurrentContacts() {
		List<Contacts> currentList = null;
		if (listData == null) {
			currentList = new ArrayList<Contacts>();
		} else {
			currentList = new ArrayList<Contacts>();
			for (UserRoom userRoom : listData) {
				currentList.add(contactDataUpdate.getContacts(userRoom
						.getUserId()));
			}
		}

		return (Serializable) currentList;
	}

	@Override
	public void delImage(int position) {
		// Takes the member id from the grid row at this position and sends a kick request. The
		// reply goes to createGrouopResult, which on a group screen rebuilds the grid from the
		// server's member list.
		kickUserId = data.get(position).get("userId").toString();
		positionInt = position;
		deletGroupUser();

	}

	@Override
	public void queryImage(int position) {

	}

	/**
	 * 创建群、增删成员请求响应
	 */
	RequestResult createGrouopResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPCREATE;
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			GroupResult result = (GroupResult) response;
			Group group = GroupData.getGroup(result.getGroup());
			// isAdd is true on group screens, so add and kick replies refresh this screen.
			if (isAdd) {
				groupDataUpdate.udateGroup(group);
				// data is cleared and refilled in place rather than replaced, because the grid
				// holds this same list object and updateAdapter redraws from it.
				listData.clear();
				listDrawable.clear();
				data.clear();
				getListData(group.getMembers());
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).getDrawable();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("icon", listData.get(i).getImageUrl());
					map.put("text", listData.get(i).getUserName());
					map.put("userId", listData.get(i).getUserId());
					map.put("isUser", listData.get(i).isUser());
					data.add(map);
				}
				/**
				 * 更新界面
				 */
				myGridView.updateAdapter();

			} else {
				// A brand-new group is cached, stored in the shared BaseActivity.groupMap and
				// opened in MessageActivity, with its id passed under "userId".
				groupDataUpdate.saveGroup(group);
				BaseActivity.groupMap.put(group.getId(), group);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isRoom", true);
				bundle.putString("name", group.getName());
				bundle.putString("userId", group.getId());
				JumpToActivity(MessageActivity.class, bundle);
			}
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
			Util.sendToast(MessageUserRoomActivity.this, message.toString());
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
			Util.sendToast(MessageUserRoomActivity.this, message.toString());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_APPLY_REQUEST_CODE:
					Bundle b = data.getExtras();
					// The "type" flag marks a selection that includes non-system users; such a
					// group is rejected with a toast.
					boolean isRealUser = b.getBoolean("type");
					String groupName = b.getString("groupName");
					if (isRealUser) {
						Util.sendToast(MessageUserRoomActivity.this,
								"暂时不支持创建包含非系统人员的群，请重新选择");
					} else {

						List<Contacts> selectContactList = (List<Contacts>) b
								.getSerializable("selectContactsList");
						StringBuffer buffer = new StringBuffer();
						if (selectContactList == null
								|| selectContactList.size() == 0) {
							// An empty selection does nothing.
							return;
						}
						// A single chosen contact opens a one-to-one chat instead of creating a
						// group.
						if (selectContactList.size() == 1) {
							Bundle bd = new Bundle();
							bd.putString("name",
									selectContactList.get(0).getName());
							bd.putString("userId",
									selectContactList.get(0).getId());
							bd.putBoolean("isRoom", false);
							bd.putBoolean("isDelete", false);
							JumpToActivity(MessageActivity.class, bd);
						} else {
							// Uses the name typed in the picker if one was given; otherwise the
							// login user's name plus a fixed suffix.
							if (StringUtil.isNotBlank(groupName)) {
								roomNam = groupName;
							} else {
								roomNam = mSharedPreferences.getString(
										"username", "") +
										getString(R.string.mina_group_create);
							}
							userIds = MessageGroupActivity.getUserIds(selectContactList);
							Util.print(selectContactList.toString());
							String dialogs = getString(R.string.alert_ok_button_caption);
							// A blank id list shows a dialog in place of a request; otherwise
							// createGroup adds the members to this group or creates a new group,
							// depending on isAdd.
							if (StringUtil.isNotBlank(userIds)) {
								createGroup();
							} else {
								new AlertDialog.Builder(MessageUserRoomActivity.this).setTitle(getString(R.string.message_person_min)).setNegativeButton(dialogs, null).show();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	private boolean isUserName(String userId) {
		// Linear scan of listData that returns true at the first member whose id matches.
		boolean isUser = false;
		for (int j = 0; j < listData.size(); j++) {
			if (userId.equals(listData.get(j).getUserId())) {
				isUser = true;
				break;
			}
		}
		return isUser;
	}

	/**
	 * 删除（解散）群组
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title;
		// The admin is asked to confirm dissolving the group, and any other member to confirm
		// leaving it.
		if (isAdmin) {
			title = getString(R.string.room_user_delete_success_alert);
		} else {
			title = getString(R.string.room_user_exit_success_alert);
		}

		builder.setMessage(title);

		builder.setPositiveButton(
				getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// RESULT_OK is set before the request is sent, and isDelete is cleared so
						// dissolveResult removes the group rather than only its messages.
						setResult(RESULT_OK);
						isDelete = false;
						dissolveGroup();

					}
				});

		builder.setNegativeButton(
				getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 清空消息
	 */
	public void dialogMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title;
		// For a single chat the prompt includes the contact's name between two fixed strings.
		if (!isRoom) {
			title = getString(R.string.room_user_empty_user_alert) + userName +
					getString(R.string.room_user_empty_user_end_alert);
		} else {
			title = getString(R.string.room_user_empty_group_alert);
		}

		builder.setMessage(title);
		builder.setPositiveButton(
				getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK);
						// isDelete selects the message-clearing branch in dissolveResult, which
						// this request shares with dissolving.
						isDelete = true;
						deleteMsg();

					}
				});
		builder.setNegativeButton(
				getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 离开页面事件
	private void backPage() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is then still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改群名称
	 */
	private void updateGroupNaame() {
		String groupName = nameEditText.getText().toString();
		// A blank name shows an error and clears isRequest so the admin can try again; otherwise
		// the group id and new name are POSTed.
		if (StringUtil.isBlank(groupName)) {
			Util.sendToast(R.string.group_title_error);
			isRequest = false;
		} else {
			UpdateGroup updateGroup = new UpdateGroup();
			updateGroup.setToken(token);
			updateGroup.setLang(langString);
			updateGroup.setGroupId(groupId);
			updateGroup.setGroupName(groupName);
			String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_UPDATE_GROUPNAME;
			sendRequest(url, updateGroup, "POST"
					, ProtocolType.GROUPUPDATENAME, result);
		}
	}

	/**
	 * 修改群名称响应
	 */
	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATENAME;
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			GroupResult result = (GroupResult) response;
			Group group = GroupData.getGroup(result.getGroup());
			// On success the cached group is updated and the keyboard hidden. isRequest stays set,
			// so later editor actions on this screen send nothing more.
			groupDataUpdate.udateGroup(group);
			Util.sendToast(MessageUserRoomActivity.this, getString(
					R.string.room_user_success_alert));
			/**
			 * 隐藏键盘
			 */
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
			isRequest = false;
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
			isRequest = false;
		}
	};

	public void createGroup() {
		// On a group screen the picked ids are added to this group. Otherwise a new group is
		// created with the chosen name, an empty intro and those ids.
		if (isAdd) {
			GroupUser group = new GroupUser();
			group.setToken(token);
			group.setLang(langString);
			group.setGroupId(groupId);
			group.setUserId(userIds);
			String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_ADD_USER;
			sendRequest(url, group, "POST"
					, ProtocolType.GROUPCREATE, createGrouopResult);
		} else {
			UserRoomRequest group = new UserRoomRequest();
			group.setToken(token);
			group.setName(roomNam);
			group.setIntro("");
			group.setUserId(userIds);
			group.setLang(langString);
			String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_ADD;
			sendRequest(url, group, "POST"
					, ProtocolType.GROUPCREATE, createGrouopResult);
		}

	}

	/**
	 * Kicks the member whose id delImage stored in kickUserId; it reuses the GROUPCREATE type and
	 * createGrouopResult.
	 */
	private void deletGroupUser() {
		GroupUser group = new GroupUser();
		group.setToken(token);
		group.setLang(langString);
		group.setGroupId(groupId);
		group.setUserId(kickUserId);
		String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_KICK_GROUP;
		sendRequest(url, group, "POST"
				, ProtocolType.GROUPCREATE, createGrouopResult);
	}

	/**
	 * 解散群
	 */
	private void dissolveGroup() {
		GroupBase group = new GroupBase();
		group.setToken(token);
		group.setLang(langString);
		group.setGroupId(groupId);
		String url;
		// The admin's request dissolves the group, while any other member's leaves it; the request
		// body is the same.
		if (isAdmin) {
			url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_DISSOLVE_GROUP;
		} else {
			url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_QUIT_GROUP;
		}
		sendRequest(url, group, "POST"
				, ProtocolType.GROUPCREATE, dissolveResult);

	}

	/**
	 * 获取解散群/删除消息结果
	 */
	RequestResult dissolveResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return super.getType();
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			MessageDataUpdate messageDataUpdate = new MessageDataUpdate(MessageUserRoomActivity.this);
			// Clearing removes local messages for the group or the contact. Otherwise the group's
			// messages and its cached entry are both deleted. In every success case the screen
			// then closes.
			if (isDelete) {
				if (isRoom) {
					messageDataUpdate.deleteMsg(groupId);
				} else {
					messageDataUpdate.deleteuserMsg(userId);
				}
				Util.sendToast(MessageUserRoomActivity.this, getString(
						R.string.room_user_empty_alert));
			} else {
				messageDataUpdate.deleteMsg(groupId);
				groupDataUpdate.deleteGroup(groupId);
			}
			MessageUserRoomActivity.this.finish();
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
		}
	};

	/**
	 * 清空消息
	 */
	private void deleteMsg() {
		DeleteMsg group = new DeleteMsg();
		group.setToken(token);
		group.setLang(langString);
		// The message-type code defaults to the single-chat value and switches for a group. The
		// target is the group id or the contact id from the "id" extra, and the unread count is
		// reset to "0".
		String msgType = "10", target;
		if (isRoom) {
			msgType = "61";
			target = groupId;
		} else {
			target = userIdString;
		}
		group.setMsgType(msgType);
		group.setTarget(target);
		group.setUnReadSize("0");
		String url = mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_DEL_MSG;
		sendRequest(url, group, "POST"
				, ProtocolType.GROUPCREATE, dissolveResult);

	}
}
