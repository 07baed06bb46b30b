/*
 * Shows the members of one chat group in a list and lets the user open a member's contact details,
 * remove a member with a long press, or add members picked in the contact selector. The group id,
 * name and starting member list come from the launching intent. That member list is the state
 * everything shares: the adapter shows it, the click handlers index it by position, and adding
 * checks it to skip contacts who are already members. Adding and removing both send a POST through
 * sendRequest and answer to one callback, which rebuilds the list from the group the server
 * returns and sets an OK result carrying the new list.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.adapter.GroupMemberListAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.GroupUser;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageGroupMembersListActivity extends BaseActivityWithPattern {

	/**
	 * Ties the startActivityForResult call in addUser to its branch in onActivityResult.
	 */
	private static final int ADD_APPLY_REQUEST_CODE = 2;
	/**
	 * One key serves both ways: it reads the starting list from the launching intent and returns
	 * the updated list in setResultOk.
	 */
	public static final String EXT_MEMEBER_LIST = "ext.memeber.list";
	/**
	 * Rows are looked up by list position in the click handlers, so this list must stay in the
	 * same order as the rows on screen.
	 */
	private List<UserRoom> listData;
	private String groupName;
	private String groupId;
	private ContactDataUpdate contactDataUpdate;
	private ListView memberListView;
	private GroupMemberListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_group_members_list);
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		// The caller must supply this list; later code reads it by position and clears and refills
		// it in place.
		listData = (List<UserRoom>) getIntent().getSerializableExtra(EXT_MEMEBER_LIST);
		this.contactDataUpdate = ContactDataUpdate.getInstance();
		initToolBar();
		initList();
	}

	private void initList() {
		memberListView = (ListView) findViewById(R.id.member_list_view);
		mAdapter = new GroupMemberListAdapter(MessageGroupMembersListActivity.this, listData);
		memberListView.setAdapter(mAdapter);
		memberListView.setOnItemLongClickListener(onItemLongClickListener);
		memberListView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is used straight as the index into listData.
			ContactDetialActivity.start(MessageGroupMembersListActivity.this, listData.get(position).getUserId());
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The dialog's only item is the localized remove prefix followed by this member's
			// name.
			final String removeStr = getString(R.string.message_group_remove_member)
					+ listData.get(position).getUserName();

			new AlertDialog.Builder(MessageGroupMembersListActivity.this)
					.setItems(new String[] { removeStr }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog holds a single item, so index 0 is the only choice that
							// removes.
							switch (which) {
								case 0:
									delImage(position);
									break;
								default:
									break;
							}

						}
					}).show();
			// Returning true consumes the long press, so the short-click handler does not also
			// open the contact details.
			return true;
		}

	};

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(groupName);
		toolBar.showRightTextButton();
		toolBar.setToolbarRightText(getString(R.string.message_group_add_member));
		// The toolbar buttons are reached through static fields of ToolBar once the instance is
		// built.
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addUser();
			}
		});
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The picked contacts come back in onActivityResult under ADD_APPLY_REQUEST_CODE.
	 */
	public void addUser() {
		Intent intent = new Intent();
		intent.putExtra("attend", true);
		intent.putExtra("titleType", false);
		intent.putExtra("isRoom", false);
		intent.setClass(MessageGroupMembersListActivity.this, ContactSelectTabActivity.class);
		intent.setAction("selectContactsList");
		startActivityForResult(intent, ADD_APPLY_REQUEST_CODE);
	}

	/**
	 * Turns the row position into a user id before the request, because the list may change once
	 * the server answers.
	 */
	public void delImage(int position) {
		String kickUserId = listData.get(position).getUserId();
		deletGroupUser(kickUserId);
	}

	private void deletGroupUser(String kickUserId) {
		GroupUser groupUser = new GroupUser();
		groupUser.setToken(this.token);
		groupUser.setLang(this.langString);
		groupUser.setGroupId(this.groupId);
		groupUser.setUserId(kickUserId);
		// The base URL comes from preferences, with a default when none is stored, and the kick
		// path is appended. The reply goes to the same callback that adding uses.
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://server.example")
						+ AppSession.USER_ROOM_KICK_GROUP, groupUser, "POST", ProtocolType.GROUPCREATE,
				createGrouopResult);
	}

	/**
	 * Shared by adding and removing: either way the server returns the whole group and the list is
	 * rebuilt from it.
	 */
	RequestResult createGrouopResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPCREATE;
		}

		public void onSuccess(Object object) {
			super.onSuccess(object);
			GroupResult groupResult = (GroupResult) object;
			// The group's members arrive as a JSON string, which updateList parses.
			Group groupBase = GroupData.getGroup(groupResult.getGroup());
			updateList(groupBase.getMembers());
			// The OK result is set only after a successful change, so the caller gets the new list
			// only when something changed.
			setResultOk();
		}

		// On failure the message is shown and the list is left as it was.
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(MessageGroupMembersListActivity.this, failure.toString());
		}

		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(MessageGroupMembersListActivity.this, error.toString());
		}

	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_APPLY_REQUEST_CODE:
				Bundle bundle = data.getExtras();
				boolean type = bundle.getBoolean("type");
				// When the type flag is true, only a toast is shown and no request is sent.
				if (type) {
					Util.sendToast(this, "暂时不支持创建包含非系统人员的群，请重新选择");
				} else {
					List<Contacts> selectContactList = (List<Contacts>) bundle.getSerializable("selectContactsList");
					List<Contacts> hasAddUsers = new ArrayList<>();
					// Filters out contacts who are already members. Example: members A and B,
					// picks A and C, so hasAddUsers is [A] and after removeAll only [C] is sent.
					for (int i = 0; i < selectContactList.size(); i++) {
						String userIdTemp = selectContactList.get(i).getId();
						if (isUserName(userIdTemp)) {
							hasAddUsers.add(selectContactList.get(i));
						}
					}
					selectContactList.removeAll(hasAddUsers);
					String userIds = MessageGroupActivity.getUserIds(selectContactList);
					Util.print(selectContactList.toString());
					String dialogAlert = getString(R.string.alert_ok_button_caption);
					// If every pick was already a member, userIds is blank and a dialog appears
					// instead of a request.
					if (StringUtil.isNotBlank(userIds)) {
						addGroupUser(userIds);
					} else {
						new AlertDialog.Builder(this).setTitle(getString(R.string.message_person_min))
								.setNegativeButton(dialogAlert, null).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private boolean isUserName(String userId) {
		boolean flag = false;
		// A linear scan that stops at the first member whose id matches.
		for (int j = 0; j < listData.size(); j++) {
			if (userId.equals(listData.get(j).getUserId())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public void addGroupUser(String userIds) {
		GroupUser groupUser = new GroupUser();
		groupUser.setToken(this.token);
		groupUser.setLang(this.langString);
		groupUser.setGroupId(groupId);
		// This one field carries the ids of all new members, joined by
		// MessageGroupActivity.getUserIds.
		groupUser.setUserId(userIds);
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://server.example")
						+ AppSession.USER_ROOM_ADD_USER, groupUser, "POST", ProtocolType.GROUPCREATE,
				createGrouopResult);
	}

	private void updateList(String members) {
		// The list is cleared first so it mirrors the server's answer. If parsing throws partway,
		// the entries read before the error stay in the list.
		listData.clear();
		try {
			JSONArray jsonArray = new JSONArray(members);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				UserRoom userRoom = setData(object.getString("userId"), object.getString("userName"), true);
				listData.add(userRoom);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is told to refresh even after a parse error, so it shows whatever was
		// parsed.
		mAdapter.notifyDataSetChanged();
	}

	protected void setResultOk() {
		Intent data = new Intent();
		// Hands back the same list object the adapter shows.
		data.putExtra(EXT_MEMEBER_LIST, (Serializable) listData);
		setResult(Activity.RESULT_OK, data);
	}

	private UserRoom setData(String userID, String name, boolean isUser) {
		UserRoom room = new UserRoom();
		room.setUserId(userID);
		room.setUser(isUser);
		// Rebuilt entries are never marked deleted, and each image URL is looked up from the
		// contact data by user id.
		room.setDelete(false);
		room.setUserName(name);
		final String imageUrl = contactDataUpdate.getUserImageUrl(userID);
		room.setImageUrl(imageUrl);
		return room;
	}

}
