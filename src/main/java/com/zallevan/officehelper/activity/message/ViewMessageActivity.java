/*
 * Shows one stored message, picked by the "msgId" intent extra, and offers actions that depend on
 * its type code. onCreate hands off to initToolBar, which runs the whole setup in a fixed order:
 * find views, load the Message through MessageDataUpdate, copy its fields and parse its ext JSON,
 * then build the WebEx section, the sender line and the type-specific content. Meeting messages
 * can ask the server for meeting details through the right toolbar button. The shared
 * RequestResult callback closes the progress dialog and opens the meeting detail screen. A WebEx
 * start button, shown when ext carries a "hostUrl", opens the meeting link in a viewer app.
 */
package com.zallevan.officehelper.activity.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingListFragment;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.send.MeetingDetail;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewMessageActivity extends BaseActivityWithPattern {
	/**
	 * Thresholds used by alertWebEx: a meeting starting within 10 minutes launches at once, one
	 * within 1 hour gets a prompt counted in minutes, and anything later gets a prompt counted in
	 * hours.
	 */
	private static final int WEBEX_START_HOUR = 1;
	private static final int WEBEX_START_MINUTE = 10;

	/**
	 * Type codes are compared as strings against messageType, which getMessageData builds by
	 * string concatenation from Message.getType().
	 */
	public static final String MESSAGE_TYPE_ALL = "0"; // 全部
	public static final String MESSAGE_TYPE_TEXT = "01"; // 文本
	public static final String MESSAGE_TYPE_INTERNAL = "10"; // 内部留言
	public static final String MESSAGE_TYPE_TASK = "12"; // 工作签到
	public static final String MESSAGE_TYPE_CHECKIN = "11"; // CHECKIN签到
	public static final String MESSAGE_TYPE_MAIL = "21"; // 邮件
	public static final String MESSAGE_TYPE_POSTATION = "51"; // 移动信息
	public static final String MESSAGE_TYPE_ENTINFO = "31"; // 企业信息
	public static final String MESSAGE_TYPE_WIFI = "41"; // WIFI
	public static final String MESSAGE_TYPE_CFW_CHANGE = "23"; // 移动电话转移
	public static final String MESSAGE_TYPE_COLSE = "52"; // 关闭连续签到
	public static final String MESSAGE_TYPE_BOOKING = "42"; // 会议预约
	public static final String MESSAGE_TYPE_INVATE = "43"; // 会议邀请
	public static final String MESSAGE_TYPE_MEETINGCANCEL = "46"; // 会议取消
	public static final String MESSAGE_TYPE_MEETINGCONFIRM = "47"; // 会议确认
	public static final String MESSAGE_TYPE_MISSCALL = "22"; // 未接来电
	public static final String MESSAGE_TYPE_THRID = "2000"; // 第三方
	public static final String MESSAGE_TYPE_AUDIT = "45"; // 审核会议
	public static final String MESSAGE_TYPE_GROUP = "61"; // 工作讨论组
	public static final String MESSAGE_TYPE_INTERNAL_MORE = "10086"; // 内部留言（多条）
	public static final String MESSAGE_TYPE_AUDIT_NO = "44"; //审核会议不通过
	
	/**
	 * Key from the "msgId" intent extra, used by service() to load the message from local storage.
	 */
	private String msgId = "";
	private Message message;
	private MessageDataUpdate messageDataUpdate;
	/**
	 * Created only when the meeting-detail menu item is chosen, and dismissed by each of the three
	 * RequestResult callbacks.
	 */
	private ProgressDialog meetingProgress;
	
	/**
	 * Filled by getMessageData. messageTime first holds epoch milliseconds as text, and
	 * initMessageSendInfo then overwrites it with the formatted time.
	 */
	private String messageType, messageContent, messageTime, messageSendId,
			messageSendName, messageState, messageExt, voiceFileUrlString,
			messageId,messageOwnerId;

	private TextView sendByTextView, sendTimeTextView, messageContentTextView,voiceLength,
			meetingContentTextView;

	private Button voiceButton,locationButton;

	/**
	 * Stays null when ext is null, empty or fails to parse. initPostionContent and
	 * initMediaContent check for null before reading it.
	 */
	private JSONObject messageExtJsonObject = null;

	private ImageView photoImageView;

	private RelativeLayout photoImageLayout;

	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	public static Bitmap thumbnailPhoto = null;

	// 分享弹出菜单
	private PopupWindow sharePopupWindow;
	// 弹出窗口的view
	private LinearLayout popLayout;

	/**
	 * Set by initWebEx only when ext holds WebEx links. startWebEx does nothing while it is blank.
	 */
	private String webexUrl;
	
	ToolBar toolBar;
	
	/**
	 * Back finishes the activity. The right button opens the meeting-detail menu, which
	 * popupShareWindow shows only for meeting message types.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				ViewMessageActivity.this.finish();
				break;
			case R.id.toolbar_right_btn:
				popupShareWindow();
				break;
			}
		}
	};
	
	/**
	 * Positive button of both "not started yet" prompts in alertWebEx. It launches the link
	 * anyway.
	 */
	private DialogInterface.OnClickListener webexStartBtClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startWebEx();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_message);
		msgId = getIntent().getStringExtra("msgId");
		initToolBar();
	}
	
	/**
	 * Besides the toolbar, this drives all setup, and the order matters: init creates
	 * messageDataUpdate, which service needs. getMessageData needs the loaded message. The last
	 * three calls read the fields getMessageData fills.
	 */
	private void initToolBar(){
		toolBar = new ToolBar(this);
		toolBar.showRightButton();
		toolBar.setToolbarCentreText(getString(R.string.message_system_title));
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_more);
		init();
		setListener();
		service();
		getMessageData();
		initWebEx();
		initMessageSendInfo();
		initMessageContent();
	}

	/**
	 * Creates the storage helper and looks up every content view. These must exist before any
	 * init* method writes to them.
	 */
	private void init() {
		// 获取消息数据刷新数据库
		messageDataUpdate = new MessageDataUpdate(ViewMessageActivity.this);

		sendByTextView = (TextView) findViewById(R.id.view_message_send_name);
		sendTimeTextView = (TextView) findViewById(R.id.view_message_send_time);
		messageContentTextView = (TextView) findViewById(R.id.view_message_content_text_view);
		meetingContentTextView = (TextView) findViewById(R.id.view_message_meeting_content_text_view);
		locationButton = (Button) findViewById(R.id.view_message_my_location_button);
		photoImageLayout = (RelativeLayout) findViewById(R.id.view_message_photo_view_Layout);
		photoImageView = (ImageView) findViewById(R.id.view_message_photo_view_button);
		voiceButton = (Button) findViewById(R.id.view_message_voice_button);
		voiceLength = (TextView) findViewById(R.id.view_message_voice_length);
	}
	
	private void setListener(){
		// The listener is attached through ToolBar's static button fields, so the ToolBar instance
		// from initToolBar is created before this runs.
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_btn.setOnClickListener(listener);
	}
	
	private void service(){
		// 获取该条消息的信息
		message = messageDataUpdate.loadMesssage(msgId);
	}
	
	/**
	 * Copies the loaded message into string fields. Numeric values are turned into text by
	 * concatenation, for example a type of 5 becomes "5".
	 */
	private void getMessageData(){
		messageId = message.getId();
		messageType = message.getType() + "";
		messageContent = message.getContent();
		messageTime = message.getTimeStamp() + "";
		messageSendId = message.getSenderId();
		messageSendName = message.getSenderName();
		messageState = message.getState();
		messageExt = message.getExt();
		messageOwnerId = message.getOwnerId();
		
		// Ext is parsed only when it is present. A parse error is printed and leaves
		// messageExtJsonObject null.
		if(messageExt != "" && messageExt != null){
			try {
				messageExtJsonObject = new JSONObject(messageExt);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化消息发送者和发送时间
	 */
	private void initMessageSendInfo() {
		// The sender's name is shown as it is stored.
		sendByTextView.setText(messageSendName);
		// The stored epoch milliseconds are parsed back to a long and formatted as "yyyy-MM-dd
		// HH:mm" in the device's default locale and time zone.
		messageTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date(Long.parseLong(messageTime)));
		sendTimeTextView.setText( getString(R.string.main_message_list_sender_by)+ " " +messageTime);
	}
	
	/**
	 * 初始化消息内容field
	 */
	private void initMessageContent() {
		// Hides the right button when the preference "userid" equals the sender id, so users get
		// no menu on their own messages.
		SharedPreferences mPreferences = getSharedPreferences("smartofficepreferences", ViewMessageActivity.MODE_PRIVATE);
		if(mPreferences.getString("userid", "").equals(messageSendId)){
			ToolBar.right_btn.setVisibility(View.GONE);
		}
		
		// 文本消息
				if (MESSAGE_TYPE_TEXT.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_internal)); // 文本消息
					initCommenContent();
					initPostionContent();
					initMediaContent();
				}

				// 内部留言
				if (MESSAGE_TYPE_INTERNAL.equals(messageType)) {
					// content textView
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_internal)); // 内部留言
					initCommenContent();
					initPostionContent();
					initMediaContent();
				}

				// CHECKIN签到
				if (MESSAGE_TYPE_CHECKIN.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_taskcheckin)); // 签到
					initCommenContent();
					initPostionContent();
					initMediaContent();
				}

				// 工作签到
				if (MESSAGE_TYPE_TASK.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_taskcheckin)); // 签到
					toolBar.hideRightButton();
					initCommenContent();
					initMediaContent();
				}

				//企业信息
				if(MESSAGE_TYPE_ENTINFO.equals(messageType)){
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_info));//企业通知
					toolBar.hideRightButton();
					initCommenContent();
				}
				
				// wifi验证
				if (MESSAGE_TYPE_WIFI.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_wifi));
					toolBar.hideRightButton();
					initCommenContent();
				}

				// 会议预约
				if (MESSAGE_TYPE_BOOKING.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_meeting));//预约会议
					messageContentTextView.setVisibility(View.GONE);
					meetingContentTextView.setVisibility(View.VISIBLE);
					initMeetingContent();
				}

				// 会议邀请
				if (MESSAGE_TYPE_INVATE.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_meeting));//会议邀请
					messageContentTextView.setVisibility(View.GONE);
					meetingContentTextView.setVisibility(View.VISIBLE);
					initMeetingContent();
				}

				// 会议取消
				if (MESSAGE_TYPE_MEETINGCANCEL.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_meeting));//取消会议
					toolBar.hideRightButton();
					messageContentTextView.setVisibility(View.GONE);
					meetingContentTextView.setVisibility(View.VISIBLE);
					initMeetingContent();
				}

				// 会议确认
				if (MESSAGE_TYPE_MEETINGCONFIRM.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_meeting));//会议确认
					toolBar.hideRightButton();
					messageContentTextView.setVisibility(View.GONE);
					meetingContentTextView.setVisibility(View.VISIBLE);
					initMeetingContent();
				}
				
				
				// 移动信息
				if (MESSAGE_TYPE_POSTATION.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_postition));//移动信息
					toolBar.hideRightButton();
					initCommenContent();
				}
				
				//关闭连续签到
				if (MESSAGE_TYPE_COLSE.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_internal));//关闭连续签到
					toolBar.hideRightButton();
					initCommenContent();
				}

				// 移动电话转移
				if (MESSAGE_TYPE_CFW_CHANGE.equals(messageType)) {
					toolBar.setToolbarCentreText(getString(R.string.message_type_select_cfw));//移动电话转移
					toolBar.hideRightButton();
					initCommenContent();
				}

				// 第三方消息
				if (MESSAGE_TYPE_THRID.equals(messageType)) {
					toolBar.setToolbarCentreText(message.getSenderName());
					toolBar.hideRightButton();
					initCommenContent();
				}
				
				// 工作讨论组
				if(MESSAGE_TYPE_GROUP.equals(messageType)) {
					try {
						toolBar.setToolbarCentreText(messageExtJsonObject.getString("groupName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					messageContentTextView.setText(messageContent);
				} 
				
				else if("85".equals(messageType)) {
					toolBar.hideRightButton();
					initCommenContent();
				}
	}
	
	private void initCommenContent() {
			messageContentTextView.setText(messageContent);
	}
	
	private void initMeetingContent() {
		meetingContentTextView.setText(messageContent);
	}
	
	/**
	 * Shows the location button only when ext "adrDesc" is neither "(null)" nor empty. A missing
	 * "adrDesc", "lat" or "lng" key throws, and the rest of the step is skipped.
	 */
	private void initPostionContent() {
		if (messageExtJsonObject != null) {
			try {
				final String adrDesc = messageExtJsonObject.getString("adrDesc");//地点
				if(!"(null)".equals(adrDesc) && !"".equals(adrDesc) && adrDesc != null){
					locationButton.setVisibility(View.VISIBLE);
					locationButton.setText(adrDesc);
					// Latitude and longitude are captured here as final values so the click
					// listener below can use them.
					final String latString = messageExtJsonObject.getString("lat");//纬度
					final String lngString = messageExtJsonObject.getString("lng");//经度
					
					locationButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (latString != null && !"".equals(latString) 
									&& lngString != null && !"".equals(lngString)) {
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads "picUrl" and then "wavUrl" from ext. A missing "picUrl" key throws before "wavUrl" is
	 * read, and both errors are caught.
	 */
	private void initMediaContent() {

		// 获取mediaUrl
		if (messageExtJsonObject != null) {
			try {
				final String photoUrl = messageExtJsonObject.getString("picUrl");// 图片Url
				if (!photoUrl.equals("") && photoUrl != null) {
				}
				final String voiceUrl = messageExtJsonObject.getString("wavUrl");// 语音url
				final String url = voiceUrl;
				if(url.equals("")){
				}
				

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 判断是否有Webex
	 */
	private void initWebEx() {
		try {
			if (!StringUtil.isBlank(messageExt)) {
				JSONObject extJson = new JSONObject(messageExt);
				Log.i("webex", "message ext is: " + messageExt);
				if (!extJson.has("hostUrl")) {

				} else {
					String hostUrl = extJson.getString("hostUrl");
					String memberUrl = extJson.getString("memberUrl");
					String status = extJson.getString("state");
					if (StringUtil.isNotBlank(hostUrl)
							|| StringUtil.isNotBlank(memberUrl)) {
						// Reads the inherited mSharedPreferences, which may not be the same
						// preferences file that initMessageContent opens by name.
						String userId = mSharedPreferences.getString("userid", "");
						String email = mSharedPreferences.getString("useremail", "");
						String meetingHost = extJson.getString("hostId");
						// The host gets hostUrl unchanged. Everyone else gets memberUrl with the
						// encoded user id and email appended, for example a user id of "a b"
						// becomes "userName=a%20b".
						if (userId.equals(meetingHost)) {
							webexUrl = hostUrl;
						} else {
							webexUrl = memberUrl + "&userName=" + Uri.encode(userId)
									+ "&mailAddress=" + Uri.encode(email);
						}
						Log.i("webex", "webex url is" + webexUrl);
						// Start and end times arrive as strings of epoch milliseconds.
						final long startTime = Long.parseLong(extJson
								.getString("startTime"));
						final long endTime = Long.parseLong(extJson
								.getString("endTime"));

						Calendar endCalendar = Calendar.getInstance();
						endCalendar.setTime(new Date(endTime));
						findViewById(R.id.view_message_wbex_ly).setVisibility(View.VISIBLE);
						Button startButton = (Button) findViewById(R.id.view_message_wbex_start_bt);
						// 已结束或状态不是0/1时不可启动
						if (Calendar.getInstance().after(endCalendar)
								|| !("0".equals(status) || "1".equals(status))) {
							startButton.setEnabled(false);
						} else {
							startButton
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertWebEx(startTime);
										}
									});
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks one of four outcomes by comparing the start time with the current time, first as it
	 * is, then shifted by 10 minutes, then by 1 hour. Example: with the start 25 minutes away, now
	 * plus 10 minutes is still before it, but now plus 1 hour is after it. So the minutes prompt
	 * shows 1,500,000 ms / 60 / 1000 = 25.
	 */
	protected void alertWebEx(long startTime) {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(new Date(startTime));
		Calendar currCalendar = null;
		// 已经开始
		currCalendar = Calendar.getInstance();
		// The meeting has already started, so it launches with no prompt.
		if (currCalendar.after(startCalendar)) {
			startWebEx();
			return;
		} else {
			// 10分钟前
			currCalendar = Calendar.getInstance();
			currCalendar.add(Calendar.MINUTE, WEBEX_START_MINUTE);
			// The start is less than 10 minutes away, so it still launches with no prompt.
			if (currCalendar.after(startCalendar)) {
				startWebEx();
				return;
			}
			// 1小时前
			else {
				currCalendar = Calendar.getInstance();
				currCalendar.add(Calendar.HOUR_OF_DAY, WEBEX_START_HOUR);
				if (currCalendar.after(startCalendar)) {
					currCalendar = Calendar.getInstance();
					long diffMin = startCalendar.getTimeInMillis()
							- currCalendar.getTimeInMillis();
					new AlertDialog.Builder(ViewMessageActivity.this)
							.setTitle(getString(R.string.webex_before_alert_title))
							.setMessage(getString(R.string.webex_before_alert_message1) + (int) diffMin / 60 / 1000
											+ getString(R.string.webex_before_alert_message2))
							.setPositiveButton(
									getString(R.string.webex_before_alert_button),
									webexStartBtClick)
							.setNegativeButton(
									getString(R.string.webex_before_alert_button_cancel),
									null).show();
				} else {
					// The start is 1 hour or more away, so the prompt shows whole hours,
					// truncated. Example: 12,600,000 ms (3.5 h) / 3,600,000 shows 3.
					currCalendar = Calendar.getInstance();
					long diffHour = startCalendar.getTimeInMillis()
							- currCalendar.getTimeInMillis();
					new AlertDialog.Builder(ViewMessageActivity.this)
							.setTitle(getString(R.string.webex_before_alert_title))
							.setMessage(getString(R.string.webex_before_alert_message_hour1) + (int) (diffHour
											/ 60 / 60 / 1000)
											+ getString(R.string.webex_before_alert_message_hour2))
							.setPositiveButton(
									getString(R.string.webex_before_alert_button),
									webexStartBtClick)
							.setNegativeButton(
									getString(R.string.webex_before_alert_button_cancel),
									null).show();
				}
			}
		}
	}

	/**
	 * Opens the chosen WebEx link with ACTION_VIEW. It does nothing when no link was set up.
	 */
	private void startWebEx() {
		if (!StringUtil.isBlank(webexUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse(webexUrl);
			intent.setData(data);
			startActivity(intent);
		}
	}

	

	/**
	 * Callback for the MEETINGBYID request sent by getMeetingById. Each outcome dismisses
	 * meetingProgress, which popupShareWindow shows before sending the request.
	 */
	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MEETINGBYID;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			meetingProgress.dismiss();
			MyMeetingResult result = (MyMeetingResult) obj;
			// An empty meeting list just closes the spinner and stays on this screen.
			if (result.getMeetings().isEmpty()) {
				return;
			}
			Meeting meeting = result.getMeetings().get(0);
			//加入设备号和参会人员集合
			meeting = MeetingListFragment.updateDevicesAndInviters(meeting);
			ObjectMapper om = new ObjectMapper();
			StringWriter resultString = new StringWriter();
			try {
				// The meeting is serialized with Jackson and round-tripped through JSONObject. It
				// is passed as the "meetinginfojson" string together with a "meetingState" of -1.
				om.writeValue(resultString, meeting);
				JSONObject json = new JSONObject(resultString.toString());

				Bundle b = new Bundle();
				b.putString("meetinginfojson", json.toString());
				b.putInt("meetingState",-1 );
				JumpToActivity(MeetingDetialActivity.class, b);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(CharSequence error) {
			super.onFailure(error);
			meetingProgress.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence parseMessage) {
			super.OnErrorResult(parseMessage);
			meetingProgress.dismiss();
		}
	};
	/**
	 * Acts only for codes "43", "42" and "44" (invitation, booking and rejected audit). For every
	 * other type the right button does nothing.
	 */
	private void popupShareWindow(){
		if("43".equals(messageType) || "42".equals(messageType)  || "44".equals(messageType) ) {
			final String[] shareItems = {getString(R.string.work_moment_msg_detail_title)};
			new AlertDialog.Builder(ViewMessageActivity.this).setItems(shareItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
			switch (position) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(messageExt);
					
					 
					// A non-cancelable spinner is shown before the request is sent. Only the
					// RequestResult callbacks or the catch below close it.
					meetingProgress = new ProgressDialog(ViewMessageActivity.this);
		    		meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    		meetingProgress.setMessage(getString(R.string.meeting_detial_meetingid_alert));
		    		meetingProgress.setCancelable(false);
		    		meetingProgress.show();		    		
					getMeetingById(jsonObject.getString("meetingId"));
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad ext or a missing "meetingId" throws after the spinner is shown, so it
					// has to be dismissed here.
					if (meetingProgress != null) {
						meetingProgress.dismiss();
					}
				}
				
				
				break;
			}
			}
			}).show();
		}
	}

	/**
	 * Sends the meeting id with the inherited token and langString as a POST request. The base
	 * address comes from the "serverURL" preference, with a built-in default when that preference
	 * is absent.
	 */
	private void getMeetingById(String meetingId){
		MeetingDetail detail = new MeetingDetail();
		detail.setMeetingId(meetingId);
		detail.setToken(token);
		detail.setLang(langString);
		
		sendRequest(mSharedPreferences.getString("serverURL","https://server.example") +
				"/helper/meeting/getMeetingDetailByMeetingId", detail, "POST",
				ProtocolType.MEETINGBYID, result);
	}
}
