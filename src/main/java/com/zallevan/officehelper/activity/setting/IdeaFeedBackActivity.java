/*
 * Collects a feedback message and category from the user and posts them, with device details, to
 * the configured server. onCreate must run initData before the views and toolbar are wired,
 * because the type picker and the submit handler read the arrays it fills. Picking a type only
 * stores a numeric id in typeId. The toolbar's right button then builds a FeedBackSend, shows a
 * blocking spinner and sends the request. resultSend dismisses the spinner and either clears the
 * form or reports the failure.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.FeedBackSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 建议反馈界面
 */
public class IdeaFeedBackActivity extends BaseActivityWithPattern {

	private RelativeLayout select_feedback_type;
	private TextView user_detial_type_value_tv;
	private ToolBar toolBar;
	protected String[] selectTypeArry = null;
	private EditText user_detial_feedback_message_tv;
	/**
	 * Starts as "2", the same id setTextToView stores for the second entry of feedback_type_array,
	 * so submitting without opening the picker sends that category.
	 */
	private String typeId = "2";
	private ProgressDialog progressDialog;
	private String[] clientInfoData;//客户端信息数组
	private String[] feedback_type_array;//反馈类型数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_feedback);
		initData();
		initViews();
		initToolbar();
	}

	private void initData() {
		// The regex escape is needed because a bare | is alternation and would split between every
		// character. A client string "a|b|c|d|e" yields five fields, of which atempSaveFeedBack
		// reads indexes 0, 1, 2 and 4.
		clientInfoData = PlatformUtil.getClientInfo().split("\\|");
		feedback_type_array = getResources().getStringArray(R.array.feedback_type_array);
	}

	/** 初始化toolBar控件 */
	private void initToolbar() {
		toolBar = new ToolBar(IdeaFeedBackActivity.this);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		toolBar.setToolbarCentreText(getString(R.string.service_type_Feed));

		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				atempSaveFeedBack();
			}
		});
	}

	/**
	 * 保存反馈信息到服务器
	 */
	protected void atempSaveFeedBack() {
		// A message of only whitespace counts as blank, so nothing is sent and only a toast is
		// shown.
		if(StringUtil.isBlank(user_detial_feedback_message_tv.getText().toString())){
			Util.sendToast(R.string.content_can_not_be_null);
		}else{
			FeedBackSend feedBackSend = new FeedBackSend();
			feedBackSend.setTypeId(typeId);
			feedBackSend.setContent(user_detial_feedback_message_tv.getText().toString());
			feedBackSend.setTerminalCompany(clientInfoData[1]);
			feedBackSend.setTerminalProduct(clientInfoData[2]);
			feedBackSend.setTerminalSystem(clientInfoData[0]);
			feedBackSend.setTerminalVersion(clientInfoData[4]);
			progressDialog = new ProgressDialog(IdeaFeedBackActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.save_progress));
			// Not cancelable, so the spinner blocks further taps until one of the resultSend
			// callbacks dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The base URL comes from the "serverURL" preference and falls back to the built-in
			// host when that is unset; the reply is routed to resultSend.
			sendRequest(
					mSharedPreferences.getString("serverURL", "https://server.example")
							+ "/helper/feedback/saveFeedback", feedBackSend,
					"POST", ProtocolType.BAIDUYUN, resultSend);
		}

	}

	private void initViews() {
		user_detial_feedback_message_tv = (EditText) findViewById(R.id.user_detial_feedback_message_tv);
		user_detial_type_value_tv = (TextView) findViewById(R.id.user_detial_type_value_tv);
		select_feedback_type = (RelativeLayout) findViewById(R.id.select_feedback_type);
		select_feedback_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectFeedBackType();
			}
		});
		TextView phoneTv = (TextView) findViewById(R.id.phone_tv);
		final String number = getString(R.string.impersonality_number_feedback);
		// Underlined with HTML so the number reads as something the user can tap.
		phoneTv.setText(Html.fromHtml("<u>" + number + "</u>"));
		phoneTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces are stripped so the dialler receives an unbroken number string.
				PhoneUtil.openCallActivity(IdeaFeedBackActivity.this, number.replace(" ", ""));
			}
		});
	}

	/**
	 * 选择反馈类型
	 */
	protected void selectFeedBackType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.service_type_Feed)).setItems(feedback_type_array, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each row maps to id which + 1, so tapping the first entry stores "1" and the
				// fourth stores "4".
				switch (which) {
				case 0:
					setTextToView(feedback_type_array[0], 1);
					break;
				case 1:
					setTextToView(feedback_type_array[1], 2);
					break;
				case 2:
					setTextToView(feedback_type_array[2], 3);
					break;
				case 3:
					setTextToView(feedback_type_array[3], 4);

				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * 把内容显示出来，并把id进行保存，在提交时发送到服务器
	 */
	protected void setTextToView(String whichText, int index) {
		// Kept as a string because it is passed unchanged to FeedBackSend.setTypeId when the form
		// is submitted.
		typeId = String.valueOf(index);
		user_detial_type_value_tv.setText(whichText);
	}
	
	/**
	 * 提交新建反馈的回调
	 */
	  RequestResult resultSend = new RequestResult() {
		    @Override
		    public ProtocolType getType() {
		      return ProtocolType.BAIDUYUN;
		    }

		    @Override
		    public void onSuccess(Object results) {
		      super.onSuccess(results);
		      progressDialog.dismiss();
		      // After a successful save the form resets to the second category and an empty
		      // message, which matches the initial value of typeId.
		      setTextToView(feedback_type_array[1], 2);
		      user_detial_feedback_message_tv.setText("");
		      Util.alertInfo(IdeaFeedBackActivity.this, getString(R.string.feedback_alert_string));//显示完成反馈信息
		    }
		    @Override
		    public void onFailure(CharSequence error) {
		      super.onFailure(error);
		      progressDialog.dismiss();
		      Util.sendToast(IdeaFeedBackActivity.this, getString(R.string.save_new_feedback_failed));
		    }
		    @Override
		    public void OnErrorResult(CharSequence errorMsg) {
		      super.OnErrorResult(errorMsg);
		      // A server-side error result is handled the same way as a transport failure: the
		      // spinner closes and the same toast is shown.
		      progressDialog.dismiss();
		      Util.sendToast(IdeaFeedBackActivity.this, getString(R.string.save_new_feedback_failed));
		    }
		  };

	
}
