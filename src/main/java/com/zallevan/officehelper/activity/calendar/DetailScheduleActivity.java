/*
 * Shows the details of one schedule, whose id arrives as the "id" intent extra. getCalInfos loads
 * it through CalenderDataUpdate, stores it in calInfo and draws it with initViews; if the load
 * fails, the screen closes. The toolbar's edit button opens NewScheduleActivity for a result, and
 * onActivityResult then either closes this screen or reloads the schedule. For the creator, a
 * dialog offers voice notice, multi-call, SMS or mail to the schedule's sharers, who are resolved
 * from its ";"-separated share ids. init and initToolbar must run before getCalInfos, because its
 * callback uses calenderDataUpdate, the views and toolBar.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CalendarAlert;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.result.CalenderQueryResult;
import com.zallevan.officehelper.protocol.send.CalendarEdit;
import com.zallevan.officehelper.protocol.send.CalendarSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程详情
 */
public class DetailScheduleActivity extends BaseActivityWithPattern {

	/**
	 * Filled by initViews from calInfo each time a load succeeds.
	 */
	private TextView nametv, contenttvt, startTimetv, endTimetv, repeattv,
			datetv, remindtv, cretv, shartv;

	/**
	 * initViews shows either dateLayout or timeLayout, depending on the all-day flag.
	 */
	private RelativeLayout dateLayout;
	private LinearLayout timeLayout;

	private LayoutInflater mInflater;

	private CalendarSend calendarData;
	
	private List<Contacts> shContactsList = new ArrayList<Contacts>();
	
	/**
	 * Null until the first successful load; initViews, popupContactDialog and startEditCalendar
	 * read it without a null check.
	 */
	private CalenderQuery calInfo ;
	
	private String repeateString = "";
	private String inviteList = "";
	
	private String[] repeatTypes;
	
	/**
	 * Index into repeatTypes, recomputed from the server's repeat JSON on each initViews call.
	 */
	private int repeatType = 0;
	
	private LinearLayout remindLayout;
	
	private RelativeLayout sharerLayout;

	
	/**
	 * Matched in onActivityResult to recognise the return from NewScheduleActivity.
	 */
	private static final int REQUEST_CODE_EDIT_CALENDAR = 10;
	
	private CalenderDataUpdate  calenderDataUpdate;
	private ContactDataUpdate contactDataUpdate;
	
	private String weekRepDays = "";
	
	/**
	 * Falls back to 0 when the intent has no "id" extra.
	 */
	private int calId = 0;

