/*
 * Shows one meeting, passed in as JSON by the launching intent, and lets the viewer act on it
 * according to their role. The creator can edit or cancel the meeting. An invited member answers
 * with a receipt (accept or decline). A non-creator reviews a meeting that is waiting for
 * approval. onCreate parses the JSON, then initToolBar creates the toolbar and looks up the views
 * and listeners. pushView fills the fields and sets the flags isReceipt and isStatus, and
 * getMeetingDetail asks the server whether editing is allowed. Clicks go through one listener into
 * shared fields (isReceipt, isStatus, isAttend, status, reason), which cancelMeeting reads to
 * choose one of three requests, all answered by cancelResult.
 */
package com.zallevan.officehelper.activity.meeting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.calendar.NewCalendarActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.smartphone.CallStartType;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.MeetingReceiptDetail;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.send.AuditMeeting;
import com.zallevan.officehelper.protocol.send.CancelMeeting;
import com.zallevan.officehelper.protocol.send.MeetingDetail;
import com.zallevan.officehelper.protocol.send.ReceiptMeeting;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AttendGridViewInnerScroll;
import com.zallevan.officehelper.widget.MessageViewGroup;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * token, langString, mSharedPreferences and sendRequest are used below but not declared here, so
 * they come from BaseActivityWithPattern.
 */
public class MeetingDetialActivity extends BaseActivityWithPattern {

	
	private TextView roomtTextView, startTextView, endTextView, titleTextView,
			hosTextView, devicestTextView, statusTextView,
			receiptTextView, warningTextView,remarkTextView,cycleText;
	private Button changeButton, cancelButton, backButton;
	private ImageView statusImageView, receiptImageView;
	/**
	 * Parsed once in onCreate from the "meetinginfojson" extra, then read by pushView, initWebEx,
	 * the calendar button and the contact dialog.
	 */
	private JSONObject meetingJsonObject;
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the "userid" preference in init; compared with creatorId, holdId and roomManager
	 * to decide which controls the viewer gets.
	 */
	private String loginUserId;
	private TextView createrPhoenTextView;
	private TextView notifyTextView;
	private TextView reNotifyTextView;
	private TextView notifyUnitTextView;
	private TextView reNotifyUnitTextView;

	ToolBar toolBar;
	
	RelativeLayout webxLayout;
	/**
	 * Lead times used by alertWebEx: from 10 minutes before the start the meeting opens directly;
	 * up to 1 hour before, a prompt shows the remaining minutes; earlier, it shows the remaining
	 * hours.
	 */
	private static final int WEBEX_START_HOUR = 1;
	private static final int WEBEX_START_MINUTE = 10;
	/**
	 * 附件
	 */
	private TextView attachView;
	private RelativeLayout attachLayout;

	/**
	 * True only when the meeting is waiting for approval (status 9) and the viewer is not the
	 * creator; the cancel and change buttons then send an audit instead of a cancellation.
	 */
	boolean isStatus = false;
	/**
	 * Value sent with the audit request: the approve paths set "0" and the reject paths set "6".
	 */
	String status = "";
	/**
	 * Text from the dialog or the inline edit field; it is sent as the receipt remark or the audit
	 * reason.
	 */
	String reason = "";
	/**
	 * Set in pushView when a non-creator has to answer with a receipt; cancelMeeting checks it
	 * first, so it wins over isStatus.
	 */
	boolean isReceipt = false;
	/**
	 * The chosen receipt answer: cancelMeeting sends true as status "0" (accept) and false as "1"
	 * (decline).
	 */
	boolean isAttend = false;
	private AttendGridViewInnerScroll attendGridView;
	private AttendGridViewInnerScroll outerGridView;
	/**
	 * Semicolon-separated member ids from the "members" key; it drives the attendee grid,
	 * memberContacts and isReceiptRoomManager.
	 */
	String attendIdString;
	/**
	 * Can hold several ids joined by commas; pushView splits it into dataList entries.
	 */
	String roomManager = "";
	/**
	 * Filled only for the creator, and passed as a Serializable list to MeetingReceiptActivity.
	 */
	List<MeetingReceiptDetail> meetingReceiptDetails = new ArrayList<MeetingReceiptDetail>();
	/**
	 * External invitees built from the "inviters" array; shown in the outer grid and used as the
	 * numbers returned by getInviterNumbers.
	 */
	private List<Contacts> fcUserData = new ArrayList<Contacts>();
	/**
	 * Becomes 1 when the meeting status is 5; passed to the submit screen under the "audit" key.
	 */
	int audit = 0;
	
	private String meetingId;
	private String createId;
	private ProgressDialog meetingProgress;
	private Context context;
	/**
	 * The raw JSON is kept because getAttachList and both edit paths parse it again, into a
	 * JSONObject or a Jackson Meeting.
	 */
	String json;
	String isClick;
	
	private TextView ratestv;
	RelativeLayout ratesly;
	private TextView invitertv;

	/**
	 * Taken from the intent; 2 hides the edit text button in getMeetingState and stops pushView
	 * from showing the rates row.
	 */
	int meetingState = 0;
	String offerValue = "0";

