/*
 * SendMessage binds the chat input bar's views from the host activity, switches it between typing
 * and voice-recording modes, and toggles the option and smiley panels. User actions are not
 * handled here but posted to the activity's Handler as messages whose what code tells them apart:
 * 0 text, 1 recorded file path, 2 image URL, 3 delete, 4 "@" typed, 5 name long-pressed, 6
 * select-item, 7 send failure, plus 100, 200 and 201 from the smart-phone, voice and video
 * buttons. Both constructors run init before setListener, because the listeners are attached to
 * views that init looks up. Smileys inserted into the text are tracked by cursor position so
 * getEditText can turn them back into text codes before sending.
 */
package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.meeting.MeetingSubmitActivity;
import com.zallevan.officehelper.activity.message.MessageAllPicActivty;
import com.zallevan.officehelper.activity.message.MessageCollectActivity;
import com.zallevan.officehelper.activity.message.MessageLocationActivity;
import com.zallevan.officehelper.adapter.GridViewAdapter;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.audio.MessageAduioRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 发送消息公用界面模块
 *
 */
public class SendMessage {
	/**
	 * Pages of smiley grids, filled by ViewFlowAdapter, with a circle indicator attached in init.
	 */
	private ViewFlow viewFlow;
	private ViewFlowAdapter viewFlowAdapter;
	private Timer t;
	private MediaPlayer mp;
	/**
	 * True while the bar is in voice mode; it suppresses the keyboard and stops the TextWatcher
	 * from toggling the send and option buttons.
	 */
	private boolean isVoice = false;
	private List<CharSequence> cs = new ArrayList<CharSequence>();
	public final Activity mActivity;
	/**
	 * These views are static, so each new SendMessage overwrites the ones bound by any earlier
	 * instance.
	 */
	public static EditText msgEditText;
	private String content = "";
	public static Button sendMsgBtn;
	public static Button picBtn;
	public static Button smartPhoneBtn;
	public static Button cameraBtn;
	public static Button placeBtn;
	public static Button collectBtn;
	public static ImageButton voicebtn;
	public static ImageView soundMaike;
	public static Button speechBtn;
	private AlertDialog alertDialog;
	private MessageAduioRecord aduioRecord;
	private String pathAudio = null;
	private TextView titletv;
	private TextView timetv;
	public static ImageButton optBtn;
	public static ImageButton expressionBtn;
	public static ViewGroup optLayout;
	public static RelativeLayout expressionLayout;
	private ViewGroup layout;
	private boolean mScolling = false;
	private Point mLastPoint = new Point(0, 0);
	private int recordSeconds = 0;
	/**
	 * Static and set by each constructor; the static helpers below post through it, so an instance
	 * must be built before any of them is called.
	 */
	private static Handler mHandler;
	public File tempFile;
	/**
	 * Set true when the typed text is non-blank and false when it is blank.
	 */
	private boolean isSend = false;
	private boolean isVoiceMsg = false;
	/**
	 * When true, typing does not swap the send and option buttons, and tapping a smiley shows a
	 * toast instead of inserting it.
	 */
	private boolean mIsPublic = false;
	public static final boolean USE_AGROA = true;
	public static final Hashtable<CharSequence, String> smile = new Hashtable<CharSequence, String>();
	/**
	 * Maps the cursor index at which each smiley was inserted to that smiley's text; getEditText
	 * walks it in ascending key order.
	 */
	private SparseArray<CharSequence> smiles = new SparseArray<CharSequence>();

	private ContactDataUpdate contactDataUpdate;
	/**
	 * JSON array text whose objects carry a "userId" field, read by getAllMembers.
	 */
	private String members = null;
	private String nameGroup = null;
	private boolean onInputTouchDown = false;
	
	
	private Button videoMsgBtn;
	private LinearLayout meetingLayout;
	private Button meetingMsgBtn;
	private Button voiceMsgBtn;