	/**
	 * Kept as a field so the load callback can hide the edit buttons after the toolbar is built.
	 */
	ToolBar toolBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_detail);
		
		calId = getIntent().getIntExtra("id", 0);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//初始化toolbar
		initToolbar();
		
		//初始化视图控件
		init();
		
		//从数据中更新日程详情
		getCalInfos();

	}

	/**
	 * Shows a non-cancelable progress bar and asks CalenderDataUpdate for schedule calId; it runs
	 * at start and again after a successful edit.
	 */
	private void getCalInfos(){
		showProgBar(MyApplication.getContext().getString(R.string.update_calendar_info_progress), false);
		calenderDataUpdate.getCalInfo(calId, new CalenderDataUpdate.OnCalendarInfoUpdate() {
			
			@Override
			public void onUpdateSuccess(CalenderQuery cal) {
				calInfo = cal;
				
				// Only the creator, matched against BaseActivity.userLongid, keeps the edit
				// buttons; everyone else gets a read-only view.
				if (calInfo != null && !calInfo.getCalCreate().equals(BaseActivity.userLongid)) {
					//参与者只有查看权限
					toolBar.hideRightTextButton();
					toolBar.hideRightButton();
				}
				
				initViews();
				hideProgBar();

			}
			
			@Override
			public void onUpdateFailed(String failed) {
				Util.sendToast(failed);
				hideProgBar();
				
				// The screen has nothing to show without data, so it closes after the toast.
				DetailScheduleActivity.this.finish();
			}
		});
		
		
	}
	
	private void initToolbar() {
		toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.new_todo_detail));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DetailScheduleActivity.this.finish();
			}
		});
		
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText(getString(R.string.edit_caption));
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//编辑日程详情
				startEditCalendar();
			}
		});
	}

	/**
	 * Must run before getCalInfos, since the load uses calenderDataUpdate and draws into these
	 * views.
	 */
	private void init(){
		
		calenderDataUpdate = CalenderDataUpdate.getInstance();
		contactDataUpdate = ContactDataUpdate.getInstance();
		
		nametv = (TextView) findViewById(R.id.schedule_new_name_value);
		contenttvt = (TextView) findViewById(R.id.schedule_new_content_value);
		startTimetv = (TextView) findViewById(R.id.schedule_new_start_time_value);
		endTimetv = (TextView) findViewById(R.id.schedule_new_end_time_value);
		datetv = (TextView) findViewById(R.id.schedule_new_time_value);
		
		timeLayout = (LinearLayout) findViewById(R.id.schedule_new_time_ly);
		dateLayout = (RelativeLayout) findViewById(R.id.schedule_new_date_ly);
		
		repeattv = (TextView) findViewById(R.id.schedule_new_repet_value_tv);
		
		remindtv = (TextView) findViewById(R.id.schedule_new_remind_time_sp);
		
		cretv = (TextView) findViewById(R.id.schedule_new_create_name_tv);
		shartv = (TextView) findViewById(R.id.schedule_new_sharer_name_tv);

	}

	/**
	 * 获取联系人姓名
	 * @param ids 联系人ID
	 * @return 联系人姓名
	 */
	private CharSequence getUserName(String ids){
		// The id string is passed as stored in the schedule, so the same format as getShareIds
		// applies.
		return contactDataUpdate.getNamesByIds(ids);
	}
	
	/**
	 * Redraws every field from calInfo; it may run several times, so each branch sets its view
	 * explicitly.
	 */
	private void initViews() {
		
		String startTime = TimeUtil
				.getDateWeekTime(calInfo.getStartTime());
		String endTime = TimeUtil
				.getDateWeekTime(calInfo.getEndTime());
		nametv.setText(calInfo.getReTitle());
		//content 允许空
		if(StringUtil.isNotBlank(calInfo.getContent())) {
			contenttvt.setText(calInfo.getContent());
		} else {
			contenttvt.setText("");
		}
		startTimetv.setText(startTime);
		endTimetv.setText(endTime);
		// The date row only shows the start date, which is enough for an all-day entry.
		String date = TimeUtil.getDateData(calInfo.getStartTime());
		datetv.setText(date);
		// Only the value 1 counts as all-day; any other value shows the start and end times
		// instead.
		if (calInfo.getIsAllDay() == 1) {
			timeLayout.setVisibility(View.GONE);
			dateLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.GONE);
		}

		repeatTypes = getResources().getStringArray(R.array.task_repeat_types);
		
		// The server repeat type is mapped onto an index into task_repeat_types: 4 gives 1 and 5
		// gives 2. Any other value, or JSON that cannot be parsed, leaves repeatType at 0.
		repeatType = 0;
		if(calInfo.getRepeateString() != null )
		{
			try {
				String jsonString = calInfo.getRepeateString();
				JSONObject json = new JSONObject(jsonString);
				
				if(json.getInt("repeatType") == 4){
					repeatType = 1; 
				}else if(json.getInt("repeatType") == 5){
					repeatType = 2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For example, a repeatType of 5 in the JSON gives index 2, so the third entry of
		// task_repeat_types is shown.
		repeattv.setText(repeatTypes[repeatType]);
				
		cretv.setText(contactDataUpdate.getNameById(calInfo.getCalCreate()));
		
		String shareIds = calInfo.getShareIds();
		if(StringUtil.isNotBlank(shareIds)){
			shartv.setText(getUserName(shareIds));
		}else{
			shartv.setText(getString(R.string.calendar_null));
		}
		
		// Picks the alert with the highest id and skips null entries: alerts with ids 3 and 7 show
		// the alert time of id 7, followed by the minute unit. An empty list leaves remindtv's
		// text unchanged.
		if(calInfo.getCalendarAlertSet() != null){
			List<CalendarAlert> list = calInfo.getCalendarAlertSet();
			if(list != null && list.size() > 0){
				CalendarAlert alert = null;
				for(CalendarAlert alert1 : list){
					if(alert1 == null)continue;
					if(alert == null){
						alert = alert1;
						continue;
					}
					if(alert.getId() < alert1.getId()){
						alert = alert1;
					}
				}
				if(alert != null)remindtv.setText(alert.getAlertTime()+getString(R.string.wifi_history_duration_unit_minute));
				else remindtv.setText(getString(R.string.calendar_null));
			}
		}else{
			remindtv.setText(getString(R.string.calendar_null));
		}

		// The notify button is shown only when PrefName's current user id equals the creator id.
		if(PrefName.getCurrUserId().equals(calInfo.getCalCreate())){
			findViewById(R.id.smart_phone_tv).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.smart_phone_tv).setVisibility(View.GONE);
		}
		// The listener is set on every redraw; each call replaces the previous one.
		findViewById(R.id.smart_phone_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupContactDialog();
			}
		});
		
	}
	
	/**
	 * Resolves the share contacts once, before the dialog opens. The which index follows the order
	 * of caas_alert_types: 0 voice notice, 1 multi-call, 2 SMS, 3 mail. The first two work only
	 * while AppManager.isCaasActive() is true.
	 */
	protected void popupContactDialog() {
		final List<Contacts> shareContacts = getShareContacts();
		AlertDialog.Builder builder = new AlertDialog.Builder(DetailScheduleActivity.this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				final String subject = calInfo.getReTitle();
				switch (which) {
				case 0:
					if (AppManager.isCaasActive()) {
						intent.setClass(DetailScheduleActivity.this, NewVoiceNoticeActivity.class);
						// shareContacts is an ArrayList or null, and that is what the cast passes
						// on as the extra.
						intent.putExtra("callerContacts", (Serializable) shareContacts);
						intent.putExtra("content", subject);
						intent.putExtra("callStartType", 1);
						startActivity(intent);
					} else {
						Util.sendToast(R.string.function_not_active);
					}
					break;
				case 1:
					if (AppManager.isCaasActive()) {
						intent.setClass(DetailScheduleActivity.this, NewMultiCallActivity.class);
						intent.putExtra("callerContacts", (Serializable) shareContacts);
						intent.putExtra("callStartType", 1);
						startActivity(intent);
					} else {
						Util.sendToast(R.string.function_not_active);
					}
					break;
				case 2:
					String to = getMemberMobiles(shareContacts);
					// The SMS body is the title and content joined by ": ", for example "Meeting:
					// room 4".
					PhoneUtil.sendSms(DetailScheduleActivity.this, to, subject + ": " + calInfo.getContent());
					break;
				case 3:
					String[] t = getMemberMails(shareContacts);
					MailUtil.sendMailTo(DetailScheduleActivity.this, t, subject, calInfo.getContent());
					break;
				default:
					break;
				}
			}
			
			// Joins the numbers with a leading comma and then drops the first character: two
			// contacts with "111" and "222" build ",111,222" and return "111,222". A null or empty
			// list returns null.
			private String getMemberMobiles(List<Contacts> list) {
				String mobiles = null;
				if (null != list) {
					StringBuffer contactMobile =new StringBuffer();
					for (Contacts contact : list) {
						contactMobile.append(",").append(contact.getMobileNumber());
					}
					if (contactMobile.length() > 1) {
						mobiles = contactMobile.substring(1);
					}
				}
				return mobiles;
			}
			
			// Returns null for a null list, otherwise one address per contact, in list order.
			private String[] getMemberMails(List<Contacts> list) {
				String[] mails = null;
				if (null == list) {
				} else {
					mails = new String[list.size()];
					for (int i = 0; i < mails.length; i++) {
						mails[i] = list.get(i).getEmail();
					}
				}
				return mails;
			}
		};
		builder.setItems(getResources().getStringArray(R.array.caas_alert_types), listener);
		builder.show();
	}

	/**
	 * Splits shareIds on ";" and keeps only the ids that contactDataUpdate can resolve: "12;34"
	 * with 34 unknown gives a one-element list. Blank share ids return null rather than an empty
	 * list.
	 */
	private List<Contacts> getShareContacts() {
		List<Contacts> list = null;
		if (StringUtil.isBlank(calInfo.getShareIds())) {
		} else {
			list = new ArrayList<Contacts>();
			String[] ids = calInfo.getShareIds().split(";");
			for (int i = 0; i < ids.length; i++) {
				Contacts contact = contactDataUpdate.getContacts(ids[i]);
				if (null != contact) {
					list.add(contact);
				}
			}
		}
		return list;
	}
	
	/**
	 * Hands the whole loaded schedule to the editor under "calInfo".
	 */
	private void startEditCalendar(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("calInfo", calInfo);
		
		startActivityForResult(new Intent(this, NewScheduleActivity.class).putExtras(bundle),
								REQUEST_CODE_EDIT_CALENDAR);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled edits are ignored; only RESULT_OK triggers a close or a reload.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_EDIT_CALENDAR:
				// The editor reports a deletion through the intent type "schedule.has.delete". The
				// screen then passes RESULT_OK up and closes; otherwise it reloads and still sets
				// RESULT_OK so the caller sees that the schedule changed.
				if (data != null && "schedule.has.delete".equals(data.getType())) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					getCalInfos();
					setResult(Activity.RESULT_OK);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Sends a GET with the current schedule's id to the "serverURL" preference (or its default
	 * base) and routes the reply to resultUpdae.
	 */
	private void updateCalData() {
		//详情查询
		CalendarEdit editCal = new CalendarEdit();
		editCal.setCalId(calInfo.getId());
		sendRequest(mSharedPreferences.getString("serverURL", "https://office.example")+"/helper/calendarInfo/search",
				editCal, "GET", ProtocolType.CALENDERUPDATE, resultUpdae);
	}
	
	/**
	 * On success, replaces calInfo with the first schedule in the result and redraws; failures
	 * defer to RequestResult's default handling.
	 */
	RequestResult resultUpdae = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.CALENDERUPDATE;
		}

		@Override
		public void onSuccess(Object responseObj) {
			super.onSuccess(responseObj);
			CalenderQueryResult result = (CalenderQueryResult) responseObj;
			calInfo = result.getCals().get(0);
			initViews();
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
		}
		
	};
}