	/**
	 * Chosen in initWebEx: the host gets hostUrl and everyone else gets memberUrl. It stays empty
	 * when there is no WebEx data, and then startWebEx does nothing.
	 */
	String webexUrl = "";
	/**
	 * Shared positive-button handler for both WebEx timing prompts in alertWebEx.
	 */
	private DialogInterface.OnClickListener webexStartBtClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startWebEx();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_detial);
		context = this;
		
		// meetingState defaults to 0 when the extra is missing, so the rates row is shown.
		meetingState = getIntent().getIntExtra("meetingState", 0);
		
		json = getIntent().getExtras().getString("meetinginfojson");
		// If parsing fails, meetingJsonObject stays null and only the stack trace is printed.
		try {
			meetingJsonObject = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Must run first: it creates toolBar and calls init, which looks up every view that
		// getMeetingState and pushView write to.
		initToolBar();
		
		// Can hide the edit text button here; pushView and the server reply may change its
		// visibility again afterwards.
		getMeetingState(meetingState);
		
		pushView(json);
		
		// Runs after pushView because the request needs meetingId, which pushView reads from the
		// JSON.
		getMeetingDetail();
		
	}

	private void initToolBar() {
		// Both right-hand toolbar controls start hidden; the edit text button is shown only if the
		// server later reports that editing is allowed.
		toolBar = new ToolBar(this);
		
		toolBar.setToolbarCentreText(getString(R.string.meeting_detail_title_string));
		
		ToolBar.hideRightButton();
		toolBar.setToolbarRightText(getString(R.string.edit_caption));
		toolBar.hideRightTextButton();
		
		// init must come before setListener, which attaches the listener to the views init found.
		init();
		setListener();
	}

	/**
	 * 查询会议详情
	 */
	private void getMeetingDetail() {
		// Callback for the detail query. Only the first meeting in the result is read, and its
		// allowEdit flag toggles the toolbar's edit text button.
		RequestResult requestResult = new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.MEETINGBYID;
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);

				MyMeetingResult result = (MyMeetingResult) object;
				if (result != null
						&& result.getMeetings() != null
						&& result.getMeetings().get(0) != null) {
					Meeting meeting = result.getMeetings().get(0);
					if (meeting.getAllowEdit() == Meeting.ALLOW_EDIT_YES) {
						toolBar.showRightTextButton();
					} else {
						toolBar.hideRightTextButton();
					}
				}
			}
		};

		// The request carries the meeting id, session token and language from the base class.
		MeetingDetail req = new MeetingDetail();
		req.setMeetingId(meetingId);
		req.setToken(token);
		req.setLang(langString);

		// The base URL comes from the "serverURL" preference, with a built-in default;
		// cancelMeeting builds its URLs the same way.
		sendRequest(mSharedPreferences.getString(
				"serverURL", "https://m.server.example")
				+ "/helper/meeting/getMeetingDetailByMeetingId", req, "POST", ProtocolType.MEETINGBYID, requestResult);
	}
	
	
	/**
	 * 初始化界面
	 */
	private void init() {
		roomtTextView = (TextView) findViewById(R.id.meeting_detail_room_value);
		startTextView = (TextView) findViewById(R.id.meeting_detail_start_time_value);
		endTextView = (TextView) findViewById(R.id.meeting_detail_end_time_value);
		titleTextView = (TextView) findViewById(R.id.meeting_detail_title_value);
		hosTextView = (TextView) findViewById(R.id.meeting_detail_host_value);
		devicestTextView = (TextView) findViewById(R.id.meeting_detail_device_value);
		statusTextView = (TextView) findViewById(R.id.meeting_detail_status_value);

		changeButton = (Button) findViewById(R.id.meeting_detail_change_button);
		cancelButton = (Button) findViewById(R.id.meeting_detail_cancel_button);
		backButton = (Button) findViewById(R.id.meeting_detail_back_button);

		receiptTextView = (TextView) findViewById(R.id.meeting_detail_receipt_value);
		warningTextView = (TextView) findViewById(R.id.meeting_detail_warning_value);
		receiptImageView = (ImageView) findViewById(R.id.meeting_detail_receipt_action);

		remarkTextView = (TextView) findViewById(R.id.meeting_detail_remark_value);
		// loginUserId comes from this preference file, while initWebEx reads "userid" through the
		// base class's mSharedPreferences.
		sharedPreferences = getSharedPreferences("smartofficepreferences",
				MODE_PRIVATE);
		loginUserId = sharedPreferences.getString("userid", "");
		
		
		cycleText = (TextView) findViewById(R.id.meeting_detail_cycle_value);
		
		managerGroupLayout = (LinearLayout) findViewById(R.id.meeting_detail_room_manager_group);
		// Built in code and added to the manager group layout; updateManager later fills it with
		// one button per room manager.
		managerViewGroup = new MessageViewGroup(this);
		managerGroupLayout.addView(managerViewGroup, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		webxLayout = (RelativeLayout) findViewById(R.id.meeting_detail_wbex);
		
		receiptLayour = (RelativeLayout) findViewById(R.id.meeting_detail_receipt_ly);
		retv = (TextView) findViewById(R.id.meeting_detail_receipt_title);
		reEditText = (EditText) findViewById(R.id.meeting_detail_receipt_et);
		receiptNO = (Button) findViewById(R.id.meeting_detail_receipt_no);
		receiptYES = (Button) findViewById(R.id.meeting_detail_receipt_yes);
		
		
		createrPhoenTextView= (TextView) findViewById(R.id.meeting_submit_host_phone_value);
		notifyTextView = (TextView) findViewById(R.id.meeting_submit_notify_1_value);
		reNotifyTextView = (TextView) findViewById(R.id.meeting_submit_notify_2_value);
		notifyUnitTextView = (TextView) findViewById(R.id.meeting_submit_notify_1_unit);
		reNotifyUnitTextView = (TextView) findViewById(R.id.meeting_submit_notify_2_unit);
		attachView = (TextView) findViewById(R.id.meeting_detail_annex_value);
		attachLayout = (RelativeLayout) findViewById(R.id.meeting_detail_annex_rl);
		notifyLayout= (LinearLayout) findViewById(R.id.meeting_detail_notify_info);
		notifyTv =(TextView)findViewById(R.id.meeting_detail_notify_value);
		
		
		ratesly=(RelativeLayout)findViewById(R.id.meeting_detail_rates_ly);
		ratestv=(TextView)findViewById(R.id.meeting_detail_rates_value);
		
		invitertv=(TextView)findViewById(R.id.meeting_detail_outer_value);
		
		attendGridView = (AttendGridViewInnerScroll) findViewById(R.id.attend_gv);
		outerGridView = (AttendGridViewInnerScroll) findViewById(R.id.outer_gv);
		
		// Both attendee grids get the page's ScrollView through setParentScrollView.
		attendGridView.setParentScrollView((ScrollView) findViewById(R.id.meeting_detail_view));
		outerGridView.setParentScrollView((ScrollView) findViewById(R.id.meeting_detail_view));
	}

	String responseInfo;
	
	
	/**
	 * 更新界面
	 * @param json
	 */
	private void pushView(String json) {
		// Resolves user ids to display names for the host and the room managers.
		ContactDataUpdate update = ContactDataUpdate.getInstance();
		
		Log.i("webex", "meeting info is: " + json);
		
		// Called before the try block, so the WebEx entry is set up even if a later key is
		// missing.
		initWebEx(meetingJsonObject);
		
		// One try covers all these reads: a missing key skips the rest of the block, so meetingId,
		// createId, responseInfo, roomManager and offerValue keep their earlier values.
		try {
			roomtTextView.setText(meetingJsonObject.getString("meetingRoomName"));
			startTextView.setText(meetingJsonObject.getString("startTime"));
			endTextView.setText(meetingJsonObject.getString("endTime"));
			titleTextView.setText(meetingJsonObject.getString("meetingName"));
			// meetingId is needed later by getMeetingDetail and every request sent by
			// cancelMeeting.
			meetingId = meetingJsonObject.getString("id");
			
			String hostName = update.getNameById(meetingJsonObject
					.getString("holdId"));
			
			hosTextView.setText(hostName);
			remarkTextView.setText(StringUtil.isNotBlank(meetingJsonObject
					.getString("remark")) ? meetingJsonObject
					.getString("remark") : "");
			
			int remindTypeInt = meetingJsonObject.getInt("remindType");
			
			warningTextView
					.setText(getRemind(remindTypeInt));
		
			createId = (meetingJsonObject.getString("creatorId"));
			// A viewer who did not create the meeting loses the edit text button and the admin
			// layout.
			if (!createId.equals(loginUserId)) {
				toolBar.hideRightTextButton();
				hideAdminLayout();
			}
			
			responseInfo = meetingJsonObject.getString("responseInfo");
			roomManager = meetingJsonObject.getString("roomManager");
			offerValue = meetingJsonObject.getString("offerValue");
			// The rates row shows for any meetingState other than 2; the status 9 case below also
			// shows it, regardless of meetingState.
			if (meetingState != 2) {
				ratesly.setVisibility(View.VISIBLE);
				ratestv.setText(offerValue+getString(R.string.meeting_submit_currency));
			}
			createrPhoenTextView.setText(StringUtil.null2blank(meetingJsonObject.getString("contact")));
		// 提醒方式
			String notifyONe = meetingJsonObject.getString("tip1");
			// A blank tip1 is treated as "0" so parseInt does not throw. For example, "" becomes
			// "0", which hides the notify layout and shows the no-notify text. Any other value
			// joins the tip1 and tip2 descriptions with a comma.
			if(StringUtil.isBlank(notifyONe)){
				notifyONe = "0";
			}
			int notifyIntOne = Integer.parseInt(notifyONe);
			
			if(notifyIntOne==0){
				notifyLayout.setVisibility(View.GONE);
				notifyTv.setText(R.string.no_meeting_notify);
				
			}else{
				notifyTv.setText(MeetingTool.setNotifyString(notifyONe, context)+","+MeetingTool.setNotifyString(meetingJsonObject.getString("tip2"), context));
			
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Each comma-separated manager id becomes one dataList entry with isClick "1". For
		// example, "a,b" gives two entries, while "a" or "" gives a single entry holding that
		// string as its userId.
		if (roomManager.contains(",")) {
			String[] manager = roomManager.split(",");
			StringBuffer sb = new StringBuffer();
			for (String mng : manager) {
				Map<String, String> map = new HashMap<String, String>();
				String userName = update.getNameById(mng);
				map.put("userId", mng);
				map.put("userName", userName);
				map.put("isClick", "1");
				sb.append(",").append(userName);
				dataList.add(map);
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			String userName = update.getNameById(roomManager);
			map.put("userId",roomManager);
			map.put("userName", userName);
			map.put("isClick", "1");
			dataList.add(map);
		}
		// 会议接口查询状态
		int meetingStatus = 0 ;
		int isNeedConfirm = 0;
		JSONArray array = null;
		// meetingStatus stays 0 if "status" is missing or not numeric; any later exception in this
		// block leaves isNeedConfirm at 0 and array at null.
		try {
			meetingStatus = Integer.parseInt(meetingJsonObject
					.getString("status"));
			if (meetingStatus==5) {
				audit = 1;
			}
			attendIdString = meetingJsonObject.getString("members");
			array = new JSONArray(responseInfo);
			isNeedConfirm = meetingJsonObject.getInt("isNeedConfirm");
			// A deleted meeting shows a toast and closes the screen, and the return skips the rest
			// of pushView.
			if (meetingStatus == 3) {// 会议状态被删除后，不显示会议
				Util.sendToast(R.string.meeting_had_cancel);
				finish();
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断当前用户是否需要回执
		if(!"null".equals(responseInfo)){
			// When no receipt is required, non-creators lose the toolbar's right button.
			if (isNeedConfirm == 0) {// 不需要回执
				receiptTextView.setText(getString(R.string.title_meeting_receipt_string_NO));
				if (!loginUserId.equals(createId)) {
					toolBar.right_btn
							.setVisibility(View.GONE);
				}
			}else{
				// Meetings waiting for approval (status 9) get no receipt handling; the status
				// switch below sets them up for review instead.
				if (meetingStatus != 9) {// 非 待审批会议
					// The creator sees how many receipts have arrived. For example, three entries
					// in responseInfo put 3 between the two attend strings. The receipt icon opens
					// the full list.
					if (loginUserId.equals(createId)) {// 创建人显示回执人数，其他人只显示回执状态
						// 创建人回执显示已接收或拒绝人数
						if (array.length() > 0) {
							try {
								meetingReceiptDetails = getReceiptDetails(array);
								receiptTextView
										.setText(getString(R.string.meeting_receipt_string_attend_01)
												+ array.length()
												+ getString(R.string.meeting_receipt_string_attend_02));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							receiptTextView
									.setText(getString(R.string.title_meeting_receipt_string_YES_01
											));
						}
						receiptImageView.setVisibility(View.VISIBLE);
					} else {// 当前用户不是创建人
						// The branch runs if the room-manager string equals one of the member ids,
						// or if the viewer is not that string. A room manager who is not a member
						// takes the else path and gets no receipt controls.
						if(isReceiptRoomManager() || !loginUserId.equals(roomManager)){
							// 根据当前用户自己的回执状态进行判断
							if (array.length() > 0) {//表示有人回执
								// Starts at 1 so a failed lookup is treated like a stored decline.
								int receiptStatus = 1;
								try {
									receiptStatus = findCurrentUserReceptStatus(array);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 如果当前用户已经回执，就不允许点击状态
								if (receiptStatus != -1) {// 回执过
									TextView topRespResultTv = (TextView) findViewById(R.id.resp_result_tv);
									findViewById(R.id.resp_result_ly).setVisibility(View.VISIBLE);
									
									if (receiptStatus == 1) {// 拒绝回执1-拒绝，0-接收
										receiptTextView
												.setText(getString(R.string.meeting_receipt_string_decline));
										topRespResultTv.setText(R.string.meeting_detail_receipt_result_no);
									} else {//接收回执
										receiptTextView
												.setText(getString(R.string.meeting_receipt_string_agree));
										topRespResultTv.setText(R.string.meeting_detail_receipt_result_yes);
										}
									ToolBar.right_btn.setVisibility(View.GONE);
									receiptImageView.setVisibility(View.GONE);
								} else {// 当前用户还没有回执
									findViewById(R.id.resp_result_ly).setVisibility(View.GONE);
									receiptTextView.setText(getString(R.string.title_meeting_receipt_string_YES));
									receiptImageView.setVisibility(View.VISIBLE);
									// The inline receipt panel opens only for a normal meeting
									// (status 0) that the viewer has not answered yet.
									if (meetingStatus == 0) {
										receiptView(false);
									}
								}
								// For any status other than normal, the receipt controls are
								// hidden even if the viewer has not answered.
								if (meetingStatus != 0) {
									ToolBar.right_btn.setVisibility(View.GONE);
									receiptImageView.setVisibility(View.GONE);
								}
								
							}
							isReceipt = true;
						}else{
							ToolBar.right_btn.setVisibility(View.GONE);
							isReceipt = false;
						}
						
					}
				}
			}	
		}
		// 会议接口 查询出来的外部参会人员
		try {
			// Each inviter becomes a Contacts entry. Every field has its own try, so a missing key
			// leaves that field unset and the contact is still added.
			JSONArray jsArray = new JSONArray(meetingJsonObject.getString("inviters"));
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsObject = jsArray.getJSONObject(i);
				Contacts contacts = new Contacts();
				try {
					contacts.setId(jsObject.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					contacts.setName(jsObject.getString("userName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					contacts.setMobileNumber(jsObject.getString("mobilePhone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					contacts.setEmail(jsObject.getString("email"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contacts.setAdType(true);
				fcUserData.add(contacts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outerGridView.setAttends(fcUserData);
		// Member ids are split on ";". The host's id is skipped, and ids that ContactsCache cannot
		// resolve are dropped from the grid.
		if (attendIdString != null) { // memberids 参数，转成contacts集合
			List<Contacts> listData = new ArrayList<Contacts>();
			String[] attendId = attendIdString.split(";");
			for (int i = 0; i < attendId.length; i++) {
				try {
					if (!meetingJsonObject.getString("holdId").equals(
							attendId[i])) {
						Contacts contacts = ContactsCache.getInstance().getContactsByUserId(attendId[i]);
						if (contacts != null) {
							listData.add(contacts);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			attendGridView.setAttends(listData);
		}
		
		
		StringBuilder inviterNamebBuilder = new StringBuilder("");
		if (fcUserData != null && fcUserData.size() > 0) {
			for (int i = 0; i < fcUserData.size(); i++) {
				inviterNamebBuilder.append(fcUserData.get(i).getName()).append(", ");
			}
		}
		
		try {
			String deviceNameStr = meetingJsonObject.getString("roomDevices");
			// An empty value, or the text "null", leaves the device view showing whatever the
			// layout set.
			if (!"null".equals(deviceNameStr)&&!"".equals(deviceNameStr)) {
				devicestTextView.setText(deviceNameStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Status codes 0 to 6 use the same index in this array, and status 9 uses index 7.
		String meetingStatusArrayStrings[] = getResources().getStringArray(R.array.meeting_status);
		
		switch (meetingStatus) {
		// Normal meeting: a non-creator without a receipt duty loses cancel and change, and a
		// receipt duty relabels them as decline and accept.
		case 0:// 会议状态正常
			statusTextView.setText(meetingStatusArrayStrings[0]);
			ToolBar.right_btn.setVisibility(View.VISIBLE);
			if (!loginUserId.equals(createId) && !isReceipt) {
				cancelButton.setVisibility(View.GONE);
				changeButton.setVisibility(View.GONE);
			}
			if (isReceipt) {
				cancelButton.setText(getString(R.string.meeting_detail_receipt_no));
				changeButton.setText(getString(R.string.meeting_detail_receipt_yes));
			}
			break;
		case 1:// 会议状态已经开始
			ToolBar.right_btn.setVisibility(View.GONE);
			statusTextView.setText(meetingStatusArrayStrings[1]);

			break;
		case 2:// 会议状态已经结束
			ToolBar.right_btn.setVisibility(View.GONE);
			statusTextView.setText(meetingStatusArrayStrings[2]);
			break;
		case 3:// 会议状态已删除
			ToolBar.right_btn.setVisibility(View.GONE);
			statusTextView.setText(meetingStatusArrayStrings[3]);

			break;
		case 4:// 会议状态已取消
			ToolBar.right_btn.setVisibility(View.GONE);
			statusTextView.setText(meetingStatusArrayStrings[4]);
			break;
		case 5:// 会议状态已归档
			statusTextView.setText(meetingStatusArrayStrings[5]);
			break;
		case 6:// 会议状态已关闭
			statusTextView.setTextColor(getResources().getColor(R.color.meeting_status_colse));
			statusTextView.setText(meetingStatusArrayStrings[6]);
			break;
		// Pending approval: a non-creator becomes the reviewer. The buttons are relabeled, the
		// inline panel opens in review mode, and the early break skips the reset of isStatus to
		// false.
		case 9:// 会议状态待审批
			statusTextView.setText(meetingStatusArrayStrings[7]);
			ToolBar.right_btn.setVisibility(View.VISIBLE);
			ratesly.setVisibility(View.VISIBLE);
			ratestv.setText(offerValue+getString(R.string.meeting_submit_currency));
			if (!loginUserId.equals(createId)) { // 非创建人显示审批按钮
				cancelButton.setText(getString(R.string.meeting_detail_review_No));
				changeButton.setText(getString(R.string.meeting_detail_review_YES));
				isStatus = true;
				receiptView(true);
				break;
			}
			isStatus = false;
			break;
		}
		
		
		try {
			// CYCLE_TYPE_NO leaves the cycle text as it was. Week is mapped to 1 and month to 2
			// for getCycle, and any other value passes through unchanged, falling to getCycle's
			// default text.
			int cycle = meetingJsonObject.getInt("cycleType");
			if (cycle != Meeting.CYCLE_TYPE_NO) {
				
				if(cycle == Meeting.CYCLE_TYPE_WEEK){
					cycle=1;
				}else if(cycle == Meeting.CYCLE_TYPE_MONTH){
					cycle = 2;
				}

				cycleText.setText(getCycle(cycle));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Must run after dataList has been filled above, because it builds one button per entry.
		updateManager();
		
		// The list is stored as attachView's tag so openAttachListActivity can read it later; a
		// null or empty list shows the no-attachment text and hides the arrow.
		List<Meeting.Attachment> attachList = getAttachList();
		if (attachList == null || attachList.size() == 0) {
			attachView.setText(R.string.no_attachment);
			findViewById(R.id.meeting_detail_annex_action).setVisibility(View.GONE);
		} else {
			attachView.setText(attachList.size() + getString(R.string.attachment_count));
		}
		attachView.setTag(attachList);
		
		// Resolved member contacts that popupContactDialog uses for voice, multi-call, SMS and
		// mail.
		memberContacts = update.getContactsListByIds(attendIdString);
		try {
			// The smart-phone entry is shown only to the creator or the host.
			if (createId.equals(loginUserId) 
					|| loginUserId.equals(meetingJsonObject.getString("holdId"))) {
				findViewById(R.id.smart_phone_tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.smart_phone_tv).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<Contacts> memberContacts;

	/**
	 * 查找当前登陆人的回执状态，未回执返回-1
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	private int findCurrentUserReceptStatus(JSONArray array) throws JSONException {
		// Scans the responses for PrefName.getCurrUserId() and returns the status of the first
		// match. A null array or no match returns -1, and an entry without "userId" throws to the
		// caller.
		int receiptStatus = -1;
		if (array != null) {
			for (int j = 0; j < array.length(); j++) {
				String userId = PrefName.getCurrUserId();
				String userIdTemp = array.getJSONObject(j).getString("userId");
				if (userId.equals(userIdTemp)) {
					receiptStatus = array.getJSONObject(j).getInt("status");
					break;
				}
			}
		}
		
		return receiptStatus;
	}
	
	
	/**
	 * 去除附件及工具布局
	 */
	private void hideAdminLayout() {
		// Hides the admin layout and its divider together so no stray divider is left.
		findViewById(R.id.admin_layout).setVisibility(View.GONE);
		
		findViewById(R.id.admin_layout_divider).setVisibility(View.GONE);
	}


	private List<Meeting.Attachment> getAttachList() {
		
		try {
			// Parses the raw json string again, not meetingJsonObject.
			JSONObject jsonObject = new JSONObject(this.json);
			JSONArray docListJson = jsonObject.getJSONArray("docList");
			
			List<Meeting.Attachment> attachList = null;
			// Each docList entry is converted back to text and mapped by Jackson into
			// Meeting.Attachment. Any failure returns null instead of a partial list, and an empty
			// docList returns an empty list.
			ObjectMapper objectMapper = new ObjectMapper();
			
			attachList = new ArrayList<Meeting.Attachment>();
			for (int i = 0; i < docListJson.length(); i++) {
				JSONObject jObject = docListJson.getJSONObject(i);
				Meeting.Attachment attachment = objectMapper.readValue(jObject.toString(), Meeting.Attachment.class);
				attachList.add(attachment);
			}
			return attachList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		} catch (JsonMappingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * 设置WEBEX入口
	 * @param meetingJsonObject 
	 */
	private void initWebEx(JSONObject meetingJsonObject) {
		// The WebEx row appears only when the "hostUrl" key exists and at least one of hostUrl or
		// memberUrl is not blank.
		boolean ishasKey = meetingJsonObject.has("hostUrl");
		try {
			if (ishasKey) {
				String hostUrl = meetingJsonObject.getString("hostUrl");
				String memberUrl = meetingJsonObject.getString("memberUrl");
				//获取会议状态
				String status = meetingJsonObject.getString("status");
				if (StringUtil.isNotBlank(hostUrl) || StringUtil.isNotBlank(memberUrl)) {
					String userId = mSharedPreferences.getString("userid", "");
					mSharedPreferences.getString("useremail", "");
					String meetingHost = meetingJsonObject.getString("holdId");
					
					//主持人使用hostUrl，其他人使用memberUrl
					if (userId.equals(meetingHost)) {
						webexUrl = hostUrl;
					} else {
						webexUrl = memberUrl;
					}
					
					Log.i("webex", "webex url is" + webexUrl);
					
					//会议开始时间
					final long startTime = Long.parseLong(meetingJsonObject.getString("beginTime"));
					
					//会议结束时间
					long endTime = Long.parseLong(meetingJsonObject.getString("stopTime"));
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTime(new Date(endTime));
					
					webxLayout.setVisibility(View.VISIBLE);
					
					//获取按钮,并设置按钮
					Button startButton = (Button) findViewById(R.id.meeting_detail_wbex_start_bt);
					// The start button is disabled once the end time has passed, or when the
					// status is neither "0" (normal) nor "1" (started). Otherwise a click runs the
					// timing check in alertWebEx.
					if (Calendar.getInstance().after(endCalendar) //会议结束小于当前时间
							|| !("0".equals(status) || "1".equals(status))) { //不是正常状态
						startButton.setEnabled(false);
					} else {
						startButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertWebEx(startTime);
								
							}
						});
					}
					
				}
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * 弹出进入WEB_EX的选择框
	 */
	protected void alertWebEx(long startTime) {
		// Decides how to enter WebEx from how far away the start is. For example, starting in 5
		// minutes opens it at once, because now plus 10 minutes is after the start. Starting in 30
		// minutes fails the 10-minute test but passes the 1-hour test, so the prompt shows 30.
		// Starting in 3 hours shows the hour prompt with 3, because 10,800,000 ms divided by
		// 3,600,000 is 3.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(new Date(startTime));
		
		Calendar currCalendar = Calendar.getInstance();
		// A meeting that has already started opens directly.
		if (currCalendar.after(startCalendar)) { //如果当前时间大于开始时间
			startWebEx();
		} else {
			currCalendar = Calendar.getInstance();
			int minute = WEBEX_START_MINUTE; //提前10分钟
			currCalendar.add(Calendar.MINUTE, minute);
			if (currCalendar.after(startCalendar)) { //从当前时间计算，再加上提前进入时间，大于开始时间
				startWebEx();
			} else {
				currCalendar = Calendar.getInstance();
				int hour = WEBEX_START_HOUR;//提前1小时
				currCalendar.add(Calendar.HOUR_OF_DAY, hour);
				
				if (currCalendar.after(startCalendar)) {
					currCalendar = Calendar.getInstance();
					// The minute count uses integer division, so 29 minutes 50 seconds shows as
					// 29.
					long diff = startCalendar.getTimeInMillis() - currCalendar.getTimeInMillis();
					
					new AlertDialog.Builder(this)
						.setTitle(getString(R.string.webex_before_alert_title))
						.setMessage(getString(R.string.webex_before_alert_message1) 
								+ (int) diff/(60*1000) + getString(R.string.webex_before_alert_message2))
						.setPositiveButton(getString(R.string.webex_before_alert_button), webexStartBtClick)
						.setNegativeButton(getString(R.string.webex_before_alert_button_cancel), null)
						.show();
				} else {
					
					currCalendar = Calendar.getInstance();
					long diff = startCalendar.getTimeInMillis() - currCalendar.getTimeInMillis();
					
					new AlertDialog.Builder(this)
						.setTitle(getString(R.string.webex_before_alert_title))
						.setMessage(getString(R.string.webex_before_alert_message_hour1) 
								+ (int) (diff/(1000*60*60)) + getString(R.string.webex_before_alert_message_hour2))
						.setPositiveButton(getString(R.string.webex_before_alert_button), webexStartBtClick)
						.setNegativeButton(getString(R.string.webex_before_alert_button_cancel), null)
						.show();				
				}
			}
			
		}
		
	}

	/**
	 * 进入会议
	 */
	private void startWebEx() {
		// Opens the URL with an ACTION_VIEW intent so the system picks the app; a blank URL does
		// nothing.
		if (!StringUtil.isBlank(webexUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(webexUrl);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// Every clickable control shares one listener, which dispatches on the view id.
		toolBar.left_btn.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		changeButton.setOnClickListener(listener);
		
		backButton.setOnClickListener(listener);
		receiptImageView.setOnClickListener(listener);
		findViewById(R.id.meeting_detail_add_calendar_button).setOnClickListener(listener);
		receiptNO.setOnClickListener(listener);
		receiptYES.setOnClickListener(listener);
		toolBar.right_text_btn.setOnClickListener(listener);
		attachLayout.setOnClickListener(listener);
		findViewById(R.id.smart_phone_tv).setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				MeetingDetialActivity.this.finish();
				break;
			
			// Deserializes the raw json into a Meeting for the submit screen. When that screen
			// returns RESULT_OK, onActivityResult closes this screen too.
			case R.id.toolbar_right_button:
				try {
				    Intent intent = new Intent(MeetingDetialActivity.this, MeetingSubmitActivity.class);
				    
				    ObjectMapper objectMapper = new ObjectMapper();
				    Meeting meeting = objectMapper.readValue(json, Meeting.class);
				    intent.putExtra("meetingObject", meeting);
				    startActivityForResult(intent, REQUEST_CODE_CANCEL_MEETING);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			// The same button declines a receipt, rejects a review, or asks to cancel the meeting,
			// depending on the flags set in pushView.
			case R.id.meeting_detail_cancel_button:
				if (isReceipt) {//回执
					isAttend = false;
					receiptDialog();
				} else if (isStatus) {
					reViewDialog();
				} else {
					dialog();
				}
				break;

			case R.id.meeting_detail_change_button:
				if (isReceipt) {//回执
					isAttend = true;
					receiptDialog();
				}else{
					// A reviewer approves at once with status "0" and no dialog. cancelMeeting
					// dismisses this spinner and shows its own.
					if(isStatus){
						status = "0";
						meetingProgress = new ProgressDialog(context);
						meetingProgress
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						meetingProgress
								.setMessage(getString(R.string.meeting_submit_review_alert));
						meetingProgress.setCancelable(false);
						meetingProgress.show();
						cancelMeeting();
					}else{
						// 将json传递到Submit页面
						Bundle bundle = new Bundle();
						bundle.putString("json", json);
						try {
							bundle.putSerializable("meetingObject", new ObjectMapper().readValue(json, Meeting.class));
						} catch (IOException e) {
							e.printStackTrace();
						}
						bundle.putBoolean("title_tag", true);
						bundle.putInt("audit", audit);
						JumpToActivity(MeetingSubmitActivity.class, bundle);
					}
				}
				break;

			case R.id.meeting_detail_receipt_action:// 如果点击回执，查看管理员的回执视图与成员的回执视图不同
				// The creator opens the receipt list; anyone else only relabels the two buttons as
				// decline and accept.
				if (loginUserId.equals(createId)) {
					Bundle bundle = new Bundle();
					// 传递responseInfo对象
					bundle.putString("responseInfo", responseInfo);
					// 传递List<MeetingReceiptDetail>对象
					bundle.putSerializable("list",
							(Serializable) meetingReceiptDetails);
					JumpToActivity(MeetingReceiptActivity.class, bundle);
				}else{
					cancelButton.setText(getString(R.string.meeting_detail_receipt_no));
					changeButton.setText(getString(R.string.meeting_detail_receipt_yes));
				}
				
				break;

			case R.id.meeting_detail_add_calendar_button:
				try {
					Intent intent = new Intent();
					intent.setClass(context, NewCalendarActivity.class);
					// Pre-fills a new calendar entry with the meeting name and the start and end
					// millisecond timestamps.
					intent.putExtra("calendarContent", meetingJsonObject.getString("meetingName"));
					long startTime = Long.parseLong(meetingJsonObject.getString("beginTime"));
					long endTime = Long.parseLong(meetingJsonObject.getString("stopTime"));
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Inline panel decline: a receipt sets isAttend false, otherwise the reject status "6"
			// is used. The reason comes from the inline field, and the keyboard is closed before
			// the request is sent.
			case R.id.meeting_detail_receipt_no:
				if(isReceipt){
					isAttend =false;
				}else{
					status ="6";
				}
				reason = reEditText.getText().toString();
				Util.hideKeyboard(reEditText, MeetingDetialActivity.this);
				cancelMeeting();
				break;
			// Inline panel accept: a receipt sets isAttend true, otherwise the approve status "0"
			// is used.
			case R.id.meeting_detail_receipt_yes:
				if(isReceipt){
					isAttend = true;
				}else{
					status = "0";
				}
				reason = reEditText.getText().toString();
				Util.hideKeyboard(reEditText, MeetingDetialActivity.this);
				cancelMeeting();
				break;
			case R.id.meeting_detail_annex_rl:
				openAttachListActivity();
				break;
			case R.id.smart_phone_tv:
				popupContactDialog();
				break;
			}
		}
	};
	
	/**
	 * Request code for the submit screen; a RESULT_OK under this code closes the detail screen.
	 */
	public static final int REQUEST_CODE_CANCEL_MEETING = 10;

	private Button managerCancelBtn;
	Button receiptNO;// 拒绝
	Button receiptYES;// 接收
	RelativeLayout receiptLayour;// 回执布局
	private TextView retv;//回执标题
	EditText reEditText;
	/**
	 * Shared callback for the receipt, audit and cancel requests. Only the cancel path shows a
	 * cancel toast, and only the audit path shows an audit toast. It hides the inline panel and
	 * sets RESULT_OK without closing the screen.
	 */
	RequestResult cancelResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.CANCELMEETING;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			meetingProgress.dismiss();
			if (!isStatus && !isReceipt) {
				Util.sendToast(R.string.cancel_meeting_success);
			}
			if (isStatus) {
				Util.sendToast(R.string.audit_meeting_success);
			}
			receiptLayour.setVisibility(View.GONE);
			MeetingDetialActivity.this.setResult(RESULT_OK);
		}

		@Override
		public void onFailure(CharSequence failure) {
			// The failure text is shown as a toast and the spinner is dismissed.
			super.onFailure(failure);
			Util.sendToast(failure);
			meetingProgress.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence errormsg) {
			// The error path dismisses the spinner without a toast of its own here.
			super.OnErrorResult(errormsg);
			meetingProgress.dismiss();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CANCEL_MEETING:
				setResult(RESULT_OK);
				MeetingDetialActivity.this.finish();
				break;

			default:
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 参会人员联系方式选择框 
	 */
	protected void popupContactDialog() {
		// Items are matched by index: 0 is voice notice and 1 is multi-call, both needing CaaS to
		// be active; 2 sends an SMS and 3 a mail. The message text is the notice prefix plus the
		// meeting name, or empty if the name is missing.
		new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.caas_alert_types), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								String content = "";
								try {
									content = getString(R.string.voice_notice_meeting_content_pre) 
												+  meetingJsonObject.getString("meetingName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								switch (which) {
								case 0:// 语音通知
									if (!AppManager.isCaasActive()) {
										Util.sendToast(R.string.function_not_active);
										break;
									}
									intent.setClass(MeetingDetialActivity.this, NewVoiceNoticeActivity.class);
									intent.putExtra("callerContacts", (Serializable) memberContacts);
									intent.putExtra("content", content);
									intent.putExtra("unknowNumber", getInviterNumbers());
									intent.putExtra("callStartType", CallStartType.MEETING);
									startActivity(intent);
									break;
								case 1:// 多方通话
									if (!AppManager.isCaasActive()) {
										Util.sendToast(R.string.function_not_active);
										break;
									}
									intent.setClass(MeetingDetialActivity.this, NewMultiCallActivity.class);
									intent.putExtra("callerContacts", (Serializable) memberContacts);
									intent.putExtra("unknowNumber", getInviterNumbers());
									intent.putExtra("callStartType", CallStartType.MEETING);
									startActivity(intent);
									break;
								case 2:// 发送短信
									PhoneUtil.sendSms(MeetingDetialActivity.this, getMemberMobiles(memberContacts), content);
									break;
								case 3:// 发送邮件
									MailUtil.sendMailTo(MeetingDetialActivity.this, getMemberMails(memberContacts), content);
									break;
								default:
									break;
								}
								
							}
							
							// Puts PhoneUtil.splite before each member's mobile number, then drops
							// the first character of the joined text. Returns null when members is
							// null or the text is one character or shorter.
							private String getMemberMobiles(List<Contacts> members) {
								String unknowNumber = null;
								if (members != null) {
									StringBuffer sb = new StringBuffer();
									for (Contacts cont : members) {
										sb.append(PhoneUtil.splite).append(cont.getMobileNumber());
									}
									if (sb.length() > 1) {
										unknowNumber = sb.substring(1);
									}
								}
								return unknowNumber;
							}

							// One slot per member, filled with that member's email; a null member
							// list returns null.
							private String[] getMemberMails(List<Contacts> members) {
								String[] mails = null;
								if (members != null) {
									mails = new String[members.size()];
									for (int i = 0; i < mails.length; i++) {
										mails[i] = members.get(i).getEmail();
									}
								}
								return mails;
							}
						}).show();
	}
	
	/**
	 * 得到外部人员的手机号码
	 * @return
	 */
	protected String getInviterNumbers() {
		// Joins the inviters' mobile numbers with commas. For example, "111" and "222" build
		// ",111,222", which becomes "111,222". No inviters gives null.
		StringBuffer sb = new StringBuffer();
		for (Contacts contact : fcUserData) {
			sb.append(",").append(contact.getMobileNumber());
		}
		return sb.length() > 1 ? sb.substring(1) : null;
	}


	/**
	 * Only meetingState 2 (expired) acts here, hiding the edit text button.
	 */
	private void getMeetingState(int meetingstate) {
		switch (meetingstate) {
		case 2://会议已过期
			toolBar.hideRightTextButton();
			break;

		default:
			break;
		}
	}

	private List<MeetingReceiptDetail> getReceiptDetails(JSONArray array)
			throws JSONException {
		// Each response becomes a MeetingReceiptDetail. A missing key throws, and pushView then
		// keeps the previous, empty list.
		List<MeetingReceiptDetail> list = new ArrayList<MeetingReceiptDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			MeetingReceiptDetail detail = new MeetingReceiptDetail();
			detail.setUserId(object.getString("userId"));
			int status = object.getInt("status");
			detail.setStatus(status);
			detail.setRemark(object.getString("remark"));
			detail.setResTime(object.getString("resTime"));
			detail.setUserName(object.getString("userName"));
			list.add(detail);
		}
		return list;
	}

	private boolean isReceiptRoomManager() {
		// Compares the whole roomManager string with each member id. A comma-separated manager
		// list therefore matches only if some member id equals the full string.
		String[] arr = attendIdString.split(";");
		boolean isTrue = false;
		for (int i = 0; i < arr.length; i++) {
			if (roomManager.equals(arr[i])) {
				isTrue = true;
				break;
			}
		}
		return isTrue;
	}

	/**
	 * Maps 0, 1 and 2 to the three cycle texts; any other value keeps the first text.
	 */
	private String getCycle(int cycle) {
		String str = getString(R.string.meeting_cycle_01);
		switch (cycle) {
		case 0:
			str = getString(R.string.meeting_cycle_01);
			break;
		case 1:
			str = getString(R.string.meeting_cycle_02);
			break;
		case 2:
			str = getString(R.string.meeting_cycle_03);
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * One map per room manager with keys userId, userName and isClick; filled by pushView and read
	 * by updateManager and showMoreManager.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	ManagerListView managerAdapter;
	ListView managerListView;
	
	LinearLayout notifyLayout;
	private TextView notifyTv;
	LinearLayout managerGroupLayout;

	private MessageViewGroup managerViewGroup;
	
	/**
	 * 点击管理员查看更多管理员的视图处理
	 */
	private void showMoreManager() {
		// Binds an adapter over dataList; tapping a row opens that manager's contact detail by
		// userId.
		managerAdapter = new ManagerListView(dataList);
		managerListView.setAdapter(managerAdapter);
		
		managerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", dataList.get(position).get("userId"));
				JumpToActivity(ContactDetialActivity.class, bundle);
			}
		});
	}

	private void receiptDialog() {
		 LayoutInflater inflater= getLayoutInflater();
	    View view=inflater.inflate(R.layout.activity_meeting_dilog, null);
	    final EditText editText=(EditText)view.findViewById(R.id.meeting_dialog_editText);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title asks for a remark when accepting and a decline reason when declining.
		if (isAttend) {
			builder.setTitle("备注");
		} else {
			builder.setTitle("请输入拒绝理由");
		}
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {//反馈
				dialog.dismiss();
				// RESULT_OK is set before the request is sent, so the calling screen is told to
				// refresh even if the request fails.
				MeetingDetialActivity.this.setResult(RESULT_OK);
				meetingProgress = new ProgressDialog(context);
				meetingProgress
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				meetingProgress
						.setMessage(getString(R.string.meeting_submit_receipt_alert));
				meetingProgress.setCancelable(false);
				meetingProgress.show();

				reason = editText.getText().toString();
				cancelMeeting();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void reViewDialog(){
		 LayoutInflater inflater= getLayoutInflater();
		 View view=inflater.inflate(R.layout.activity_meeting_dilog, null);
		 final EditText editText=(EditText)view.findViewById(R.id.meeting_dialog_editText);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入拒绝理由");
			builder.setView(view);
			builder.setPositiveButton(getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {//审核不通过
					//保存不通过的理由反馈到服务器
					dialog.dismiss();
					MeetingDetialActivity.this.setResult(RESULT_OK);
					meetingProgress = new ProgressDialog(context);
					meetingProgress
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					meetingProgress
							.setMessage(getString(R.string.meeting_submit_review_alert));
					meetingProgress.setCancelable(false);
					meetingProgress.show();

					reason = editText.getText().toString();
					// Review rejection always sends status "6" with the typed reason.
					status="6";
					cancelMeeting();
				}
			});
			builder.setNegativeButton(getString(R.string.alert_cancle_button_caption), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}

	public void dialog() {//提示
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.meeting_cancel_title));
		builder.setPositiveButton(getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After confirmation the spinner is shown and cancelMeeting sends the
						// cancel request, because neither flag is set on this path.
						MeetingDetialActivity.this.setResult(RESULT_OK);
						// 请稍后
						meetingProgress = new ProgressDialog(context);
						meetingProgress
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						meetingProgress
								.setMessage(getString(R.string.meeting_cancel_delete));
						meetingProgress.setCancelable(false);
						meetingProgress.show();
						// 调取取消会议的接口
						cancelMeeting();
					}
				});
		builder.setNegativeButton(
				getString(R.string.alert_cancle_button_caption),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void cancelMeeting() {
		// Any open spinner is dismissed and replaced, so only one shows while the request runs.
		if (meetingProgress != null && meetingProgress.isShowing()) {
			meetingProgress.dismiss();
		}
		meetingProgress = new ProgressDialog(context);
		meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String statusValue; 
		// Receipts are checked first: they go to responseMeetingInviter with "0" to accept or "1"
		// to decline and the reason as remark.
		if(isReceipt){
			if (isAttend) {
				statusValue="0";
			}else{
				statusValue="1";
			}
			ReceiptMeeting req = new ReceiptMeeting();
			req.setToken(token);
			req.setLang(langString);
			req.setStatus(statusValue);
			req.setRemark(reason);
			req.setMeetingId(meetingId);
			meetingProgress
					.setMessage(getString(R.string.meeting_submit_receipt_alert));
			meetingProgress.setCancelable(false);
			meetingProgress.show();

			sendRequest(mSharedPreferences.getString(
					"serverURL", "https://m.server.example")
					+ "/helper/meeting/responseMeetingInviter", req, "POST",
					ProtocolType.CANCELMEETING, cancelResult);
		}else{
			// A reviewer's decision goes to auditMeetingAppointment with the current status and
			// reason.
			if(isStatus){
				AuditMeeting req = new AuditMeeting();
				req.setToken(token);
				req.setMeetingId(meetingId);
				req.setStatus(status);
				req.setReason(reason);
				req.setLang(langString);
				meetingProgress.setMessage(getString(R.string.meeting_submit_review_alert));
				meetingProgress.setCancelable(false);
				meetingProgress.show();
				
				sendRequest(mSharedPreferences.getString(
						"serverURL", "https://m.server.example")
						+ "/helper/meeting/auditMeetingAppointment", req, "POST",
						ProtocolType.CANCELMEETING, cancelResult);
				
			}else{
				// Otherwise the meeting is cancelled; this request takes meetingId as an int, so
				// the id must be numeric.
				CancelMeeting req = new CancelMeeting();
				req.setToken(token);
				req.setMeetingId(Integer.parseInt(meetingId));
				req.setLang(langString);
				meetingProgress
						.setMessage(getString(R.string.meeting_submit_review_alert));
				meetingProgress.setCancelable(false);
				meetingProgress.show();

				sendRequest(mSharedPreferences.getString(
						"serverURL", "https://m.server.example")
						+ "/helper/meeting/cancelMeetingAppointment", req, "POST",
						ProtocolType.CANCELMEETING, cancelResult);
			}
		}
		
		
	}

	/**
	 * 管理员列表适配器
	 */
	class ManagerListView extends BaseAdapter {

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		/**
		 * Keeps a reference to the caller's list, so later changes to dataList show on the next
		 * redraw.
		 */
		public ManagerListView(List<Map<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder stored in the view's tag, so the name view is
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_meeting_manager_row, null);
				holder.namTextView = (TextView) convertView
						.findViewById(R.id.meeting_manager_row_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.namTextView.setText(data.get(position).get("userName"));
			return convertView;
		}

		class ViewHolder {
			TextView namTextView;
		}
	}
	
	private void updateManager() {
		// Old buttons are removed first so calling this again does not add duplicates.
		managerViewGroup.removeAllViews();
		
		for (int i = 0; i < dataList.size(); i++) {
			final Button attendButton = new Button(this);
			final String userId = dataList.get(i).get("userId");
			
			// Each button keeps its own click state in its dataList entry.
			final Map<String, String> item = dataList.get(i);
			// The isClick field ends up holding the last entry's value; the click handler below
			// reads the entry's map, not this field.
			isClick = dataList.get(i).get("isClick");
			attendButton.setText(dataList.get(i).get("userName"));
			attendButton.setGravity(Gravity.CENTER);
			attendButton.setTextColor(getResources().getColor(R.color.text_color_blue));
			managerViewGroup.addView(attendButton);// 为布局添加Button
			setBtnBg(attendButton, getResources().getDrawable(R.color.meeting_manager_bg));
			
			
			// Two-tap behaviour: the first tap highlights the button and stores isClick "2". The
			// second tap restores the normal colours, sets "1" and opens the manager's contact
			// detail.
			attendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if("2".equals(item.get("isClick"))){
						item.put("isClick", "1");
						attendButton.setTextColor(getResources().getColor(R.color.text_color_blue));
						setBtnBg(attendButton, getResources().getDrawable(R.color.meeting_manager_bg));
						// 跳转到联系人详情界面 并传递参数
						Bundle bundle = new Bundle();
						// 传递userId
						bundle.putString("userId", userId);
						// 跳转到联系人详情界面
						JumpToActivity(ContactDetialActivity.class, bundle);
					}else{
						setBtnBg(attendButton, getResources().getDrawable(R.drawable.meeting_manager_tip));
						attendButton.setTextColor(getResources().getColor(R.color.white_text_color));
						item.put("isClick", "2");
						
					}
				}
			});
		}
	}
	
	@SuppressLint("NewApi")
	private void setBtnBg(Button attendButton, Drawable bg) {
		// API 16 and later use setBackground; older versions fall back to setBackgroundDrawable.
		if (android.os.Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT) {
			attendButton.setBackground(bg);
		} else {
			attendButton.setBackgroundDrawable(bg);
		}
		
	}
	
	/**
	 * 审核或回执情况
	 */
	private void receiptView(boolean audit) {
		// Shows the inline answer panel. In review mode its title, buttons and hint switch to
		// review texts; otherwise the layout's receipt texts stay.
		receiptLayour.setVisibility(View.VISIBLE);
		if (audit) {
			retv.setText(getString(R.string.meeting_detail_review));
			receiptNO.setText(getString(R.string.meeting_detail_review_No));
			receiptYES.setText(getString(R.string.meeting_detail_review_YES));
			reEditText.setHint(R.string.meeting_detail_review_hint);
		}
		
	}
	
	/**
	 * 查看会议附件
	 */
	private void openAttachListActivity() {
		@SuppressWarnings("unchecked")
		List<Meeting.Attachment> attachList = (List<Meeting.Attachment>) (attachView.getTag());
		if (attachList == null || attachList.size() == 0) {
			return;
		}
		
		Intent intent = new Intent(MeetingDetialActivity.this, MeetingAttachmentActivity.class);
		intent.putExtra("attachmentList", (Serializable) attachList);
		startActivity(intent);
	}
	
	
}