	/**
	 * Snapshot of the input text, taken just before posting what 4 (an "@" was typed) or what 5 (a
	 * name was long-pressed).
	 */
	public static String textCache = "";

	/**
	 * On finger-up it posts the select-item message and, in text mode, hides the panels and opens
	 * the keyboard; it returns false so the EditText still handles the touch itself, for example
	 * to place the cursor.
	 */
	private View.OnTouchListener onInputEditTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (MotionEvent.ACTION_UP == event.getAction()) {
				SendMessage.getSelectItem();
				if (!isVoice) {
					editShowKeyboard();
				}
			}
			return false;
		}
	};

	public SendMessage(Activity activity, Handler mHandler) {
		this.mActivity = activity;
		SendMessage.mHandler = mHandler;
		contactDataUpdate = ContactDataUpdate.getInstance();

		init();
		setListener();
	}

	public SendMessage(Activity activity, Handler mHandler, boolean isPublic) {
		this.mActivity = activity;
		this.mIsPublic = isPublic;
		SendMessage.mHandler = mHandler;
		contactDataUpdate = ContactDataUpdate.getInstance();

		init();
		setListener();
	}

	public void setMembers(String members) {
		this.members = members;
	}

	private String getMembers() {
		return members;
	}
	
	/**
	 * 显示消息窗的会议布局
	 */
	public void showMsgMeetingLauout(){
		if(meetingLayout!=null){
			meetingLayout.setVisibility(View.VISIBLE);
		}

		LinearLayout hide_meeting_position_ly  = (LinearLayout)mActivity.findViewById(R.id.hide_meeting_position_ly);
		if(hide_meeting_position_ly!=null){
			hide_meeting_position_ly.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏消息窗的会议布局
	 */
	public void hideMsgMeetingLauout(){
		if(meetingLayout!=null){
			meetingLayout.setVisibility(View.GONE);
		}

		LinearLayout hide_meeting_position_ly  = (LinearLayout)mActivity.findViewById(R.id.hide_meeting_position_ly);
		if(hide_meeting_position_ly!=null){
			hide_meeting_position_ly.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The meeting, voice and video buttons may be missing, since setListener null-checks them, but
	 * every other view here is used unchecked and must exist in the activity's layout.
	 */
	public void init() {
		meetingLayout = (LinearLayout) mActivity.findViewById(R.id.msg_meeting_layout);
		meetingMsgBtn = (Button) mActivity.findViewById(R.id.message_meeting_btn);
		voiceMsgBtn = (Button) mActivity.findViewById(R.id.message_voice_btn);
		videoMsgBtn = (Button) mActivity.findViewById(R.id.message_video_btn);
		sendMsgBtn = (Button) mActivity.findViewById(R.id.message_send_msg_btn);
		layout = (ViewGroup) mActivity.findViewById(R.id.message_send_input_layout);
		voicebtn = (ImageButton) mActivity.findViewById(R.id.message_send_voice_input_button);
		expressionBtn = (ImageButton) mActivity.findViewById(R.id.message_send_expression_btn);
		optBtn = (ImageButton) mActivity.findViewById(R.id.message_send_opt_btn);
		msgEditText = (EditText) mActivity.findViewById(R.id.message_send_text_input_edit);
		optLayout = (ViewGroup) mActivity.findViewById(R.id.message_send_opt_layout);
		expressionLayout = (RelativeLayout) mActivity.findViewById(R.id.message_send_expression_layout);
		picBtn = (Button) mActivity.findViewById(R.id.message_send_image_btn);
		smartPhoneBtn = (Button) mActivity.findViewById(R.id.message_smart_phone_btn);
		cameraBtn = (Button) mActivity.findViewById(R.id.message_send_camera_btn);
		placeBtn = (Button) mActivity.findViewById(R.id.message_send_place_btn);
		collectBtn = (Button) mActivity.findViewById(R.id.message_send_collect_btn);
		viewFlow = (ViewFlow) mActivity.findViewById(R.id.message_send_viewflow);
		viewFlowAdapter = new ViewFlowAdapter(mActivity);
		viewFlow.setAdapter(viewFlowAdapter);
		viewFlowAdapter = new ViewFlowAdapter(mActivity);
		CircleFlowIndicator indic = (CircleFlowIndicator) mActivity
				.findViewById(R.id.message_send_viewflowindic);
		viewFlow.setFlowIndicator(indic);
	}

	/**
	 * One shared click listener serves every button and tells them apart by view id.
	 */
	private void setListener() {
		if(meetingMsgBtn != null){
			meetingMsgBtn.setOnClickListener(listener);
		}
		
		if(voiceMsgBtn != null){
			voiceMsgBtn.setOnClickListener(listener);
		}
		
		if(videoMsgBtn != null){
			videoMsgBtn.setOnClickListener(listener);
		}
			
		voicebtn.setOnClickListener(listener);
		sendMsgBtn.setOnClickListener(listener);
		optBtn.setOnClickListener(listener);
		expressionBtn.setOnClickListener(listener);
		picBtn.setOnClickListener(listener);
		smartPhoneBtn.setOnClickListener(listener);
		cameraBtn.setOnClickListener(listener);
		placeBtn.setOnClickListener(listener);
		collectBtn.setOnClickListener(listener);
		msgEditText.setOnTouchListener(onInputEditTouchListener);
		// Any focus change, gained or lost, opens the keyboard and hides the panels while in text
		// mode.
		msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!isVoice) {
					editShowKeyboard();
				}
			}
		});
		msgEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A count of zero means characters were only removed; the smiley entry keyed at
				// the edit position is dropped, for example deleting at index 5 removes key 5 if
				// present.
				if(count == 0){
					smiles.remove(start);
				}
				
				if (!isVoice && !mIsPublic) {
					if (StringUtil.isNotBlank(s.toString())) {
						isSend = true;
						sendMsgBtn.setVisibility(View.VISIBLE);
						optBtn.setVisibility(View.GONE);
					} else {
						isSend = false;
						sendMsgBtn.setVisibility(View.GONE);
						optBtn.setVisibility(View.VISIBLE);
					}
				}
				

				// judge is true when the trimmed text ends in "@", so "hi @" and "hi @ " both
				// qualify while "a@b" does not.
				boolean judge = false;
				if (s.toString().trim().length() == 1) {
					judge = s
							.toString()
							.trim()
							.equals("@");
				} else if (s.toString().trim().length() > 1) {
					judge = s
							.toString()
							.trim()
							.substring(s.toString().trim().length() - 1,
									s.toString().trim().length()).equals("@");
				}
				// Requiring count == 1 means only a single typed character triggers the mention
				// message; a deletion that leaves "@" last has count 0 and is ignored.
				if (judge && count == 1) {
					textCache = s.toString();
					mHandler.obtainMessage(4, textCache)
							.sendToTarget();
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Unlike editShowKeyboard, this only gives the field focus and does not ask the input method
	 * to show the keyboard.
	 */
	private void showKeyboard() {
		msgEditText.setFocusable(true);
		msgEditText.setFocusableInTouchMode(true);
		msgEditText.requestFocus();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// Voice mode disables focus on the EditText and hands it to VoiceRecord, whose
			// onFinish posts what 1 with the recorded file's path.
			case R.id.message_send_voice_input_button:
				SendMessage.getSelectItem();
				if (isVoice) {
					// 打字
					isVoice = false;
					voicebtn.setBackgroundResource(R.drawable.message_speak_btn);
					msgEditText
							.setBackgroundResource(R.drawable.message_text_input);
					// Clearing the text fires the TextWatcher; isVoice is already false, so the
					// send and option buttons update for the now-empty field.
					msgEditText.setText("");
					msgEditText.setGravity(Gravity.TOP | Gravity.LEFT);
					msgEditText.setFocusableInTouchMode(true);
					msgEditText.setOnTouchListener(onInputEditTouchListener);
					editShowKeyboard();
					msgEditText.setCursorVisible(true);
				} else {
					// 说话
					isVoice = true;
					// isVoice is set before the hint text is written below, so the TextWatcher
					// skips its button toggle and the hint does not reveal the send button.
					isVoiceMsg = true;
					sendMsgBtn.setVisibility(View.GONE);
					optBtn.setVisibility(View.VISIBLE);
					optLayout.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
					voicebtn.setBackgroundResource(R.drawable.message_keyboard_btn);
					msgEditText
							.setBackgroundResource(R.drawable.message_voice_input);
					msgEditText.setText(mActivity
							.getString(R.string.message_send_voice_input_text));
					msgEditText.setGravity(Gravity.CENTER);
					Util.hideKeyboard(msgEditText, mActivity);
					msgEditText.setFocusable(false);
					msgEditText.setFocusableInTouchMode(false);
					msgEditText.setCursorVisible(false);
					final VoiceRecord voiceRecord = VoiceRecord
							.getInstance(mActivity);
					voiceRecord.prepare(msgEditText,
							new VoiceRecord.RecordComplate() {

								@Override
								public void onFinish(File file,
										int lengthOfVoice) {
									// 录制成功
									mHandler.obtainMessage(1,
											file.getPath()).sendToTarget();
								}

								@Override
								public void onCancel() {
								}
							});
				}
				break;
			case R.id.message_send_text_input_edit:
				SendMessage.getSelectItem();
				if (!isVoice) {
					editShowKeyboard();
				}
				break;
			// Voice mode is left first so the field is usable, then the chosen panel is toggled
			// while the other one is always hidden.
			case R.id.message_send_expression_btn:
				SendMessage.getSelectItem();
				switchToTextMode();
				hideOrShowLayout(expressionLayout, optLayout);
				break;
			case R.id.message_send_opt_btn:
				SendMessage.getSelectItem();
				switchToTextMode();
				hideOrShowLayout(optLayout, expressionLayout);
				break;
			// getEditText turns inserted smileys back into text codes; blank content is not
			// posted, but the field is cleared either way.
			case R.id.message_send_msg_btn:
				SendMessage.getSelectItem();
				synchronized (this) {
					content = getEditText();
					if (StringUtil.isNotBlank(content)) {
						mHandler.obtainMessage(0, content)
								.sendToTarget();
					}
					msgEditText.setText("");
				}
				break;
			case R.id.message_send_image_btn:
				// The picker's result returns to the activity under
				// ClientConfig.SELECT_PICTURE_REQUEST_NEW.
				intent.setAction("action.add.more.image.message");
				mActivity.startActivityForResult(intent.setClass(mActivity,
						MessageAllPicActivty.class), ClientConfig.SELECT_PICTURE_REQUEST_NEW);
				break;
			case R.id.message_send_camera_btn:
				// The camera writes its photo to the file created here; getTempImageFile returns
				// that same file when the result arrives.
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(createTempImageFile()));
				mActivity.startActivityForResult(intent, ClientConfig.NEW_PICTURE_REQUEST);
				break;
			case R.id.message_send_collect_btn:
				intent.putExtra("sendMsg", true);
				intent.setClass(mActivity, MessageCollectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivityForResult(intent, ClientConfig.MESSAGE_COLLECT);
				break;
			case R.id.message_send_place_btn:
				intent.setClass(mActivity, MessageLocationActivity.class);
				mActivity.startActivityForResult(intent, ClientConfig.MESSAGE_LOCATION);
				break;
			case R.id.message_smart_phone_btn:
				// The smart-phone action is posted only when AppManager reports the feature
				// active; otherwise a toast is shown.
				if (AppManager.isCaasActive()) {
					mHandler.obtainMessage(100).sendToTarget();
				} else {
					Util.sendToast(R.string.function_not_active);
				}
				break;
			case R.id.message_meeting_btn:
				getAllUsers();
				break;
			case R.id.message_voice_btn:
				mHandler.obtainMessage(200, "").sendToTarget();
				break;
			case R.id.message_video_btn:
				mHandler.obtainMessage(201, "").sendToTarget();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * The meeting starts one hour from now and ends two hours from now, is hosted by the current
	 * user, needs confirmation and has tip1 "30". Nothing is launched when getAllMembers returns
	 * null or no group name is set. Any exception is printed and swallowed.
	 */
	protected void getAllUsers() {
		try {
			List<Contacts> list = getAllMembers();
			if (list != null) {
				Meeting meeting = new Meeting();
				meeting.setBeginTime(getBeginTime());
				meeting.setStopTime(getStopTime());
				meeting.setHoldId(PrefName.getCurrUserId());
				meeting.setIsNeedConfirm(1);
				meeting.setTip1("30");
				if(getName()!=null){
					meeting.setMeetingName(getName() + "-会议");
					Intent i = new Intent();
					i.putExtra("isFromGroup", true);
					i.putExtra("meetingObject", meeting);
					i.putExtra("allMembers", (Serializable) list);
					i.setClass(mActivity, MeetingSubmitActivity.class);
					mActivity.startActivityForResult(i, 100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, members [{"userId":"a"},{"userId":"b"}] yields the ids [a, b], which are
	 * resolved to contacts. It returns null when members is unset or the JSON cannot be parsed.
	 */
	protected List<Contacts> getAllMembers() {
		List<String> userIds = new ArrayList<String>();
		if (getMembers() != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(members);
				for (int i = 0; i < jsonArray.length(); i++) {
					userIds.add(jsonArray.getJSONObject(i).getString("userId"));
				}

				return contactDataUpdate.getContactsListByIds(userIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Adding HOUR_OF_DAY to Calendar rolls over into the next day when needed, so the time near
	 * midnight still comes out right.
	 */
	private long getBeginTime() {
		Calendar ca = Calendar.getInstance();// 得到当前日历
		ca.add(Calendar.HOUR_OF_DAY, 1);// 当前时间加1小时
		return ca.getTimeInMillis();
	}

	private long getStopTime() {
		Calendar ca = Calendar.getInstance();// 得到当前日历
		ca.add(Calendar.HOUR_OF_DAY, 2);// 当前时间加2小时
		return ca.getTimeInMillis();
	}

	private String getName() {
		return nameGroup;
	}

	public void setName(String name) {
		this.nameGroup = name;
	}

	/**
	 * Does nothing when already in text mode; otherwise it repeats the text branch of the voice
	 * toggle, restoring the input background, gravity, cursor and keyboard.
	 */
	protected void switchToTextMode() {
		if (isVoice) {
			// 打字
			isVoice = false;
			voicebtn.setBackgroundResource(R.drawable.message_speak_btn);
			msgEditText.setBackgroundResource(R.drawable.message_text_input);
			msgEditText.setText("");
			msgEditText.setGravity(Gravity.TOP | Gravity.LEFT);
			msgEditText.setFocusableInTouchMode(true);
			msgEditText.setOnTouchListener(onInputEditTouchListener);
			editShowKeyboard();
			msgEditText.setCursorVisible(true);

		}
	}

	/**
	 * Both panels are hidden before the keyboard opens so they do not sit on screen together.
	 */
	private void editShowKeyboard() {
		optLayout.setVisibility(View.GONE);
		expressionLayout.setVisibility(View.GONE);

		msgEditText.setFocusable(true);
		msgEditText.setFocusableInTouchMode(true);
		msgEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) msgEditText
				.getContext().getSystemService(
						mActivity.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(msgEditText, 0);
	}

	/**
	 * The field still takes focus, so the cursor stays in place while the soft keyboard is hidden.
	 */
	public void hideKeyboard() {
		optLayout.setVisibility(View.GONE);
		expressionLayout.setVisibility(View.GONE);
		msgEditText.setFocusable(true);
		msgEditText.setFocusableInTouchMode(true);
		msgEditText.requestFocus();
		Util.hideKeyboard(msgEditText, mActivity);
	}

	/**
	 * For example, tapping the smiley button while its panel is hidden hides the option panel and
	 * the keyboard and shows the smileys; tapping again hides them and refocuses the field.
	 */
	private void hideOrShowLayout(ViewGroup layoutToToggle, ViewGroup layoutToHide) {
		layoutToHide.setVisibility(View.GONE);
		if (layoutToToggle.getVisibility() == View.GONE) {
			Util.hideKeyboard(msgEditText, mActivity);
			layoutToToggle.setVisibility(View.VISIBLE);
		} else {
			layoutToToggle.setVisibility(View.GONE);
			showKeyboard();
		}
	}

	/**
	 * 滑动斜率计算
	 */
	private float calculateGradient(Point onePoint, Point twoPoint) {

		float x = onePoint.x - twoPoint.x;

		float y = onePoint.y - twoPoint.y;

		return Math.abs(x / y);
	}

	/**
	 * 文字计时器
	 */
	private void addText() {
		t.schedule(new TimerTask() {

			public void run() {
				// Timer tasks run on a background thread, so the view updates are pushed onto the
				// UI thread.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// 执行UI操作
						if (recordSeconds < 61) {
							String s = "";
							// Single digits are zero-padded, so 7 seconds shows as "00:07''".
							if (recordSeconds < 10) {
								s = "00:0" + recordSeconds;
							} else {
								s = "00:" + recordSeconds;
							}
							timetv.setText(s + "''");
							recordSeconds++;
						} else {
							aduioRecord.stopRecording();
							// 停止定时器
							t.cancel();
							// 初始化数据
							recordSeconds = 0;
							// 隐藏弹框界面
							alertDialog.dismiss();
							// 恢复输入框提示文字
							msgEditText.setText(mActivity
									.getString(R.string.message_send_voice_input_text));
							Util.print("tmpFile:  "
									+ MessageAduioRecord.getTempWavFile());
							// 如果不是移动则发送消息
							if (!mScolling
									&& MessageAduioRecord.getTempWavFile() != null) {
								mHandler.obtainMessage(1,
										MessageAduioRecord.getTempWavFile().getPath())
										.sendToTarget();
							}

						}
					}

				});
			}
		}, 1, 1000);

	}

	/**
	 * Posts what 3 with the message id through the shared handler.
	 */
	public static void deleteMsg(String messageId) {
		mHandler.obtainMessage(3, messageId).sendToTarget();
	}

	/**
	 * Exactly four smiley pages; each page's GridViewAdapter receives its page index.
	 */
	class ViewFlowAdapter extends BaseAdapter {
		private Context context = null;

		public ViewFlowAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view;
			// A recycled page view is reused, but a new grid adapter and click listener are still
			// set on it.
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.msg_smiley_grid, parent, false);
			} else {
				view = convertView;
			}
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			GridViewAdapter adapter = new GridViewAdapter(context, pos);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Cell 20 on every page is the delete key, so each page holds 20 smileys at
					// global index pos*20+position; page 2, cell 3 is smiley 43. Delete removes
					// one character before the cursor only when the text is non-blank and the
					// cursor is past index 0.
					if (position == 20) {
						content = msgEditText.getText().toString();
						// 删除光标前的一个字符
						if (StringUtil.isNotBlank(content)
								&& msgEditText.getSelectionStart() > 0) {
							msgEditText.getText().delete(
									msgEditText.getSelectionStart() - 1,
									msgEditText.getSelectionStart());
						}
					} else {
						if (mIsPublic) {
							Util.sendToast(R.string.public_send_sop_msg_error);
						} else {
							int start = msgEditText.getSelectionStart();
							CharSequence cs = SmileyParser
									.getSmileByPosition(pos * 20 + position);
							msgEditText.getText().insert(start, cs);
							// Stored under the index it was inserted at; getEditText uses these
							// entries to convert the smileys back.
							smiles.put(start, cs);
						}
					}
				}
			});
			return gridView;
		}

	}

	/**
	 * 设置输入框内容
	 * @param text String
	 */
	public void setEditText(String text) {
		// SmileyParser.replace turns text codes into smiley text, the reverse of what getEditText
		// does.
		SmileyParser parser = new SmileyParser(mActivity);
		msgEditText.setText(parser.replace(text));
	}

	/**
	 * 获取输入框的表情和文字
	 */
	public String getEditText() {
		// Each tracked smiley, in ascending key order, has its first occurrence replaced by its
		// text code. Because replaceFirst reads its first argument as a regular expression, the
		// smiley text is matched as a pattern.
		String result = msgEditText.getText().toString();
		if(result != null){
			for (int i=0;i<smiles.size();i++) {
				result = result.replaceFirst(smiles.valueAt(i).toString(), SmileyParser.getTextForSmile(smiles.valueAt(i)));
			}
		}
		return result;
	}

	/**
	 * 长按用户名
	 */
	public static void userLong(String name) {
		// The current text is snapshotted before what 5 is posted, so the receiver can append the
		// name to it.
		textCache = msgEditText.getText().toString();
		mHandler.obtainMessage(5, name).sendToTarget();
	}

	/**
	 * Prefers FileUtil.getPicSaveFile and falls back to getTempPhotoFile when that returns null;
	 * the result is kept for getTempImageFile.
	 */
	public File createTempImageFile() {
		tempFile = FileUtil.getPicSaveFile();
		if (tempFile == null)
			tempFile = FileUtil.getTempPhotoFile();
		return tempFile;
	}


	public File getTempImageFile() {
		return tempFile;
	}

	/**
	 * Posts what 6 with an empty payload; most input actions call this first.
	 */
	public static void getSelectItem() {
		mHandler.obtainMessage(6, "").sendToTarget();
	}

	/**
	 * Posts what 7 with the failed message's id.
	 */
	public static void sendFail(String msgid) {
		mHandler.obtainMessage(7, msgid).sendToTarget();
	}

	/**
	 * 隐藏发送输入布局
	 */
	public void hideSendLayout() {
		layout.setVisibility(View.GONE);
	}

	/**
	 * Text takes precedence and is posted as what 0; the image URL is posted as what 2 only when
	 * the text is blank, and nothing is posted when both are blank.
	 */
	public static void sendCollect(String text, String imgUrl) {
		if (StringUtil.isNotBlank(text)) {
			mHandler.obtainMessage(0, text).sendToTarget();
		} else if (StringUtil.isNotBlank(imgUrl)) {
			mHandler.obtainMessage(2, imgUrl).sendToTarget();
		}
	}

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {

			// source must be a decimal resource id; anything else makes parseInt throw
			// NumberFormatException.
			int id = Integer.parseInt(source);

			// 根据id从资源文件中获取图片对象

			Drawable d = mActivity.getResources().getDrawable(id);

			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

			int s_width = dm.widthPixels;

			int s_height = dm.heightPixels;

			// Screens wider than 900 px draw the image at its intrinsic size and others at half,
			// so a 60x60 drawable on a 720-pixel-wide screen gets 30x30 bounds.
			if (s_width > 900) {

				d.setBounds(0, 0, d.getIntrinsicWidth(),

				d.getIntrinsicHeight());

			} else {

				d.setBounds(0, 0, d.getIntrinsicWidth() / 2,

				d.getIntrinsicHeight() / 2);

			}
			return d;

		}

	};
}
