/*
 * Compose screen for a work-circle post. The toolbar's left button closes the screen, and its
 * right text button sends the text when it is not blank after trimming. Sending shows a
 * non-cancellable spinner and calls WorkMomenRequest.sendMsg; the result listener dismisses the
 * spinner in each of its three callbacks and, on success, returns RESULT_OK and closes.
 */
package com.zallevan.officehelper.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class WorkMomentMessageActivity extends BaseActivityWithPattern {
	private ProgressDialog progressDialog;
	private String userId = "";
	private boolean isImage=false;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_message);
		initToolBar();
		setListener();
		userId = getIntent().getStringExtra("userId");
		isImage = getIntent().getBooleanExtra("isImage", false);
		init();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.work_moment_message_edittext);
	}

	/**
	 * 初始化工具栏
	 */
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarCentreText(getString(R.string.work_moment_message_text_title));
		toolBar.setToolbarRightText(getString(R.string.message_send_message_1));
	}

	/**
	 * 添加按钮监听
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);
	}

	/**
	 * 这是按钮的监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both toolbar buttons share this listener and are told apart by view id; any other id
			// is ignored.
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:
				// The blank check uses the trimmed text, but the untrimmed text is what gets sent.
				if (StringUtil.isNotBlank(editText.getText().toString().trim())) {
					sendMessage(editText.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送消息
	 * 
	 * @param msgText
	 */
	private void sendMessage(String msgText) {
		Util.print("********************:  " + msgText);
		// 请求发送
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setMessage(getString(R.string.message_send_alert));
		// Not cancellable, so the user stays on this screen until one of the result callbacks
		// dismisses the spinner.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Sent with type 0 and empty address, latitude, longitude and file; the token falls back
		// to "notoken" when none is stored.
		WorkMomenRequest.sendMsg(this, msgText, 0, "", "", "",
				mSharedPreferences.getString("currenttoken",
						"notoken"), langString, "", result);

	}

	/**
	 * 发送状态的监听
	 */
	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			// Matches the protocol type that sendMsg passes with the request.
			return ProtocolType.WORKMOMENTSEND;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			progressDialog.dismiss();
			setResult(RESULT_OK);
			finish();
		}

		// Failures reported by the server show the server's own message; connection errors below
		// show a fixed string.
		@Override
		public void onFailure(CharSequence error) {
			Util.sendToast(error);
			progressDialog.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.connect_server_error);
			progressDialog.dismiss();
		}
	};
}
