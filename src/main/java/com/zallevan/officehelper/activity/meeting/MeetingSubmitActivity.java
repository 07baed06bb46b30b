/*
 * Builds a new meeting booking or edits an existing one, then posts it to the server or cancels
 * it. onCreate takes a Meeting from the "meetingObject" extra. In group mode it also loads meeting
 * rooms from a preference cache or the server. coordinateDatas fills defaults for a new meeting
 * (id 0) or loads attendee lists for an existing one, and showMeetingInfo copies that state into
 * the views. Child pickers report back through onActivityResult by request code. Chosen values are
 * kept in view tags, such as host id, remind type, cycle type and device ids, and atempBookMeeting
 * reads them when it validates the form and builds the MeetingContent it submits.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactAddPersonalActivity;
import com.zallevan.officehelper.activity.contact.ContactImportActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MeetingResult;
import com.zallevan.officehelper.protocol.result.MeetingZone;
import com.zallevan.officehelper.protocol.result.MeetingZoneResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.CancelMeeting;
import com.zallevan.officehelper.protocol.send.MeetingContent;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AttendGridView;
import com.zallevan.officehelper.widget.AttendGridViewInnerScroll;
import com.zallevan.officehelper.widget.MeetingDateTimePickerDialog;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 提交会议实体
 */
public class MeetingSubmitActivity extends BaseActivityWithPattern {

	// 选择主持人
	private static final int ADD_HOST_REQUEST_CODE = 1;
	// 选择参会人
	private static final int ADD_APPLY_REQUEST_CODE = 2;
	// 增加会议标题
	private static final int ADD_TITLE_REQUEST_CODE = 3;
	// 选择提醒方式
	private static final int ADD_RECEIPT_REQUEST_CODE = 4;
	// 增加会议重复
	private static final int ADD_CYCLE_REQUEST_CODE = 5;
	// 增加设备
	private static final int ADD_DEVICE_REQUEST_CODE = 6;
	// 添加外部参会人
	private static final int REQ_CODE_ADD_PERSONAL_CONTACT = 10;

	/**
	 * 默认提醒组
	 */
	private static final int DEFAULT_REMIND_TYPE = 4;

	// 时间、会议室、费用显示
	private TextView startTimeTextView, endTimeTextView, meetingRoomTextView,ratestv;
	// 主持人
	private TextView meetinghosTextView;
	// 会议标题
	private EditText meetingTitleEditText;
	// 跳转图
	private ImageView meetingTitleImageView, meetingHostImageView,
			addAttendImageView, inviterImageView;
	// 重复与设备
	private RelativeLayout cycleLayout, deviceLayout;
	/**
	 * The tags on these views carry the chosen cycle type as an Integer and the chosen device ids
	 * as a String, and atempBookMeeting reads both tags when it builds the request.
	 */
	private TextView cycleText, deviceText;

	/**
	 * 联系电话
	 */
	private EditText contactTextView;
	// 提醒
	private TextView remindText;

	/**
	 * 参会人员与外部参会人列表
	 */
	private AttendGridViewInnerScroll attendGridView,outerGridView;
	/**
	 * 参会人员
	 */
	private List<Contacts> attendtoData = new ArrayList<Contacts>();

	/**
	 * 其他参会人
	 */
	private List<Contacts> fcUserData = new ArrayList<Contacts>();
	// 按钮
	// 预定会议取消按钮
	private Button cancelButton;
	// 消息回执

	private CheckBox receiptCheckBox;
	/**
	 * Tapping this row opens the remind-type picker, which is seeded from remindText's tag.
	 */
	private RelativeLayout remindLayout;
	// 备注
	private EditText remarkEditText;
	/**
	 * 显示周期开始日期
	 */
	private long cycleStartDate = 0;
	/**
	 * 显示周期结束日期
	 */
	private long cycleEndDate = 0;

	/**
	 * 周循环重复日
	 */
	private String cycleWeek = "";

	/**
	 * 月循环重复日
	 */
	private String cycleDayForMonth = "";

	/**
	 * These fields hold the amounts for the first and second reminder. The spinner at the same
	 * position gives the unit: captureTip counts position 0 as minutes, 1 as hours (×60) and 2 as
	 * days (×1440).
	 */
	private EditText notifyTextView, reNotifyTextView;
	private Spinner notifyUnitSpinner, reNotifySpinner;

	/**
	 * Created in initToolBar; its static buttons get their click handler in setListener.
	 */
	ToolBar toolBar;

	/**
	 * 提交会议信息
	 */
	private Meeting mMeetingContent;

	/**
	 * Application preferences; meeting rooms are cached here as JSON under "roomJson".
	 */
	private SharedPreferences pref;

	/**
	 * Hourly rate worked out from an existing meeting's offer value by getRateVaule; while it is
	 * 0, showRates uses the meeting's own rates instead.
	 */
	int rateVaule = 0; // 费率
	/**
	 * When unchecked, both reminder values are sent as "0" whatever the fields contain.
	 */
	private CheckBox notifyCheckBox;

	private LinearLayout notifyLayout;

	/**
	 * Read from the "isFromGroup" extra. It turns on room loading, the default-room fallback at
	 * submit, and the detailed result intent returned on success.
	 */
	private boolean isFromGroup = false; //是否来自群会议

	/**
	 * Set only when the room picker (request 11) returns, so atempBookMeeting keeps that room
	 * instead of overwriting it with the first cached room.
	 */
	private boolean roomPicked = false;

	/**
	 * Group members from the "allMembers" extra, copied into attendtoData in group mode.
	 */
	private List<Contacts> listData = new ArrayList<Contacts>(); //群成员

	/**
	 * progressDialog is shared by room loading and by submit; meetingProgress belongs to the
	 * cancel request.
	 */
	private ProgressDialog progressDialog, meetingProgress;

	/**
	 * 1 means no cached rooms exist, so a blocking spinner is shown and the room callbacks must
	 * dismiss it; 0 is a silent refresh with no dialog.
	 */
	private int isUpdate = 0; // 1为本地无会议室缓存，加载时显示进度框

	/**
	 * Room zones from the cache or the server; the first room of the first zone is the default
	 * choice.
	 */
	private List<MeetingZone> listDataMeetingRoom = new ArrayList<MeetingZone>(); // 会议室数据

	private ContactDataUpdate mContactDataUpdate;

	/**
	 * Set together only when the time picker returns start before end; while both are null the
	 * meeting's stored begin and stop times apply.
	 */
	private Calendar stTime = null;
	private Calendar enTime = null;

