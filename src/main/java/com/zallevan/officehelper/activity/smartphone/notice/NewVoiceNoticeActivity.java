/*
 * Builds the screen for composing a voice notice, sent either as typed text to be read aloud (TTS)
 * or as a recorded audio file. A radio group switches which input is shown. Receivers are gathered
 * through inherited helpers: picked contacts, their number types, and typed numbers. A send first
 * checks the name, receivers and content, then posts one of two request types through
 * HttpProtocolService with a progress dialog. On success the whole screen is rebuilt by calling
 * onCreate again, so every field returns to its defaults.
 */
package com.zallevan.officehelper.activity.smartphone.notice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.NewBaseActivity;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHelper;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.send.SendTtsNotice;
import com.zallevan.officehelper.protocol.send.SendVoiceNotice;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.VoiceRecordView;

import java.io.File;

public class NewVoiceNoticeActivity extends NewBaseActivity implements
		View.OnClickListener {
	public static final String EXT_CONTENT = "content";
	public static final String EXT_INT_CALL_START_TYPE = "callStartType";
	public static final String EXT_VOICE_NAME = "voiceName";
	public static final String EXT_VOICE_URL = "voiceUrl";
	private EditText nameEditText;
	private EditText contentEditText;
	private String voiceName;
	private String voiceUrl;
	private ProgressDialog progressDialog;
	private VoiceRecordView voiceRecordView;
	/**
	 * Switches the visible input whenever the TTS or file radio button becomes checked; other ids
	 * are ignored.
	 */
	private RadioGroup.OnCheckedChangeListener voiceTypeChange = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tts_rb:
				enableTextContent();
				break;
			case R.id.file_rb:
				enableVoiceContent();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the inherited mListView are set before super.onCreate runs, so the base
		// class already has these views when it starts.
		setContentView(R.layout.activity_new_voice_notice);
		mListView = (ListView) findViewById(R.id.called_lv);
		initToolBar();
		initViews();
		super.onCreate(savedInstanceState);
		// Extras are read after the views exist, so a caller can prefill the TTS text and pass a
		// stored voice by name and URL; missing extras leave nulls.
		String content = getIntent().getStringExtra(EXT_CONTENT);
		voiceName = getIntent().getStringExtra(EXT_VOICE_NAME);
		voiceUrl = getIntent().getStringExtra(EXT_VOICE_URL);
		enableTextContent();
		contentEditText.setText(content);
		RadioGroup typeGroup = (RadioGroup) findViewById(R.id.type_rg);
		// TTS is the default mode; check only fires the listener if the selection actually
		// changes, which is why enableTextContent is also called directly above.
		typeGroup.check(R.id.tts_rb);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.new_voice_notice_title));
		ToolBar.left_btn.setOnClickListener(this);
		toolBar.showRightButton();
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(
				R.drawable.ico_history));
		ToolBar.right_btn.setOnClickListener(this);
	}

	private void initViews() {
		nameEditText = (EditText) findViewById(R.id.name_value_et);
		// Each rebuild of the screen after a successful send resets the name to this default.
		nameEditText.setText(SmartPhoneHelper.getDefaultNoticeName());
		contentEditText = (EditText) findViewById(R.id.content_value_et);
		// TTS获得焦点
		contentEditText.requestFocus();
		initRecordView();
		RadioGroup typeGroup = (RadioGroup) findViewById(R.id.type_rg);
		typeGroup.setOnCheckedChangeListener(voiceTypeChange);
		findViewById(R.id.send_bt).setOnClickListener(this);
		findViewById(R.id.play_bt).setOnClickListener(this);
		findViewById(R.id.receiver_action).setOnClickListener(this);
		findViewById(R.id.input_num_tv).setOnClickListener(this);
		AutoCompleteTextView inpNumEdit = (AutoCompleteTextView) findViewById(R.id.input_num_et);
		// Shows the add-number button only while the field holds text, so an empty number cannot
		// be added from it.
		inpNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null == s || "".equals(s.toString())) {
					findViewById(R.id.input_num_tv)
							.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.input_num_tv).setVisibility(
							View.VISIBLE);
				}
			}
		});
		findViewById(R.id.send_notice_bt).setOnClickListener(this);
		initInputNumberAutoComplate(inpNumEdit);
	}

	private void initRecordView() {
		voiceRecordView = (VoiceRecordView) findViewById(R.id.voice_record_view);
		// The recorder is prepared once per view creation; onPause stops any playback from it.
		voiceRecordView.prepare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_right_btn:
			startActivity(new Intent(this, VoiceNoticeHistoryActivity.class));
			break;
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.receiver_action:
			openContacts();
			break;
		case R.id.send_notice_bt:
			atempSendNotice();
			break;
		// Adds the typed number through the inherited list logic, then clears the field, and the
		// text watcher then hides this button again.
		case R.id.input_num_tv:

			EditText numEditText = (EditText) findViewById(R.id.input_num_et);
			String newNumber = numEditText.getText().toString();
			addNewNumber(newNumber);
			numEditText.setText("");
			break;
		default:
			break;
		}
	}

	private void enableTextContent() {
		findViewById(R.id.voice_record_view).setVisibility(View.INVISIBLE);
		findViewById(R.id.content_value_et).setVisibility(View.VISIBLE);
		contentEditText.requestFocus();
		// Puts the cursor after any prefilled text, so typing continues at its end.
		contentEditText.setSelection(contentEditText.length());
		Util.showKeyboard(contentEditText, this);
	}

	private void enableVoiceContent() {
		findViewById(R.id.voice_record_view).setVisibility(View.VISIBLE);
		findViewById(R.id.content_value_et).setVisibility(View.INVISIBLE);
		// A null view is passed because the focused field differs in this mode.
		Util.hideKeyboard(null, this);
	}

	private boolean isCurrentSelectTts() {
		RadioButton ttsRb = (RadioButton) findViewById(R.id.tts_rb);
		return ttsRb.isChecked() ? true : false;
	}

	/**
	 * In file mode, the name and receiver checks run before the recording is examined. At least
	 * one of the picked receivers or typed numbers must be non-blank.
	 */
	private void atempSendNotice() {
		if (isCurrentSelectTts()) {
			atempSendTtsNotice();
		} else {
			String callName = nameEditText.getText().toString();
			String receiver = getCalleds();
			String numTypes = getCalledTypes();
			String unknowNumbers = getUnknowNumbers();
			if (StringUtil.isBlank(callName)) {
				Util.sendToast(R.string.call_name_null_error);
			} else if (StringUtil.isBlank(receiver)
					&& StringUtil.isBlank(unknowNumbers)) {
				Util.sendToast(R.string.receiver_null_error);
			} else {
				// If nothing has been recorded but a voice name came in the Intent, the notice
				// falls back to the TTS request, which carries that voice name and URL. For
				// example, opened with EXT_VOICE_NAME set and no recording made, a TTS notice
				// naming that voice is sent. Only when both are missing is the empty-content toast
				// shown.
				File file = voiceRecordView.getRecordFile();
				if (null == file || !file.exists()) {
					if (StringUtil.isBlank(voiceName)) {
						Util.sendToast(R.string.content_null_error);
					} else {
						atempSendTtsNotice();
					}
				} else {
					SendVoiceNotice sendVoiceNotice = new SendVoiceNotice();
					sendVoiceNotice.setCalled(receiver);
					sendVoiceNotice.setNumTypes(numTypes);
					sendVoiceNotice.setCallName(callName);
					sendVoiceNotice.setFileUpload(file);
					sendVoiceNotice.setNumCalled(unknowNumbers);
					sendVoiceNotice.setCallType(1);
					sendNotice(sendVoiceNotice);
				}
			}
		}
	}

	/**
	 * Validates in order: name, then receivers, then content; the first failure shows its toast
	 * and stops. Content passes if either the typed text or the Intent's voice name is non-blank.
	 */
	private void atempSendTtsNotice() {
		String callName = nameEditText.getText().toString();
		String receiver = getCalleds();
		String numTypes = getCalledTypes();
		String content = contentEditText.getText().toString();
		String unknowNumbers = getUnknowNumbers();
		if (StringUtil.isBlank(callName)) {
			Util.sendToast(R.string.call_name_null_error);
		} else if (StringUtil.isBlank(receiver)
				&& StringUtil.isBlank(unknowNumbers)) {
			Util.sendToast(R.string.receiver_null_error);
		} else if (StringUtil.isBlank(content)
				&& StringUtil.isBlank(voiceName)) {
			Util.sendToast(R.string.content_null_error);
		} else {
			SendTtsNotice sendTtsNotice = new SendTtsNotice();
			sendTtsNotice.setCalled(receiver);
			sendTtsNotice.setNumTypes(numTypes);
			sendTtsNotice.setCallName(callName);
			sendTtsNotice.setContent(content);
			sendTtsNotice.setVoiceName(voiceName);
			sendTtsNotice.setVoiceUrl(voiceUrl);
			sendTtsNotice.setNumCalled(unknowNumbers);
			sendTtsNotice.setCallType(1);
			sendTtsNotice(sendTtsNotice);
		}
	}

	/**
	 * The cast in onSuccess expects the service to deliver a CaasHistroyRecordResult for
	 * ProtocolType.CAASHISTORY. Every callback path dismisses the dialog that is shown right after
	 * the request is queued.
	 */
	private void sendTtsNotice(SendTtsNotice sendTtsNotice) {
		RequestResult requestResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				CaasHistroyRecordResult resultEntity = (CaasHistroyRecordResult) result;
				CaasHistoryRecord historyRecord = resultEntity.getData()
						.getResObj();
				startPanelActivity(historyRecord);
				hideProgress();
				Util.sendToast(R.string.send_voice_notice_success);
			}

			@Override
			public void onFailure(CharSequence condition) {
				Util.sendToast(condition);
				hideProgress();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				// A server error gives a generic start-call toast, while onFailure shows the
				// message it is given.
				Util.sendToast(R.string.start_call_error);
				hideProgress();
			}
		};
		HttpProtocolService
				.sendProtocol(ServerConfigCache.getCaasServerUrl()
						+ "/caashelper/caasAbility/sendTtsNotice",
						sendTtsNotice, "POST", ProtocolType.CAASHISTORY,
						requestResult);
		showProgress();
	}

	/**
	 * Same flow as the TTS send, but it uses the sendNotice endpoint and the postWavFile method,
	 * so the recorded file set on the request is uploaded.
	 */
	private void sendNotice(SendVoiceNotice sendVoiceNotice) {
		RequestResult requestResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				CaasHistroyRecordResult resultEntity = (CaasHistroyRecordResult) result;
				CaasHistoryRecord historyRecord = resultEntity.getData()
						.getResObj();
				startPanelActivity(historyRecord);
				hideProgress();
				Util.sendToast(R.string.send_voice_notice_success);
			}

			@Override
			public void onFailure(CharSequence condition) {
				Util.sendToast(condition);
				hideProgress();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				Util.sendToast(R.string.send_voice_notice_failed);
				hideProgress();
			}
		};
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl()
				+ "/caashelper/caasAbility/sendNotice", sendVoiceNotice,
				"postWavFile", ProtocolType.CAASHISTORY, requestResult);
		showProgress();
	}

	/**
	 * The returned record is not used. Re-running onCreate rebuilds the layout and clears the
	 * input, ready for a new notice.
	 */
	protected void startPanelActivity(CaasHistoryRecord historyRecord) {
		onCreate(null);// 重新初始化界面
	}

	/**
	 * Reuses one dialog for the activity's lifetime and only creates it on first use.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(R.string.send_notice_progress);
		progressDialog.show();
	}

	private void hideProgress() {
		// Checking isShowing lets callbacks call this even when the dialog was never shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected String getNotAddNum() {
		return ((EditText) findViewById(R.id.input_num_et)).getText()
				.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
		voiceRecordView.stopPlayVoice();
	}
}
