/*
 * Shows one registration-audit message and lets the user accept or reject it with an optional
 * suggestion. On opening, isHadAuth looks up the stored ext JSON for the message and parses it
 * into extDto. If that ext already has a non-blank state, the accept and reject buttons and the
 * text field are hidden. Otherwise the buttons post the decision to the server. Only a successful
 * reply writes state "1" or "0" back into the stored ext, through the extDto kept from isHadAuth,
 * and closes the screen.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.protocol.send.SendAudit;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.JsonUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class RegistAuthMessageActivity extends BaseActivityWithPattern implements View.OnClickListener {
	private Message message;
	/**
	 * Set only as a side effect of isHadAuth and only when the stored ext parses; setSendFinish
	 * relies on it to rewrite the ext.
	 */
	private AuthMsgExtDto extDto;
	private static final String EXT_MESSAGE = "ext.message";
	public static final String AUTH_STATE_AUTH_REJECT = "0";
	public static final String AUTH_STATE_AUTH_ACCEPT = "1";

	public static void start(Activity atv, Message message) {
		atv.startActivity(new Intent(atv, RegistAuthMessageActivity.class).putExtra(EXT_MESSAGE, message));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_auth_message);
		initToolbar();

		// With no message extra, the buttons never get click listeners, so sendAudit cannot run
		// against a null message.
		message = (Message) getIntent().getSerializableExtra(EXT_MESSAGE);
		if (message != null) {
			initViews(message);
		}
	}

	private void initViews(Message m) {
		// Called once from here, isHadAuth also fills extDto for the later write-back.
		if (isHadAuth(m)) {
			findViewById(R.id.auth_no).setVisibility(View.GONE);
			findViewById(R.id.auth_yes).setVisibility(View.GONE);
			findViewById(R.id.auth_content_et).setVisibility(View.GONE);
		} else {
			findViewById(R.id.auth_no).setOnClickListener(this);
			findViewById(R.id.auth_yes).setOnClickListener(this);
		}
		((TextView) findViewById(R.id.auth_title)).setText(m.getContent());
	}

	private boolean isHadAuth(Message message) {
		String ext = MessageDataUpdate.getInstance().getExtById(message.getId());
		if (StringUtil.isBlank(ext)) {
			return false;
		} else {
			Util.print("审核消息的ext为：" + ext);
			extDto = JsonUtil.jsonToObjectT(AuthMsgExtDto.class, ext);
			if(extDto == null){
				return false;
			}else{
				// Any non-blank state, accept or reject, counts as already audited.
				return StringUtil.isNotBlank(extDto.getState());
			}
		}
	}

	private void initToolbar() {
		ToolBar toolBar = new ToolBar(this);
		// The back button is routed to onClick, which finishes the activity.
		ToolBar.left_btn.setOnClickListener(this);
		toolBar.setToolbarCentreText(getString(R.string.regist_message_title));
	}

	/**
	 * Mirrors the stored ext JSON, which is parsed by JsonUtil into this type and serialized back
	 * after a decision.
	 */
	public static class AuthMsgExtDto {

		private String state;
		private String suggestion;
		private String title;
		private String content;
		private String id;

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title
		 *            the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
		}

		/**
		 * @param content
		 *            the content to set
		 */
		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * @return the state
		 */
		public String getState() {
			return state;
		}

		/**
		 * @param state
		 *            the state to set
		 */
		public void setState(String state) {
			this.state = state;
		}

		/**
		 * @return the suggestion
		 */
		public String getSuggestion() {
			return suggestion;
		}

		/**
		 * @param suggestion
		 *            the suggestion to set
		 */
		public void setSuggestion(String suggestion) {
			this.suggestion = suggestion;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.auth_no:
			sendAudit(false);
			break;
		case R.id.auth_yes:
			sendAudit(true);
			break;
		default:
			break;
		}
	}

	private void sendAudit(final boolean state) {
		SendAudit sendAudit = new SendAudit();
		// The server receives 1 for accept and 0 for reject, matching the AUTH_STATE strings later
		// stored locally.
		sendAudit.setState(state ? 1 : 0);
		sendAudit.setMsgId(message.getId());
		EditText etv = (EditText) findViewById(R.id.auth_content_et);
		String des = etv.getText().toString();
		sendAudit.setSuggestion(des);

		// Only onSuccess updates local state and closes the screen; the error and failure paths
		// just toast, so the user stays here and can retry.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/contacts/commitAudit", sendAudit, "POST", ProtocolType.BASE,
				new RequestResult() {

					@Override
					public void OnErrorResult(CharSequence result) {
						Util.sendToast(R.string.regist_message_send_failed);

					}

					@Override
					public void onSuccess(Object object) {
						Util.sendToast(R.string.regist_message_send_successful);
						setSendFinish(state);
						RegistAuthMessageActivity.this.finish();
					}

					@Override
					public void onFailure(CharSequence failure) {
						Util.sendToast(failure);

					}
				});
	}

	private void setSendFinish(boolean state) {
		// When the ext was blank or unparsable, extDto is null and nothing is stored, so reopening
		// the message shows the buttons again.
		if (message != null && extDto != null) {
			extDto.setState(state ? AUTH_STATE_AUTH_ACCEPT : AUTH_STATE_AUTH_REJECT);
			String ext = JsonUtil.objectToJson(extDto);
			Util.print("更新后审核消息的ext为：" + ext);
			MessageDataUpdate.getInstance().updateExtByMsgId(message.getId(), ext);
		}
	}
}
