/*
 * A dial-pad screen where the called number is built up by inputAdd and shortened by
 * inputBackspace, and cleared by a long press on backspace or after a successful
 * REQUEST_CODE_SMART_PHONE_START result. atempStartCall reads the Contacts stored as the caller
 * view's tag and the typed number, and passes a StartMultiCall to the base class's startCall. The
 * backspace touch listener, its timer task and onDestroy share clearTimer, which is non-null only
 * while a press may still become a long press. Other buttons open the new-call, voice-notice and
 * history screens.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.send.StartMultiCall;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Timer;
import java.util.TimerTask;

public class SmartPhoneActivity extends NewCallBaseActivity implements View.OnClickListener {
	private EditText numberView;
	public static final int REQUEST_CODE_SMART_PHONE_START = 100;
	/**
	 * Delay in milliseconds passed to Timer.schedule. A press held longer than this clears the
	 * whole number.
	 */
	private static final int BACK_SPACE_LONG_TIME = 500;
	public static final int DEF_NUM_TYPE = 1;
	/**
	 * Created while the activity is constructed on the main thread, so posts through it run there.
	 * The Timer task runs on the timer's own thread and cannot touch views directly.
	 */
	private Handler handler = new Handler();
	private TextWatcher numberWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Backspace is hidden while the field is blank and shown as soon as it has text.
			if (StringUtil.isBlank(s.toString())) {
				findViewById(R.id.backspace_iv).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.backspace_iv).setVisibility(View.VISIBLE);
			}
		}
	};
	private Timer clearTimer;
	// A long press on backspace clears the whole number; a short tap deletes one character
	private View.OnTouchListener backspaceTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (clearTimer == null) {
					clearTimer = new Timer();
				}
				
				// If the finger is still down after 500 ms, the task posts the clear to the UI
				// thread. It then nulls and cancels clearTimer, so the later ACTION_UP finds no
				// timer and does not call performClick.
				clearTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								updateNumber("");
							}
						});
						Timer timer = clearTimer;
						clearTimer = null;
						if (timer != null) {
							timer.cancel();
						}
					}
				}, BACK_SPACE_LONG_TIME);
				break;
			case MotionEvent.ACTION_UP:
				// A timer still pending means the press was shorter than 500 ms. The clear is
				// cancelled and performClick sends it to onClick as a one-character delete, and
				// returning true consumes the up event.
				if (clearTimer != null) {
					clearTimer.cancel();
					clearTimer = null;
					v.performClick();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture drops the pending clear without deleting anything.
				if (clearTimer != null) {
					clearTimer.cancel();
					clearTimer = null;
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_phone);
		initToolBar();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending clear from firing and posting updateNumber after the activity is gone.
		if (clearTimer != null) {
			clearTimer.cancel();
			clearTimer = null;
		}
		super.onDestroy();
	}
	
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.smart_phone));
		toolBar.showRightButton();
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_history));
		ToolBar.right_btn.setOnClickListener(SmartPhoneActivity.this);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {
		findViewById(R.id.start_call_tv).setOnClickListener(this);
		findViewById(R.id.start_notice_tv).setOnClickListener(this);
		findViewById(R.id.caller_action).setOnClickListener(this);
		findViewById(R.id.backspace_iv).setOnTouchListener(backspaceTouch);
		// The click listener is reached from the touch listener's performClick on a short press,
		// and lands in the backspace case of onClick.
		findViewById(R.id.backspace_iv).setOnClickListener(this);
		
		callerTextView = (TextView) findViewById(R.id.caller_value_tv);
		callerTextView.setOnClickListener(this);
		
		// The caller view's tag is later read back as a Contacts by onClick and atempStartCall. A
		// null tag there blocks the call.
		showCaller(ContactDataUpdate.getInstance().getContacts(PrefName.getCurrUserId()));
		numberView = (EditText) findViewById(R.id.called_num_et);
		numberView.addTextChangedListener(numberWatcher);
		Util.hideKeyboard(numberView, this);
		initKeyGrid();
	}
	
	private void updateNumber(String text) {
		numberView.setText(text);
		// Moves the cursor to the end so the field shows the latest digits after each programmatic
		// change.
		numberView.setSelection(numberView.getText().length());
	}
	
	private void initKeyGrid() {
		GridView keyGrid = (GridView) findViewById(R.id.key_gv);
		keyGrid.setAdapter(new NumKeyBoardAdapter(this, keyGrid));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caller_value_tv: {
			popupNumberSelect((Contacts) v.getTag());
			break;
		}
		case R.id.caller_action: {
			changeCaller();
			break;
		}
		case R.id.start_call_tv: {
			startActivity(new Intent(this, NewMultiCallActivity.class));
			break;
		}
		case R.id.start_notice_tv: {
			startActivity(new Intent(this, NewVoiceNoticeActivity.class));
			break;
		}
		case R.id.backspace_iv: {
			inputBackspace();
			break;
		}
		// Matches the toolbar's right (history) button, which initToolBar points at this listener.
		case R.id.toolbar_right_btn: {
			startActivity(new Intent(this, SmartPhoneHistoryActivity.class));
			break;
		}
		default:
			break;
		}
	}
	
	public void inputAdd(String input) {
		String newStr = numberView.getText().toString() + input;
		updateNumber(newStr);
	}
	
	private void inputBackspace() {
		String text = numberView.getText().toString();
		// Guards the empty case, where substring(0, -1) would throw. Updating with the unchanged
		// empty text is harmless.
		if (text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		}
		updateNumber(text);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a successful start request, the result is passed on to whoever opened this screen
		// and the number is cleared. The early return skips super; every other result falls
		// through to the base class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SMART_PHONE_START: {
				setResult(RESULT_OK);
				updateNumber("");
				return;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void atempStartCall() {
		Contacts callerContacts = (Contacts) callerTextView.getTag();
		String callName = SmartPhoneHelper.getDefaultCallName();
		String unknowNumbers = numberView.getText().toString();
		String numberCaller = getNumCaller();
		// The character class matches '*', ',' and '#', and each one becomes 'a'. For example,
		// "12*3#" is sent as "12a3a".
		unknowNumbers = unknowNumbers.replaceAll("[\\*,#]", "a");
		// The caller is checked before the number, so with both missing only the caller toast is
		// shown and no request is built.
		if (callerContacts == null) {
			Util.sendToast(R.string.caller_null_error);
		} else if (StringUtil.isBlank(unknowNumbers)) {
			Util.sendToast(R.string.called_null_error);
		} else {
			StartMultiCall startMultiCall = new StartMultiCall();
			startMultiCall.setNumCaller(numberCaller);
			startMultiCall.setCaller(callerContacts.getId());
			startMultiCall.setCallerNumType(getCallerNumType());
			startMultiCall.setCallName(callName);
			startMultiCall.setCallType(StartMultiCall.CALL_TYPE_MULTI_CALL);
			startMultiCall.setDisplayCaller(0);
			startMultiCall.setNumCalled(unknowNumbers);
			startCall(startMultiCall);
		}
	}
	
}