	/**
	 * The room view is looked up before initViews because initMeetingRoom may write into it first.
	 * coordinateDatas must run before showMeetingInfo so that a new meeting's defaults, such as
	 * host and phone, are in place when the views are filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_submit);
		pref = MyApplication.getPref();
		mContactDataUpdate = ContactDataUpdate.getInstance();

		meetingRoomTextView = (TextView) findViewById(R.id.meeting_submit_room_value);
		// This extra is required: getId is called on it below, so a missing extra throws.
		mMeetingContent = (Meeting) getIntent().getSerializableExtra(
				"meetingObject");
		
		isFromGroup = getIntent().getBooleanExtra("isFromGroup", false);
		
		// In group mode this list must be present, because addAll below throws on null.
		listData = (List<Contacts>) getIntent().getSerializableExtra(
				"allMembers");
		meetingRoomTextView.setOnClickListener(listener);
		// Group meetings start with every group member invited; updateAttends later removes the
		// host from this list.
		if (isFromGroup) {
			attendtoData.clear();
			attendtoData.addAll(listData);
			
			initMeetingRoom();
		}
		
		// Id 0 marks a new meeting, any other id an existing one; the same test picks the save or
		// update endpoint and the cancel button's visibility.
		if (mMeetingContent.getId() == 0) {
			initToolBar(getString(R.string.meeting_submit_title_string));
		} else {
			initToolBar(getString(R.string.meeting_submit_title_head));
		}
		initViews();
		coordinateDatas();
		// 计算换算费率，显示消耗
		showRates(mMeetingContent.getBeginTime(),
				mMeetingContent.getStopTime());
		showMeetingInfo();
	}

	private void initMeetingRoom() {
		// A missing key yields the default, which sends the code to a server fetch with a spinner;
		// otherwise the cache is shown at once and then refreshed in the background.
		String json = pref.getString("roomJson", "");
		System.out.println("会议室的json====="+json);
		if ("".equals(json)) {
			//本地没保存数据
			dataMeetingRoom(1);
		} else {
			showDataMeettingRoom(json);
		}
	}

	/**
	 * Parses the cached JSON with the class registered for GETALLMEETING, replaces the room list
	 * and shows the first room's name, then starts a silent refresh. Any exception, such as bad
	 * JSON or an empty zone list making get(0) throw, is printed, and the refresh is then skipped.
	 */
	private void showDataMeettingRoom(String json) {
		ObjectMapper mapper = new ObjectMapper();
		MeetingZoneResult object;
		try {
			object = (MeetingZoneResult) mapper.readValue(json,
					ProtocolType.GETALLMEETING.getCls());
			listDataMeetingRoom.clear();
			listDataMeetingRoom.addAll(object.getZones());
			if (object.getZones().get(0).getRooms().size() > 0) {
				String name = object.getZones().get(0).getRooms().get(0)
						.getName();
				meetingRoomTextView.setText(name);
			}
			
			dataMeetingRoom(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Posts the token and language to the room endpoint; the answer arrives in resultMeetingRoom.
	 */
	private void dataMeetingRoom(int isUpdate) {
		// Stored in the field so that the asynchronous callbacks know whether a dialog exists to
		// dismiss.
		this.isUpdate = isUpdate;
		if (isUpdate == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在加载会议室...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		BaseSend send = new BaseSend();
		send.setToken(PrefName.getToken());
		send.setLang(langString);
		
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/meeting/getAllMeetingRoomsForMap", send, "POST",
				ProtocolType.GETALLMEETING, resultMeetingRoom);
	}

	
	/**
	 * Handles the room list reply. On success it replaces the room list, refreshes the cache and
	 * shows the default room; all three outcomes close the spinner when one was shown.
	 */
	RequestResult resultMeetingRoom = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GETALLMEETING;
		}

		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			
			if (isUpdate == 1) {
				progressDialog.dismiss();
			}
			
			// A null result leaves the current rooms and label unchanged.
			MeetingZoneResult zoneResult = (MeetingZoneResult) o;
			if (zoneResult != null) {
				
				List<MeetingZone> list = zoneResult.getZones();
				
				if (list.size() == 0) {
					Util.sendToast("没有可以预约的会议室");
				} else if (zoneResult.getZones().size() == 0) {
					Util.sendToast("暂时无法预约会议!");
				} else {
					try {
						listDataMeetingRoom.clear();
						listDataMeetingRoom.addAll(list);
						// The cache is written only when the first zone has at least one room, so
						// an empty first zone never replaces a good cache.
						if (list.get(0).getRooms().size() > 0) {
							saveRoomData(zoneResult);
							meetingRoomTextView.setText(list.get(0).getRooms()
									.get(0).getName());
						} else {
							Util.print("未获取到会议室信息");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			if (isUpdate == 1) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			if (isUpdate == 1) {
				progressDialog.dismiss();
			}
		}

	};
	
	/**
	 * Serializes the room result back to JSON and commits it synchronously under "roomJson", where
	 * initMeetingRoom finds it on the next launch; serialization errors are only printed.
	 */
	private void saveRoomData(Object o) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
		try {
			String jsonString = mapper.writeValueAsString(
					(MeetingZoneResult) o);
			pref.edit().putString("roomJson", jsonString).commit();
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * For a new meeting it makes the current user host and creator, takes the monthly repeat day
	 * from the begin time, sets the default remind type and no repeat, and prefills the phone. For
	 * an existing meeting it rebuilds both attendee lists instead. Either way the cycle fields are
	 * then copied into the screen's own state.
	 */
	private void coordinateDatas() {
		boolean newOrEdit = false;

		if (mMeetingContent.getId() == 0) {
			newOrEdit = true;
		}

		// 新建会议要做一些初始化的操作
		if (newOrEdit) {
			mMeetingContent
					.setHoldId(PrefName.getCurrUserId());
			mMeetingContent.setCreatorId(PrefName
					.getCurrUserId());
			mMeetingContent.setCycleDayForMonth(TimeUtil
					.getDay(mMeetingContent.getBeginTime()));
			mMeetingContent.setRemindType(DEFAULT_REMIND_TYPE);
			mMeetingContent.setCycleType(Meeting.CYCLE_TYPE_NO);
			generalCurrentPhone();
		} else {
			generalAttendContacts();
		}
		tempInitRepeat();
	}

	/**
	 * hideRightButton is called on the class, not the instance, so it acts on the shared toolbar
	 * buttons that setListener also uses.
	 */
	private void initToolBar(String nameTitle) {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarCentreText(nameTitle);
		toolBar.setToolbarRightText(getString(R.string.meeting_submit_submit_button_caption));
	}

	/**
	 * Both grids are handed the enclosing ScrollView so that they can scroll inside it.
	 */
	private void initViews() {
		startTimeTextView = (TextView) findViewById(R.id.meeting_submit_start_time_value);
		endTimeTextView = (TextView) findViewById(R.id.meeting_submit_end_time_value);
		meetinghosTextView = (TextView) findViewById(R.id.meeting_submit_host_value);
		meetingTitleEditText = (EditText) findViewById(R.id.meeting_submit_title_value);
		meetingTitleImageView = (ImageView) findViewById(R.id.meeting_submit_title_action);
		meetingHostImageView = (ImageView) findViewById(R.id.meeting_submit_host_action);
		addAttendImageView = (ImageView) findViewById(R.id.meeting_submit_attend_action);
		cancelButton = (Button) findViewById(R.id.meeting_submit_cancel_button);
		receiptCheckBox = (CheckBox) findViewById(R.id.meeting_submit_receipt_checkbox);
		remindText = (TextView) findViewById(R.id.meeting_submit_receipt_warning_value);
		remindLayout = (RelativeLayout) findViewById(R.id.meeting_submit_remind_layout);
		remarkEditText = (EditText) findViewById(R.id.meeting_submit_remark_value);
		cycleText = (TextView) findViewById(R.id.meeting_submit_cycle_value);
		cycleLayout = (RelativeLayout) findViewById(R.id.meeting_cycle_layout);
		deviceLayout = (RelativeLayout) findViewById(R.id.meeting_submit_devices_ly);
		deviceText = (TextView) findViewById(R.id.meeting_submit_devices_value);
		contactTextView = (EditText) findViewById(R.id.meeting_submit_host_phone_value);
		notifyTextView = (EditText) findViewById(R.id.meeting_submit_notify_1_value);
		reNotifyTextView = (EditText) findViewById(R.id.meeting_submit_notify_2_value);
		notifyUnitSpinner = (Spinner) findViewById(R.id.meeting_submit_notify_1_sp);
		reNotifySpinner = (Spinner) findViewById(R.id.meeting_submit_notify_2_sp);
		notifyLayout = (LinearLayout) findViewById(R.id.meeting_submit_notify_ly);
		notifyCheckBox = (CheckBox) findViewById(R.id.meeting_submit_notify_checkbox);
		ratestv = (TextView) findViewById(R.id.meeting_submit_rates_value);
		
		inviterImageView = (ImageView)findViewById(R.id.meeting_submit_outer_action);
		
		attendGridView = (AttendGridViewInnerScroll) findViewById(R.id.attend_gv);
		
		outerGridView = (AttendGridViewInnerScroll) findViewById(R.id.outer_gv);

		attendGridView.setParentScrollView((ScrollView) findViewById(R.id.meeting_submit_scroll));
		outerGridView.setParentScrollView((ScrollView) findViewById(R.id.meeting_submit_scroll));
		setListener();
	}

	/**
	 * The room name is written only when the meeting has one, so in group mode the default room
	 * label set from the room list stays visible.
	 */
	private void showMeetingInfo() {

		// 显示会议室
		if (mMeetingContent.getMeetingRoomName() != null) {
			meetingRoomTextView.setText(mMeetingContent.getMeetingRoomName());
		}

		// 显示会议室结束开始时间
		startTimeTextView.setText(TimeUtil.getDateWeekTime(mMeetingContent
				.getBeginTime()));
		endTimeTextView.setText(TimeUtil.getDateWeekTime(mMeetingContent
				.getStopTime()));

		// 显示重复
		updateRepeatType(mMeetingContent.getCycleType());

		meetingTitleEditText.setText(mMeetingContent.getMeetingName());
		remarkEditText.setText(mMeetingContent.getRemark());
		contactTextView.setText(mMeetingContent.getContact());
		updateHostName(mMeetingContent.getHoldId());
		updateAttends();
		updateInviter();
		updateDevices(mMeetingContent.getRoomDevices());
		updateRemindType(mMeetingContent.getRemindType());
		// isNeedConfirm is 1 when a receipt is required; any other value leaves the box unchecked.
		receiptCheckBox
				.setChecked(mMeetingContent.getIsNeedConfirm() == 1 ? true
						: false);
		updateNotifyTime();
		showCancelButton();
	}

	/**
	 * Only an existing meeting can be cancelled. INVISIBLE keeps the button's space in the layout.
	 */
	private void showCancelButton() {
		if (mMeetingContent.getId() != 0) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reminders show as off when both tips are blank or both are "0". For example, tip1 "30" with
	 * tip2 blank turns them on. initNotifyTime then fills the fields either way.
	 */
	private void updateNotifyTime() {
		if ((StringUtil.isBlank(mMeetingContent.getTip1()) && StringUtil
				.isBlank(mMeetingContent.getTip2()))
				|| ("0".equals(mMeetingContent.getTip1()) && "0"
						.equals(mMeetingContent.getTip2()))) {
			notifyCheckBox.setChecked(false);
			notifyLayout.setVisibility(View.GONE);
		} else {
			notifyCheckBox.setChecked(true);
			notifyLayout.setVisibility(View.VISIBLE);
		}
		initNotifyTime();
	}

	/**
	 * The int type goes into the tag because the remind picker and the submit step both cast the
	 * tag to Integer, so it must be set before either of them runs.
	 */
	private void updateRemindType(int remindType) {
		String remindStr = MeetingRemindType.getStrs(remindType);
		remindText.setText(remindStr);
		remindText.setTag(remindType);
	}

	/**
	 * Semicolons become commas for display, and the matching device ids go into the tag. A blank
	 * input changes nothing, so any earlier text and tag remain.
	 */
	private void updateDevices(String devices) {
		if (StringUtil.isNotBlank(devices)) {
			devices = devices.replace(";", ",");
			String deviceIds = generDeviceIds(devices);
			deviceText.setText(devices);
			deviceText.setTag(deviceIds);
		}
	}

	/**
	 * A device matches when its name appears anywhere in the string; matching ids are joined with
	 * ';'. For example, "Projector,Mic" with options Projector=3 and Mic=7 builds ";3;7" and
	 * returns "3;7". The result is null for blank input, when there are no options, or when
	 * nothing matches.
	 */
	private String generDeviceIds(String devices) {
		String deviceIds = null;
		if (!StringUtil.isBlank(devices)) {
			StringBuffer buffer = new StringBuffer();
			List<Devices> optionDevices = mMeetingContent
					.getOptionDevices();
			if (optionDevices != null) {
				for (Devices item : optionDevices) {
					if (devices.contains(item.getDeviceName())) {
						buffer.append(";").append(item.getDeviceId());
					}
				}
				if (buffer.length() > 1) {
					deviceIds = buffer.substring(1);
				}
			}
		}
		return deviceIds;
	}

	/**
	 * Converts the meeting's date strings to milliseconds through TimeUtil.getLongFromeDate; the
	 * resulting fields are sent unchanged unless updateRepeatType recalculates them.
	 */
	private void tempInitRepeat() {
		cycleDayForMonth = mMeetingContent.getCycleDayForMonth();
		cycleWeek = mMeetingContent.getCycleWeek();
		String start = mMeetingContent.getCycleStartDate();
		String end = mMeetingContent.getCycleEndDate();
		cycleStartDate = TimeUtil.getLongFromeDate(start);
		cycleEndDate = TimeUtil.getLongFromeDate(end);
	}

	/**
	 * A weekly repeat runs from the begin time to the same moment one calendar month later; a
	 * monthly repeat runs for one year. No repeat, or an unknown type, leaves both dates as they
	 * were. The tag keeps the type for submit and for the repeat picker.
	 */
	private void updateRepeatType(int repeatType) {
		cycleText.setText(getCycle(repeatType));
		cycleText.setTag(repeatType);
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		switch (repeatType) {
		// 不循环
		case Meeting.CYCLE_TYPE_NO:
			break;
		case Meeting.CYCLE_TYPE_WEEK:
			cycleStartDate = mMeetingContent.getBeginTime();
			calendar.setTimeInMillis(cycleStartDate);
			calendar.add(java.util.Calendar.MONTH, 1);
			cycleEndDate = calendar.getTimeInMillis();
			break;
		case Meeting.CYCLE_TYPE_MONTH:
			cycleStartDate = mMeetingContent.getBeginTime();
			calendar.setTimeInMillis(cycleStartDate);
			calendar.add(java.util.Calendar.YEAR, 1);
			cycleEndDate = calendar.getTimeInMillis();
			break;
		}
	}

	/**
	 * The tag keeps the host id, which getAttendIDString and atempBookMeeting read; the label is
	 * the name looked up for that id.
	 */
	private void updateHostName(String hostId) {
		meetinghosTextView.setText(mContactDataUpdate.getNameById(hostId));
		meetinghosTextView.setTag(hostId);
	}

	/**
	 * Replaces both lists: members become a lookup by their id string, and outside guests come
	 * from the meeting itself.
	 */
	private void generalAttendContacts() {
		String attendId = mMeetingContent.getMembers();
		attendtoData = mContactDataUpdate.getContactsListByIds(attendId);
		fcUserData = mMeetingContent.getInviterContacts();
	}

	/**
	 * Prefills the contact phone with the current user's mobile number; if the user has no contact
	 * record, the meeting's value stays.
	 */
	private void generalCurrentPhone() {
		Contacts contact = ContactDataUpdate.getInstance().getContacts(
				PrefName.getCurrUserId());
		if (contact != null) {
			mMeetingContent.setContact(contact.getMobileNumber());
		}
	}

	/**
	 * All click targets share one listener that dispatches on view id. The toolbar buttons are
	 * static fields of ToolBar.
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);
		meetingTitleImageView.setOnClickListener(listener);
		meetingHostImageView.setOnClickListener(listener);
		addAttendImageView.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		remindLayout.setOnClickListener(listener);
		cycleLayout.setOnClickListener(listener);
		deviceLayout.setOnClickListener(listener);
		notifyCheckBox.setOnCheckedChangeListener(notifyCheckChange);
		startTimeTextView.setOnClickListener(listener);
		endTimeTextView.setOnClickListener(listener);
		inviterImageView.setOnClickListener(listener);
	}
	

	/**
	 * The picker opens at the stored times. Its callback accepts the pair only when start is
	 * strictly before end; otherwise it shows a toast and leaves the times unchanged.
	 */
	protected void setTime() {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(mMeetingContent.getBeginTime());
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(mMeetingContent.getStopTime());
		MeetingDateTimePickerDialog d = new MeetingDateTimePickerDialog(
				MeetingSubmitActivity.this, start, end,
				new MeetingDateTimePickerDialog.ValueSetCallback() {
					@Override
					public void setValue(Calendar start, Calendar end) {
						if (start.before(end)) {
							MeetingSubmitActivity.this.stTime = start;
							MeetingSubmitActivity.this.enTime = end;
							updateTimeBar(start.getTimeInMillis(),
									end.getTimeInMillis());
						} else {
							Util.sendToast(R.string.end_time_can_not_before_start_time);
						}
					}
				});
		d.show();
	}

	/**
	 * Writes the new times back into the meeting and recomputes the cost shown, so later checks
	 * see the picked times.
	 */
	protected void updateTimeBar(long start, long end) {
		startTimeTextView.setText(TimeUtil.getDateWeekTime(start));
		endTimeTextView.setText(TimeUtil.getDateWeekTime(end));
		mMeetingContent.setBeginTime(start);
		mMeetingContent.setStopTime(end);

		// 重新计算费用
		showRates(start, end);
	}

	/**
	 * Both spinners share one adapter. Picking a unit on the first spinner resets its amount to 30
	 * at position 0 or 1 at positions 1 and 2; the second spinner resets only at positions 1 and
	 * 2. The stored tips are applied after the listeners are attached.
	 */
	private void initNotifyTime() {
		String[] notifyUnits = getResources().getStringArray(R.array.meeting_notify_time_unit);
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this, R.layout.meeting_notify_unit_spinner_view, notifyUnits);
		notifyUnitSpinner.setAdapter(adapter);
		reNotifySpinner.setAdapter(adapter);

		notifyUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				switch (position) {
					case 0:
						notifyTextView.setText("30");
						break;
					case 1:
						notifyTextView.setText("1");
						break;
					case 2:
						notifyTextView.setText("1");
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		reNotifySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				switch (position) {
					case 1:
						reNotifyTextView.setText("1");
						break;
					case 2:
						reNotifyTextView.setText("1");
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// setNotifyText delays its text write, so the stored amount lands after the default that
		// the selection listener writes when the selection is applied.
		setNotifyText(mMeetingContent.getTip1(), notifyTextView, notifyUnitSpinner);
		setNotifyText(mMeetingContent.getTip2(), reNotifyTextView, reNotifySpinner);
		setNotifyListener(notifyTextView, notifyUnitSpinner, true);
		setNotifyListener(reNotifyTextView, reNotifySpinner, false);
	}

	/**
	 * Clamps the amount as it is typed: minutes above 60 become 59, hours are held to 1–23, and
	 * days are forced to 1. Setting the text runs the watcher again with the clamped value, which
	 * is then in range. Text that is not a number is ignored while typing. When a field loses
	 * focus with no number in it, only the required first reminder falls back to its unit default;
	 * the second may stay blank, which captureTip reads as 0.
	 */
	private void setNotifyListener(final TextView tv, final Spinner sp, final boolean requere) {
		tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int value = Integer.parseInt(s.toString());
					switch (sp.getSelectedItemPosition()) {
					case 0:
						if (requere) {

						}
						if (value > 60) {
							tv.setText("59");
						}
						break;
					case 1:
						if (value < 1) {
							tv.setText("1");
						}
						if (value > 23) {
							tv.setText("23");
						}
						break;
					case 2:
						if (value != 1) {
							tv.setText("1");
						}
						break;

					default:
						break;
					}
				} catch (NumberFormatException e) {
				}
			}
		});

		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						Integer.parseInt(((EditText) v).getText().toString());
						switch (sp.getSelectedItemPosition()) {
							case 0:
								if (requere) {
								}
								break;

							default:
								break;
						}
					} catch (NumberFormatException e) {
						if (requere) {
							switch (sp.getSelectedItemPosition()) {
								case 0:
									tv.setText("30");
									break;
								case 1:
									tv.setText("1");
									break;
								case 2:
									tv.setText("1");
									break;

								default:
									break;
							}
						}
					}
				}
			}
		});

	}

	/**
	 * The stored tip is a count of minutes, and it picks the largest unit below the next
	 * threshold. For example, "90" is below 1440, so it shows as 1 hour (integer division drops
	 * the 30 minutes); "2880" shows as 2 days. Blank means 0 minutes. Text that is not a number is
	 * printed and leaves the view untouched.
	 */
	private void setNotifyText(String tipString, final TextView tv, final Spinner sp) {
		try {
			int calTime = 0;
			int tvTime = 0;
			if (StringUtil.isNotBlank(tipString)) {
				calTime = Integer.parseInt(tipString);
			}
			if (calTime < 60) {
				sp.setSelection(0);
				tvTime = calTime;
			} else if (calTime < 24 * 60) {
				sp.setSelection(1);
				tvTime = calTime / 60; // 分钟  改为小时
			} else {
				sp.setSelection(2);
				tvTime = calTime / 60 / 24; // 分钟  改为天
			}
			final int temp = tvTime;
			tv.postDelayed(new Runnable() {
				@Override
				public void run() {
					tv.setText(temp + "");
				}
			}, 500);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the non-blank ids of AD-type attendees, each followed by a comma, and appends the host
	 * id last. For example, attendees A1 and A2 with host H give "A1,A2,H". The host is added here
	 * because updateAttends removes it from the grid list.
	 */
	private String getAttendIDString() {
		StringBuilder stringBuilder = new StringBuilder("");

		if (attendGridView.getAttends() != null) {
			for (int i = 0; i < attendGridView.getAttends().size(); i++) {
				if (StringUtil.isNotBlank(attendGridView.getAttends().get(i)
						.getId())) {
					if (attendGridView.getAttends().get(i).isAdType()) {
						stringBuilder
								.append(attendGridView.getAttends().get(i)
										.getId()).append(",");
					}
				}
			}
		}
		String hostid = (String) meetinghosTextView.getTag();
		stringBuilder.append(hostid);
		return stringBuilder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored; super still runs for every code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_HOST_REQUEST_CODE:
					// holdId is updated before the type check, but the label and tag change only
					// for AD-type contacts; other contacts raise a toast instead.
					if (data.hasExtra("selectContact")) {
						Contacts contact = (Contacts) data.getSerializableExtra("selectContact");
						mMeetingContent.setHoldId(contact.getId());
						if (contact.isAdType()) {
							meetinghosTextView.setText(contact.getName());
							meetinghosTextView.setTag(contact.getId());
							updateAttends();
						} else {
							Util.sendToast(this, getString(R.string.meeting_user_fcuser));
						}
					}
					break;
				// AD-type picks replace the attendee list, while the other picks are appended to
				// the outside-guest list rather than replacing it, so picking the same outside
				// contact again adds it again.
				case ADD_APPLY_REQUEST_CODE:
					List<Contacts> list = (List<Contacts>) data.getSerializableExtra("selectContactsList");

					List<Contacts> isAd = new ArrayList<Contacts>();
					List<Contacts> notAd = new ArrayList<Contacts>();
					if (list != null) {
						for (Contacts contacts : list) {
							if (contacts.isAdType()) {
								isAd.add(contacts);
							} else {
								notAd.add(contacts);
							}
						}
						attendtoData.clear();
						attendtoData.addAll(isAd);
						fcUserData.addAll(notAd);
						updateAttends();
						updateInviter();
					}
					break;
				case ADD_TITLE_REQUEST_CODE:
					// The title picker returns the text in the intent's action string.
					meetingTitleEditText.setText(data.getAction());
					break;
				case ADD_RECEIPT_REQUEST_CODE:
					Bundle bundle = data.getExtras();
					int remindType = bundle.getInt("remindType");
					updateRemindType(remindType);
					break;
				case ADD_CYCLE_REQUEST_CODE:
					// If the picker omits the extra, the cycle falls back to no repeat;
					// weekRepeatDays may then be null.
					int repeatMode = data.getIntExtra("repeatMode", Meeting.CYCLE_TYPE_NO);
					updateRepeatType(repeatMode);
					cycleWeek = data.getStringExtra("weekRepeatDays");
					break;

				case ADD_DEVICE_REQUEST_CODE:
					String devices = data.getStringExtra("receipt");
					updateDevices(devices);
					break;

				// A returned selection replaces the outside-guest list, and a newly created
				// personal contact is appended after it.
				case REQ_CODE_ADD_PERSONAL_CONTACT:
					List<Contacts> contacts = (List<Contacts>) data.getSerializableExtra("select.contacts");
					if (contacts != null) {
						fcUserData.clear();
						fcUserData.addAll(contacts);
					}

					Contacts personalAdded = (Contacts) data.getSerializableExtra("addedPersonalContact");
					if (personalAdded != null) {
						fcUserData.add(personalAdded);
					}
					updateInviter();
					break;
				// 11 is the room picker code used by the room label's click. The room, its devices
				// and its rates are copied into the meeting; the cost label is not recomputed
				// here.
				case 11:
					Meeting rooms = (Meeting) data.getSerializableExtra("object");
					meetingRoomTextView.setText(rooms.getMeetingRoomName());
					mMeetingContent.setMeetingRoomId(rooms.getMeetingRoomId());
					mMeetingContent.setMeetingRoomName(rooms.getMeetingRoomName());
					mMeetingContent.setOptionDevices(rooms.getOptionDevices());
					mMeetingContent.setRates(rooms.getRates());
					roomPicked = true;

					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes the host from the attendee list, because getAttendIDString appends the host
	 * separately and the host would otherwise be sent twice. getHoldId must be non-null here. The
	 * click handler is attached again on each call.
	 */
	private void updateAttends() {
		for (Iterator<Contacts> iterator = attendtoData.iterator(); iterator.hasNext();) {
			if (mMeetingContent.getHoldId().equals(iterator.next().getId())) {
				iterator.remove();
			}
		}
		attendGridView.setAttends(attendtoData);
		attendGridView.setOnAttendChange(new AttendGridView.OnAttendChange() {

			@Override
			public void onRemove(Contacts contact) {

			}

			@Override
			public void onCountChange(int count) {

			}

			@Override
			public void onClick(Contacts contact) {
				alertContactDetail(attendGridView, contact);
			}
		});
	}

	/**
	 * Closing does nothing. Removing drops the contact from the given grid and also clears it
	 * through ContactImportActivity.deSelectContact, so a later contact picker no longer shows it
	 * as selected.
	 */
	private void alertContactDetail(final AttendGridView attendGridView, final Contacts contact) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = createDetailDataView(contact);
		dialog.setPositiveButton(R.string.meeting_attend_detail_caption_close, null);
		dialog.setNegativeButton(R.string.meeting_attend_detail_caption_remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				attendGridView.remove(contact);
				ContactImportActivity.deSelectContact(contact);
			}
		});
		dialog.setView(view);
		dialog.show();

	}

	/**
	 * Name is always shown when a contact is given; phone and mail rows appear only for non-AD
	 * contacts, and only when those values are not blank.
	 */
	private View createDetailDataView(Contacts contact) {
		View view = getLayoutInflater().inflate(R.layout.dialog_show_meeting_attend_detail, null);
		if (contact != null) {
			((TextView) view.findViewById(R.id.name_tv)).setText(contact.getName());
			if (!contact.isAdType()) {
				if (StringUtil.isNotBlank(contact.getMobileNumber())) {
					view.findViewById(R.id.phone_ly).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.phone_tv)).setText(contact.getMobileNumber());
				}
				if (StringUtil.isNotBlank(contact.getEmail())) {
					view.findViewById(R.id.mail_ly).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.mail_tv)).setText(contact.getEmail());
				}
			}
		}
		return view;
	}

	/**
	 * An unknown mode falls back to the same text as no repeat.
	 */
	private String getCycle(int repeatMode) {
		String repeatString = getString(R.string.meeting_cycle_01);
		switch (repeatMode) {
		// 周
		case Meeting.CYCLE_TYPE_WEEK:
			repeatString = getString(R.string.meeting_cycle_02);
			break;
		// 月
		case Meeting.CYCLE_TYPE_MONTH:
			repeatString = getString(R.string.meeting_cycle_03);
			break;
		case Meeting.CYCLE_TYPE_NO:
			repeatString = getString(R.string.meeting_cycle_01);
			break;
		default:
			break;
		}
		return repeatString;
	}

	// 预定会议
	private void atempBookMeeting() {

		// Checks run in this order, and each failure shows a toast and stops: title, attendees,
		// group room, begin time, host, then reminders. The fields are copied into a new
		// MeetingContent along the way, and a fully valid form is passed to submitMeeting.
		MeetingContent meetingContent = new MeetingContent();
		String titleString = meetingTitleEditText.getText().toString();
		String notifyTime = "0", reNotifyTime = "0";
		// Only an exactly empty title is rejected; a title of spaces passes.
		if ("".equals(titleString)) {
			Util.sendToast(R.string.book_meeting_error_title_null);
		} else {
			meetingContent.setTitle(titleString);

			String attendIDString;

			attendIDString = getAttendIDString();

			if ("".equals(attendIDString)) {
				Util.sendToast(R.string.book_meeting_error_attend_null);
				return;
			} else {

				if (isFromGroup) {
					// In group mode an empty room list blocks the booking, since the default room
					// below is read with get(0).
					if (listDataMeetingRoom.size() == 0) {
						Util.sendToast("请选择会议室");
						return;
					}
					
					// In group mode the first room of the first zone is written into the meeting
					// here, unless a room was picked earlier.
					if (!roomPicked) {
					mMeetingContent.setMeetingRoomId("" + listDataMeetingRoom.get(0).getRooms().get(0).getRoomId());
					mMeetingContent.setMeetingRoomName(listDataMeetingRoom.get(0).getRooms().get(0).getName());
					mMeetingContent.setOptionDevices(listDataMeetingRoom.get(0).getRooms().get(0).getDevices());
					mMeetingContent.setRates(listDataMeetingRoom.get(0).getRooms().get(0).getRates());
					}
				}
				
				// A begin time before TimeUtil.getToDay() is rejected.
				if (mMeetingContent.getBeginTime() < TimeUtil.getToDay()) {
					Util.sendToast(R.string.meeting_time_alert);
					return;
				} else {
					
					if (isFromGroup) {
						// stTime and enTime are always set together, so checking both for null is
						// enough. updateTimeBar has also written them into the meeting, so either
						// branch yields the picked times.
						if (stTime == null && enTime == null) {
							meetingContent.setStartTime(mMeetingContent.getBeginTime());
							meetingContent.setEndTime(mMeetingContent.getStopTime());
						} else {
							meetingContent.setStartTime(stTime.getTimeInMillis());
							meetingContent.setEndTime(enTime.getTimeInMillis());
						}
					} else {
						meetingContent.setStartTime(mMeetingContent.getBeginTime());
						meetingContent.setEndTime(mMeetingContent.getStopTime());
					}
					meetingContent.setAttendIds(attendIDString);
				}
				String meetingHostId = (String) meetinghosTextView.getTag();
				if ("".equals(meetingHostId)) {
					Util.sendToast(R.string.book_meeting_error_host_null);
				} else {
					meetingContent.setHostId(meetingHostId);

					int notifyMinutes = 0;
					// Both reminders are converted to minutes. The first must fit before the
					// meeting starts, and the second must not come earlier than the first.
					if (notifyCheckBox.isChecked()) {

						notifyMinutes = captureTip(notifyTextView.getText().toString(), notifyUnitSpinner);
						int reNotifyMinutes = captureTip(reNotifyTextView.getText().toString(), reNotifySpinner);
						notifyTime = String.valueOf(notifyMinutes);
						reNotifyTime = String.valueOf(reNotifyMinutes);

						long noeTime = new Date().getTime();
						// avg is the whole number of minutes from now until the stored begin time.
						// notifyMinutes and reNotifyMinutes are minutes, as captureTip returns them.
						int avg = (int) ((mMeetingContent.getBeginTime() - noeTime) / (1000 * 60));

						// For example, a meeting in 45 minutes gives avg 45, so a first reminder
						// of 1 hour (60) is rejected. Reminders of 30 then 60 minutes fail the
						// next test, since the second exceeds the first.
						if (notifyMinutes > avg) {
							Util.sendToast(R.string.notify_time_now_alert);
							return;
						} else {
							if (notifyMinutes < reNotifyMinutes) {
								Util.sendToast(R.string.notify_time_alert);
								return;
							}
						}

					}
					meetingContent.setTip1(notifyTime);
					meetingContent.setTip2(reNotifyTime);
					meetingContent.setMeetingId(mMeetingContent.getId() + "");
					meetingContent.setRemark(remarkEditText.getText().toString());
					// Outside guests are taken from the grid, which reflects removals made in the
					// detail dialog.
					meetingContent.setInviterList(Meeting.convertContactToInviter(outerGridView.getAttends()));
					

					meetingContent
							.setIsNeedConfirm(receiptCheckBox.isChecked() ? 1: 0);
					
					meetingContent.setMeetingRoomId(mMeetingContent.getMeetingRoomId());
					meetingContent.setApplyId(mMeetingContent.getCreatorId());
					// These casts rely on the tags set in showMeetingInfo. The device tag stays
					// null when no devices were chosen.
					meetingContent.setRemindType((Integer) remindText.getTag());
					meetingContent.setContact(contactTextView.getText()
							.toString());
					meetingContent.setDeviceIds((String) deviceText.getTag());
					int cycleType = (Integer) cycleText.getTag();
					meetingContent.setCycleType(cycleType);
					// isCycle follows from the type: CYCLE_NO only for no repeat, CYCLE_YES
					// otherwise.
					meetingContent.setIsCycle((cycleType == Meeting.CYCLE_TYPE_NO) ? Meeting.CYCLE_NO : Meeting.CYCLE_YES);
					meetingContent.setCycleStartDate(cycleStartDate);
					meetingContent.setCycleEndDate(cycleEndDate);
					meetingContent.setCycleWeek(cycleWeek);
					meetingContent.setCycleDayForMonth(cycleDayForMonth);
					submitMeeting(meetingContent);
				}

			}
		}
	}

	/**
	 * Shows a blocking spinner, then posts to the save endpoint for a new meeting (id 0) or to the
	 * update endpoint otherwise. Both use the "postLongTimeout" method string and the same
	 * callback, with the server address read from preferences.
	 */
	private void submitMeeting(MeetingContent mci) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String dialogMessageString = getString(R.string.save_progress_msg);
		progressDialog.setMessage(dialogMessageString);
		progressDialog.setCancelable(false);
		progressDialog.show();

		if (mMeetingContent.getId() == 0) {
			sendRequest(mSharedPreferences.getString("serverURL",
					"https://server.example")
					+ "/helper/meeting/saveMeetingAppointment", mci,
					"postLongTimeout",
					ProtocolType.CHANGEMEETING, result);
		} else {
			sendRequest(mSharedPreferences.getString("serverURL",
					"https://server.example")
					+ "/helper/meeting/updateMeetingAppointment", mci,
					"postLongTimeout",
					ProtocolType.CHANGEMEETING, result);
		}
	}

	/**
	 * On success the screen always closes. In group mode it returns the new id, the title, the
	 * start and end times as strings and the room label. If building that intent throws, the error
	 * is printed and the screen closes without setting a result.
	 */
	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.CHANGEMEETING;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			progressDialog.dismiss();
			
			//群会议成功后返回值
			try {
				if (isFromGroup) {
					MeetingResult result = (MeetingResult) object;
					Intent intent = new Intent();
					intent.putExtra("id", result.getId());
					intent.putExtra("theme", meetingTitleEditText.getText().toString());
					if (stTime == null && enTime == null) {
						intent.putExtra("startTime", "" + mMeetingContent.getBeginTime());
						intent.putExtra("endTime", "" + mMeetingContent.getStopTime());
					} else {
						intent.putExtra("startTime", "" + stTime.getTimeInMillis());
						intent.putExtra("endTime", "" + enTime.getTimeInMillis()); 
					}
					intent.putExtra("location", meetingRoomTextView.getText().toString());
					MeetingSubmitActivity.this.setResult(RESULT_OK, intent);
				} else {
					MeetingSubmitActivity.this.setResult(RESULT_OK);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			finish();
		}

		// Failures keep the screen open with its input and show the server's message.
		@Override
		public void onFailure(CharSequence failureMsg) {
			super.onFailure(failureMsg);
			progressDialog.dismiss();
			Util.sendToast(MeetingSubmitActivity.this, failureMsg.toString());
		}

		@Override
		public void OnErrorResult(CharSequence errorMsg) {
			super.OnErrorResult(errorMsg);
			progressDialog.dismiss();
			Util.sendToast(MeetingSubmitActivity.this, errorMsg.toString());
		}

	};

	/**
	 * Converts an amount in the spinner's unit to minutes. When StringUtil.getNumberConvert
	 * returns true, the text is parsed as a double and floored; otherwise it is parsed with
	 * Integer.parseInt. Blank text is 0. For example, "2" with position 1 gives 120, and "1" with
	 * position 2 gives 1440.
	 */
	private int captureTip(String string, Spinner sp) {
		int i = 0;
		if (StringUtil.isNotBlank(string)) {
			if (StringUtil.getNumberConvert(string)) {
				i = (int) Math.floor(Double.parseDouble(string));
			} else {
				i = Integer.parseInt(string);
			}
		}
		switch (sp.getSelectedItemPosition()) {

		case 1:
			i = i * 60;
			break;
		case 2:
			i = i * 60 * 24;
			break;

		default:
			break;
		}
		return i;
	}

	/**
	 * Each element is followed by a comma, and the last comma is then replaced by the closing
	 * bracket; two strings "a" and "b" give ["a","b"]. Null or empty gives "[]".
	 */
	public String listToJson(List<?> list) {
		StringBuilder json = new StringBuilder();
		json.append("[");
		if (list != null && list.size() > 0) {
			for (Object obj : list) {
				json.append(objectToJson(obj));
				json.append(",");
			}
			json.setCharAt(json.length() - 1, ']');
		} else {
			json.append("]");
		}
		return json.toString();
	}

	/**
	 * Null becomes two quote characters, and a String or Integer is quoted. Anything else is cast
	 * to Contacts, so other types throw ClassCastException. A contact is written with the keys
	 * userName, mobilePhone and email without quotes, and each value is quoted as is, without
	 * escaping.
	 */
	public String objectToJson(Object ob) {
		StringBuilder json = new StringBuilder();
		if (ob == null) {
			json.append("\"\"");
		} else if (ob instanceof String || ob instanceof Integer) {
			json.append("\"").append(ob.toString()).append("\"");
		} else {
			Contacts bean = (Contacts) ob;
			json.append("{");
			json.append("userName");
			json.append(":");
			json.append("\"" + bean.getName() + "\"");
			json.append(",");
			json.append("mobilePhone");
			json.append(":");
			json.append("\"" + bean.getMobileNumber() + "\"");
			json.append(",");
			json.append("email");
			json.append(":");
			json.append("\"" + bean.getEmail() + "\"");
			json.append("}");
		}
		return json.toString();
	}

	/**
	 * Uses the inherited token and language and shows its own spinner, separate from the submit
	 * dialog.
	 */
	private void cancelMeeting() {
		CancelMeeting cancel = new CancelMeeting();
		cancel.setToken(token);
		cancel.setMeetingId(mMeetingContent.getId());
		cancel.setLang(langString);
		meetingProgress = new ProgressDialog(this);
		meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String dialogMessageString = getString(R.string.meeting_cancel_delete);
		meetingProgress.setMessage(dialogMessageString);
		meetingProgress.setCancelable(false);
		meetingProgress.show();

		sendRequest(mSharedPreferences.getString("serverURL",
				"https://server.example")
				+ "/helper/meeting/cancelMeetingAppointment", cancel,
				"POST", ProtocolType.CANCELMEETING,
				cancelResult);
	}

	/**
	 * A successful cancel returns RESULT_OK and closes the screen; failure or an error only closes
	 * the spinner, with no toast.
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
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence failureMsg) {
			super.onFailure(failureMsg);
			meetingProgress.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence errorMsg) {
			super.OnErrorResult(errorMsg);
			meetingProgress.dismiss();
		}

	};

	/**
	 * 显示费率
	 */
	private void showRates(long start, long end) {
		// This may set rateVaule first, so the branch below prefers the derived rate for existing
		// meetings.
		getRateVaule();
		int rate = 0;
		long value = end - start;
		// Duration is rounded up to whole hours: 90 minutes is 1.5, so ceil gives 2, and at rate
		// 50 the cost is 100. Equal times cost 0.
		int f = (int) Math.ceil(value / (1000D * 60D * 60D));
		if (rateVaule == 0) {
			rate = mMeetingContent.getRates();
		} else {
			rate = rateVaule; // 换算后费率
		}

		int labCost = f * rate;
		ratestv.setText(String.valueOf(labCost)
				+ getString(R.string.meeting_submit_currency));
	}

	/**
	 * For an existing meeting this derives the hourly rate once from the offer value. For example,
	 * an offer of 300 over 2.5 hours divides by ceil(2.5) = 3 and gives 100. A result of 0 is
	 * worked out again on the next call. The stored times must differ, since a zero duration makes
	 * the integer division throw ArithmeticException.
	 */
	private void getRateVaule() {
		if (mMeetingContent.getId() != 0 && rateVaule == 0) {
			long value = mMeetingContent.getStopTime()
					- mMeetingContent.getBeginTime();
			double f = value / (1000D * 60D * 60D);
			rateVaule = mMeetingContent.getOfferValue() / (int) Math.ceil(f);
		}
	}

	
	/**
	 * The outside-guest grid shares the list, and its click shows the same detail dialog with
	 * removal.
	 */
	private void updateInviter() {
		outerGridView.setAttends(fcUserData);
		outerGridView.setOnAttendChange(new AttendGridView.OnAttendChange() {

			@Override
			public void onRemove(Contacts contact) {

			}

			@Override
			public void onCountChange(int count) {

			}

			@Override
			public void onClick(Contacts contact) {
				alertContactDetail(outerGridView, contact);
			}
		});
	}
	
	/**
	 * One handler for every clickable view; most cases open a picker whose answer comes back
	 * through onActivityResult under the matching request code.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.meeting_submit_host_action:
				intent.setClass(MeetingSubmitActivity.this,
						ContactSelectOneActivity.class);
				startActivityForResult(intent, ADD_HOST_REQUEST_CODE);
				break;
			case R.id.meeting_submit_title_action:
				intent.setClass(MeetingSubmitActivity.this,
						MeetingTitleActivity.class);
				startActivityForResult(intent, ADD_TITLE_REQUEST_CODE);
				break;
			case R.id.meeting_submit_attend_action:
				intent.setClass(MeetingSubmitActivity.this,
						ContactSelectTabActivity.class);
				intent.putExtra("selectContactsList",
						(Serializable) attendGridView.getAttends());
				intent.setAction("action.selectByMeeting");
				startActivityForResult(intent, ADD_APPLY_REQUEST_CODE);
				break;
			case R.id.meeting_submit_outer_action:
				intent.setClass(MeetingSubmitActivity.this, ContactAddPersonalActivity.class);
				intent.setAction("select.by.meeting");
				startActivityForResult(intent, REQ_CODE_ADD_PERSONAL_CONTACT);
				break;
			case R.id.meeting_submit_remind_layout:
				// The current remind type is passed so the picker can start from it.
				int remindType = (Integer) remindText.getTag();
				intent.putExtra("remindType", remindType);
				intent.setClass(MeetingSubmitActivity.this,
						MeetingNotifyActivity.class);
				startActivityForResult(intent, ADD_RECEIPT_REQUEST_CODE);
				break;
			case R.id.meeting_cycle_layout:
				intent.setClass(MeetingSubmitActivity.this,
						MeetingRepeatActivity.class);
				intent.putExtra("repeatMode", (Integer) cycleText.getTag());
				intent.putExtra("weekRepeatDays", cycleWeek);
				// The monthly repeat day is taken again from the current begin time before the
				// picker opens, so it follows any time change.
				cycleDayForMonth = TimeUtil.getDay(mMeetingContent
						.getBeginTime());
				intent.putExtra("monthRepeatDays", cycleDayForMonth);
				startActivityForResult(intent, ADD_CYCLE_REQUEST_CODE);
				break;
			case R.id.meeting_submit_devices_ly:
				// Devices can be chosen only after a room with optional devices is known;
				// otherwise a toast is shown and nothing opens.
				List<Devices> optionDevices = mMeetingContent.getOptionDevices();
				if (optionDevices == null || optionDevices.size() <= 0) {
					Util.sendToast(R.string.meeting_detail_device_default_string);
					return;
				}
				intent.putExtra("list", (Serializable) optionDevices);
				intent.putExtra("receipt", deviceText.getText().toString());
				intent.setClass(MeetingSubmitActivity.this, MeetingDeviceActivity.class);
				startActivityForResult(intent, ADD_DEVICE_REQUEST_CODE);
				break;
			case R.id.meeting_submit_cancel_button:
				cancelMeeting();
				break;
			case R.id.toolbar_right_button:
				atempBookMeeting();
				break;
			case R.id.toolbar_left_back_btn:
				MeetingSubmitActivity.this.finish();
				break;
			case R.id.meeting_submit_start_time_value:
			case R.id.meeting_submit_end_time_value:
				setTime();
				break;
			case R.id.meeting_submit_room_value:
				// The room picker is always told fromGroup and gets the current meeting as
				// "selected"; its answer returns under request code 11.
				intent.putExtra("fromGroup", true);
				intent.setClass(MeetingSubmitActivity.this, MeetingRoomActivity.class);
				intent.putExtra("selected", mMeetingContent);
				startActivityForResult(intent, 11);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only shows or hides the reminder fields, and their values stay in place; whether they are
	 * sent is decided by the checkbox state at submit.
	 */
	private CompoundButton.OnCheckedChangeListener notifyCheckChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				notifyLayout.setVisibility(View.VISIBLE);
			} else {
				notifyLayout.setVisibility(View.GONE);
			}
		}
	};
}
