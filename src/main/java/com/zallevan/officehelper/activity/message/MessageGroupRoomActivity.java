/*
 * Shows the info screen for either a group chat or a single contact, chosen by the "isRoom" extra,
 * and lets the user clear the chat history, leave or dissolve a group, rename it, or open its
 * member list. onCreate binds the views, then service() loads the group from the local store,
 * turns its JSON member list into UserRoom entries, sets the admin state and button labels, and
 * wires one shared click listener. In group mode a server request for the group follows; its
 * success handler stores the group and runs service() again to redraw. Leaving, dissolving and
 * clearing history each confirm in a dialog and post a request, and dissolveResult deletes local
 * data and finishes.
 */
package com.zallevan.officehelper.activity.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.UpdateGroup;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.DeleteMsg;
import com.zallevan.officehelper.protocol.send.GroupBase;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AllEasyGridView;
import com.zallevan.officehelper.widget.ImageAdapter;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageGroupRoomActivity extends BaseActivityWithPattern {

	ToolBar toolBar;
	private SharedPreferences sharedPreferences;
	private ImageAdapter imageAdapter;
	private JSONObject jsonObject;
	private ArrayList<HashMap<String, Object>> data;
	private RelativeLayout nameLayout, manageLayout, emptyLayout;
	private TextView nameEditText, manageTextView;
	private Button exitBtn;
	private ProgressDialog progressDialog;
	private String userId = "", loginUserId ;
	/**
	 * True for a group chat and false for a single contact; it picks the title, the visible views,
	 * the message type sent by deleteMsg and the local data removed on success.
	 */
	boolean isRoom = false;
	/**
	 * listDrawable is the buffer that setData appends to; listData is the member list that is
	 * counted, passed to the members screen and replaced by the list that screen returns.
	 */
	private List<UserRoom> listData, listDrawable;
	String userIds = "", roomNam = "";
	private GroupDataUpdate groupDataUpdate;
	private ContactDataUpdate contactDataUpdate;
	private String groupId = "";
	private Group group;
	private String roomName = "", adminId = "";
	private boolean isRequest = false;
	/**
	 * Set only when the user confirms clearing the history, so dissolveResult deletes messages
	 * instead of the group.
	 */
	boolean isDelete = false;
	private String kickUserId = "";
	private boolean isAdmin = false;
	private boolean isAdd = false;
	private int positionInt = 0;
	/**
	 * Request codes matched in onActivityResult: 10 for the member list screen and 20 for the name
	 * editor.
	 */
	private static final int REQUEST_CODE_UPDATE_MEMBERS = 10;
	private static final int REQUEST_CODE_EDIT_NAME = 20;

	String userIdString = "", userName = "",members = "";
	private LinearLayout infoLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_group);
		isRoom = getIntent().getBooleanExtra("isRoom", false);
		userId = getIntent().getStringExtra("id");
		loginUserId = mSharedPreferences.getString("userid", "");
		token = mSharedPreferences.getString("currenttoken", "notoken");

		// initToolBar also calls init, so the views exist before service() uses them; service()
		// must run before updateGroupInfo because roomGroup() is what reads groupId from the
		// intent.
		initToolBar();
		service();
		if (isRoom) {
			updateGroupInfo(groupId);
		}
	}

	private void initToolBar() {
		toolBar = new ToolBar(this);
		toolBar.hideRightButton();
		init();
	}

	private void init() {
		nameEditText = (TextView) findViewById(R.id.room_user_name_value);
		manageTextView = (TextView) findViewById(R.id.room_user_manage_value);
		manageLayout = (RelativeLayout) findViewById(R.id.room_user_manage_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.room_user_empty_layout);
		exitBtn = (Button) findViewById(R.id.room_user_exit_button);
		infoLayout = (LinearLayout) findViewById(R.id.room_user_info_layout);
		nameLayout = (RelativeLayout) findViewById(R.id.room_user_name_layout);
		contactDataUpdate = ContactDataUpdate.getInstance();
		groupDataUpdate = new GroupDataUpdate(this);
		listDrawable = new ArrayList<UserRoom>();
		listData = new ArrayList<UserRoom>();
	}
	
	/**
	 * Appends the members suffix string to the count, so 3 shows "3" followed by that suffix; a
	 * count of zero leaves the view's current text.
	 */
	private void showMembers(int number){
		TextView view = (TextView) findViewById(R.id.room_members_value);
		if(number!=0){
			view.setText(number+getString(R.string.message_group_members_count));
		}
	}

	/**
	 * Builds the screen state from local data and can run more than once, since updateGroupResult
	 * calls it again after a refresh.
	 */
	private void service() {
		if (isRoom) {
			isAdd = true;
			toolBar.setToolbarCentreText(getString(R.string.room_user_group_info_title));
			roomGroup();
			// adminId comes from roomGroup just above; if no group is cached, it keeps its earlier
			// value and the admin check below uses that.
			manageTextView.setText(contactDataUpdate.getNameById(adminId));
			if (loginUserId.equals(adminId)) {
				isAdmin = true;
				exitBtn.setText(getString(R.string.room_user_dissolve_group_title));
				findViewById(R.id.room_user_name_action).setVisibility(View.VISIBLE);
			} else {
				exitBtn.setText(getString(R.string.room_user_delete_group_title));
				findViewById(R.id.room_user_name_action).setVisibility(View.GONE);
			}
			// When members is empty, JSON parsing fails, the list stays empty and showMembers
			// writes no count.
			getListData(members);
			// The exit button is shown only when the logged-in user's id appears in the member
			// list.
			boolean isdelete = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (loginUserId.equals(listData.get(i).getUserId())) {
						isdelete = true;
					}
				}
			}
			showMembers(listData.size());
			if (!isdelete) {
				exitBtn.setVisibility(View.GONE);
			} else {
				exitBtn.setVisibility(View.VISIBLE);
			}

		} else {
			// For a single contact the group info block and the exit button are hidden, and the
			// member list holds one entry for that contact.
			hideView();
			userName = contactDataUpdate.getNameById(userId);

			setData(userId, userName, true);
			listData.addAll(listDrawable);

			userIdString = getIntent().getStringExtra("id");
			toolBar.setToolbarCentreText(getString(R.string.room_user_info_title));
		}
		// These are static fields, so the values are shared across grid instances; they are set
		// before initData builds the grid data.
		AllEasyGridView.isRoom = isRoom;
		AllEasyGridView.isAdmin = isAdmin;
		initData();
		setListener();

	}

	/**
	 * Sends a GET for the group with this id; the response goes to updateGroupResult.
	 */
	private void updateGroupInfo(String id) {
		RequestGroup groupCreateUser = new RequestGroup();
		groupCreateUser.setToken(token);
		groupCreateUser.setLang(langString);
		groupCreateUser.setGroupId(id);
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://m.officehub.example") + AppSession.USER_ROOM_GET_GROUPID,
				groupCreateUser, "GET", ProtocolType.GROUPUPDATE, updateGroupResult);
	}

	/**
	 * Reads groupId from the intent and looks up the cached group; if none is found, the name,
	 * admin and member fields keep their earlier values.
	 */
	private void roomGroup() {
		groupId = getIntent().getStringExtra("groupId");
		group = groupDataUpdate.getGroupById(groupId);
		if (group != null) {
			members = group.getMembers();
			roomName = group.getName();
			nameEditText.setText(roomName);
			adminId = group.getAdminId();
		}
	}

	/**
	 * Expects an array of objects that each have "userId" and "userName"; for example
	 * [{"userId":"u1","userName":"Ann"}] gives one UserRoom for u1. A JSONException from bad text
	 * or a missing key stops the loop and keeps the entries parsed so far.
	 */
	private void getListData(String memberString) {
		listDrawable.clear();
		try {
			JSONArray jsonArray = new JSONArray(memberString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				setData(jsonObject.getString("userId"), jsonObject.getString("userName"), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// listData is replaced by the buffer's contents, not appended to, so repeated calls do not
		// duplicate members.
		listData.clear();
		
		listData.addAll(listDrawable);
	}

	/**
	 * Flattens each member into a map keyed icon, text, userId and isUser, keeping the order of
	 * listData.
	 */
	private void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listData.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", listData.get(i).getImageUrl());
			map.put("text", listData.get(i).getUserName());
			map.put("userId", listData.get(i).getUserId());
			map.put("isUser", listData.get(i).isUser());
			data.add(map);
		}
	}

	/**
	 * Creates an entry with its delete flag off and its image URL looked up by id; it goes only
	 * into listDrawable, so callers copy it into listData.
	 */
	private void setData(String id, String name, boolean user) {
		UserRoom userRoom = new UserRoom();
		userRoom.setUserId(id);
		userRoom.setUser(user);
		userRoom.setDelete(false);
		userRoom.setUserName(name);
		String url = contactDataUpdate.getUserImageUrl(id);
		userRoom.setImageUrl(url);
		listDrawable.add(userRoom);
	}

	private void setListener() {
		findViewById(R.id.room_members_layout).setOnClickListener(listener);
		nameLayout.setOnClickListener(listener);
		manageLayout.setOnClickListener(listener);
		emptyLayout.setOnClickListener(listener);
		exitBtn.setOnClickListener(listener);
		// The toolbar back button is reached through a static field and uses the same listener.
		ToolBar.left_btn.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_UPDATE_MEMBERS:
				try {
					// The members screen returns its list under the same key it was given. Exactly
					// two entries finish this screen with RESULT_OK, while any other size updates
					// the count. Any exception here is swallowed and the count stays as it was.
					listData = (List<UserRoom>) data.getSerializableExtra("ext.memeber.list");
					if (listData.size() == 2) {
						setResult(RESULT_OK);
						finish();
					} else {
						showMembers(listData.size());
					}
				} catch (Exception e) {
				}
				break;
			case REQUEST_CODE_EDIT_NAME:
				// The editor returns the saved name under its EXT_NEW_NAME key.
				roomName = data.getStringExtra("ext.new.name");
				nameEditText.setText(roomName);
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				backPage();
				break;
			case R.id.room_user_name_layout:
				// Only the admin can open the name editor; a tap from anyone else does nothing.
				if (isAdmin) {
					startEditRoomName();
				}
				break;
			case R.id.room_user_manage_layout:
				Intent intent = new Intent();
				intent.putExtra("userId", adminId);
				// REORDER_TO_FRONT brings an existing contact detail activity to the front instead
				// of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(MessageGroupRoomActivity.this, ContactDetialActivity.class);
				startActivity(intent);
				break;
			case R.id.room_members_layout:
				Intent listIntent = new Intent(MessageGroupRoomActivity.this, MessageGroupMembersListActivity.class);
				// The list is sent as a Serializable extra and comes back through
				// REQUEST_CODE_UPDATE_MEMBERS.
				listIntent.putExtra("ext.memeber.list", (Serializable)listData);
				listIntent.putExtra("groupId", groupId);
				listIntent.putExtra("groupName", roomName);
				startActivityForResult(listIntent, REQUEST_CODE_UPDATE_MEMBERS);
				break;
			case R.id.room_user_empty_layout:

				dialogMsg();

				break;
			case R.id.room_user_exit_button:
				dialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Takes the current name and id from the cached group, so the group must be loaded before the
	 * editor opens.
	 */
	protected void startEditRoomName() {
		Intent intent = new Intent(this, MessageGroupRoomEditNameActivity.class);
		intent.putExtra(MessageGroupRoomEditNameActivity.EXT_CURRENT_NAME, group.getName());
		intent.putExtra(MessageGroupRoomEditNameActivity.EXT_GROUP_ID, group.getId());
		startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
	}

	private void hideView() {
		infoLayout.setVisibility(View.GONE);
		exitBtn.setVisibility(View.GONE);
	}

	/**
	 * The message depends on admin status. OK sets RESULT_OK before the request, so the result is
	 * already set when dissolveResult finishes the activity.
	 */
	public void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(MessageGroupRoomActivity.this);
		String text = "";
		if (isAdmin) {
			text = getString(R.string.room_user_delete_success_alert);
		} else {
			text = getString(R.string.room_user_exit_success_alert);
		}
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				dissolveGroup();
			}
		});

		builder.setNegativeButton(getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * For a contact the message puts userName between two strings. OK sets isDelete, so
	 * dissolveResult takes the clear-history path.
	 */
	public void dialogMsg() {

		AlertDialog.Builder builder = new AlertDialog.Builder(MessageGroupRoomActivity.this);
		String text = "";
		if (!isRoom) {
			text = getString(R.string.room_user_empty_user_alert) + userName
					+ getString(R.string.room_user_empty_user_end_alert);
		} else {
			text = getString(R.string.room_user_empty_group_alert);
		}
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				isDelete = true;
				deleteMsg();
			}
		});

		builder.setNegativeButton(getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	private void backPage() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateGroupNaame() {
		String newName = nameEditText.getText().toString();
		if (StringUtil.isBlank(newName)) {
			Util.sendToast(R.string.group_title_error);
		} else {
			UpdateGroup groupCreateUser = new UpdateGroup();
			groupCreateUser.setToken(token);
			groupCreateUser.setLang(langString);
			groupCreateUser.setGroupId(groupId);
			groupCreateUser.setGroupName(newName);
			sendRequest(
					mSharedPreferences.getString("serverURL",
							"https://m.officehub.example")
							+ AppSession.USER_ROOM_UPDATE_GROUPNAME,
					groupCreateUser, "POST", ProtocolType.GROUPUPDATENAME, result);
		}

	}

	/**
	 * Admins call the dissolve endpoint and other members call the quit endpoint; both use
	 * dissolveResult, which hides the progress bar on every outcome.
	 */
	private void dissolveGroup() {
		showProgBar(getString(R.string.public_account_loading_title), false);
		GroupBase groupCreateUser = new GroupBase();
		groupCreateUser.setToken(token);
		groupCreateUser.setLang(langString);
		groupCreateUser.setGroupId(groupId);
		String stringUrl;
		if (isAdmin) {
			stringUrl = AppSession.USER_ROOM_DISSOLVE_GROUP;
		} else {
			stringUrl = AppSession.USER_ROOM_QUIT_GROUP;
		}
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://m.officehub.example") + stringUrl,
				groupCreateUser, "POST", ProtocolType.GROUPCREATE, dissolveResult);
	}

	private void deleteMsg() {
		DeleteMsg groupCreateUser = new DeleteMsg();
		groupCreateUser.setToken(token);
		groupCreateUser.setLang(langString);
		String id;
		// Sends type "10" with the contact id, or "61" with the group id in group mode; the unread
		// size is always "0".
		String type = "10";
		if (isRoom) {
			type = "61";
			id = groupId;
		} else {
			id = userIdString;
		}
		groupCreateUser.setMsgType(type);
		groupCreateUser.setTarget(id);
		groupCreateUser.setUnReadSize("0");
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://m.officehub.example")
						+ AppSession.USER_ROOM_DEL_MSG, groupCreateUser,
				"POST", ProtocolType.GROUPCREATE, dissolveResult);
	}

	/**
	 * On success it stores the returned group, keeps it in group and reruns service() so the name,
	 * admin, members and listeners reflect it; failures only delegate to the base class.
	 */
	RequestResult updateGroupResult = new RequestResult() {

		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATE;
		}

		@Override
		public void onSuccess(Object object) {

			super.onSuccess(object);
			GroupResult result =(GroupResult) object;
			Group localGroup = GroupData.getGroup(result.getGroup());
			groupDataUpdate.udateGroup(localGroup);
			group = localGroup;
			service();
		}

		@Override
		public void onFailure(CharSequence text) {
			super.onFailure(text);
		}

		@Override
		public void OnErrorResult(CharSequence text) {
			super.OnErrorResult(text);
		}
	};

	/**
	 * Handles a name-update response: it stores the group, shows a toast, hides the soft keyboard
	 * and copies the displayed text into roomName.
	 */
	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATENAME;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			GroupResult result = (GroupResult) object;
			Group group =GroupData.getGroup(result.getGroup());
			groupDataUpdate.udateGroup(group);
			Util.sendToast(MessageGroupRoomActivity.this, getString(R.string.room_user_success_alert));
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(MessageGroupRoomActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			roomName = nameEditText.getText().toString();
		}

		@Override
		public void onFailure(CharSequence text) {

			super.onFailure(text);
		}

		@Override
		public void OnErrorResult(CharSequence text) {

			super.OnErrorResult(text);
		}
	};

	/**
	 * Handles the quit, dissolve and clear-history requests; isDelete picks between clearing
	 * messages and removing the group's messages and record.
	 */
	RequestResult dissolveResult = new RequestResult() {

		@Override
		public ProtocolType getType() {

			return super.getType();
		}

		@Override
		public void onSuccess(Object object) {

			super.onSuccess(object);
			MessageDataUpdate messageDataUpdate = new MessageDataUpdate(MessageGroupRoomActivity.this);
			// The history is cleared by group id for a group and by the contact's id otherwise.
			if (isDelete) {
				if (isRoom) {
					messageDataUpdate.deleteMsg(groupId);
				} else {
					messageDataUpdate.deleteuserMsg(userId);
				}
				Util.sendToast(MessageGroupRoomActivity.this, getString(R.string.room_user_empty_alert));
			} else {
				messageDataUpdate.deleteMsg(groupId);
				groupDataUpdate.deleteGroup(groupId);

			}
			finish();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence text) {
			// The progress bar is hidden before the base class handles a failure or error.
			hideProgBar();
			super.onFailure(text);
		}

		@Override
		public void OnErrorResult(CharSequence text) {
			hideProgBar();
			super.OnErrorResult(text);
		}
	};
}
