/*
 * Edits a group's name. The field is filled from EXT_CURRENT_NAME with the cursor at the end, and
 * the keyboard opens shortly after start. The toolbar's save button posts the new name with the
 * group id from EXT_GROUP_ID. On success the returned group is saved locally and its name is sent
 * back under EXT_NEW_NAME with RESULT_OK; the back button finishes with no result.
 */
package com.zallevan.officehelper.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.UpdateGroup;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 编辑群组
 */
public class MessageGroupRoomEditNameActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Extra keys shared with the caller: the first two are read from the starting intent, and the
	 * third is put in the result intent.
	 */
	public static final String EXT_CURRENT_NAME = "ext.current.name";
	public static final String EXT_GROUP_ID = "ext.group.id";
	public static final String EXT_NEW_NAME = "ext.new.name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_group_room_edit_name);

		initToolbar();

		final EditText nameEt = (EditText) findViewById(R.id.name_et);
		nameEt.setText(getIntent().getStringExtra(EXT_CURRENT_NAME));
		// Puts the cursor after the last character of the current name.
		nameEt.setSelection(nameEt.getText().length());
		// 自动弹出键盘
		nameEt.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 100 ms after onCreate posts it, not during onCreate itself.
				Util.showKeyboard(nameEt,
						MessageGroupRoomEditNameActivity.this);
			}
		}, 100);
	}

	private void initToolbar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.room_user_name_title));
		toolBar.setToolbarRightText(getString(R.string.save));
		// The save button is a static ToolBar field, made visible here and routed to this
		// activity's onClick.
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
		ToolBar.left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.toolbar_right_button:
			// 保存群名称，关闭页面（保存成功后再关闭）
			updateGroupName();
			break;
		default:
			break;
		}
	}

	private void updateGroupName() {
		EditText nameEt = (EditText) findViewById(R.id.name_et);
		String roomName = nameEt.getText().toString();
		// A blank name shows an error toast and sends no request.
		if (StringUtil.isBlank(roomName)) {
			Util.sendToast(R.string.group_title_error);
		} else {
			UpdateGroup groupCreateUser = new UpdateGroup();
			groupCreateUser.setToken(token);
			groupCreateUser.setLang(langString);
			groupCreateUser.setGroupId(getIntent().getStringExtra(EXT_GROUP_ID));
			groupCreateUser.setGroupName(roomName);
			sendRequest(mSharedPreferences.getString("serverURL",
					"https://m.officehub.example")
					+ AppSession.USER_ROOM_UPDATE_GROUPNAME, groupCreateUser,
					"POST", ProtocolType.GROUPUPDATENAME, result);
		}

	}

	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATENAME;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			GroupResult result = (GroupResult) object;
			// The name sent back is taken from the server's returned group, not from the typed
			// text.
			Group group = GroupData.getGroup(result.getGroup());
			GroupDataUpdate groupDataUpdate = new GroupDataUpdate(MessageGroupRoomEditNameActivity.this);
			groupDataUpdate.udateGroup(group);

			Util.sendToast(getString(R.string.room_user_success_alert));
			Intent intent = new Intent();
			intent.putExtra(MessageGroupRoomEditNameActivity.EXT_NEW_NAME, group.getName());
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onFailure(CharSequence text) {
			// On failure the server's text is shown, and on error a fixed message; either way the
			// screen stays open so the user can try again.
			super.onFailure(text);
			Util.sendToast(text);
		}

		@Override
		public void OnErrorResult(CharSequence text) {
			super.OnErrorResult(text);
			Util.sendToast(R.string.edit_group_name_failed);
		}
	};

}
