/*
 * Maps each home-screen module to a short uid code and, through the constructor, to the Activity
 * class it launches plus a string and a drawable resource id. Each constant's constructor runs
 * once when the enum is first loaded and picks its values by comparing the uid against a chain of
 * literals, so the enum acts as a fixed lookup table. Callers turn a stored uid back into a
 * constant with getFrom and then read getCls, getNameId and getSrcId.
 */
package com.zallevan.officehelper.constants;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.EntNoticeActivity;
import com.zallevan.officehelper.activity.PublicAccountActivity;
import com.zallevan.officehelper.activity.WaferMailActivity;
import com.zallevan.officehelper.activity.WorkMomentActivity;
import com.zallevan.officehelper.activity.appstore.AppStoreFragmentActivity;
import com.zallevan.officehelper.activity.calendar.ScheduleActivity;
import com.zallevan.officehelper.activity.examineapprove.ExamineAndApproveMainActivity;
import com.zallevan.officehelper.activity.meeting.MeetingQueryActivity;
import com.zallevan.officehelper.activity.mysign.MySignActivity;
import com.zallevan.officehelper.activity.personal.PersonalCallListActivity;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.activity.smartwifi.SmartWiFiActivity;
import com.zallevan.officehelper.activity.task.TaskActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceActivity;
import com.zallevan.officehelper.base.CommingSoonActivity;

/**
 * 自定义模块类型
 */

public enum CustomModuleType {

	/**
	 * 添加应用
	 */
	NONE("NONE")
	
	/**
	 * 智能会议
	 */
	, MEETING("SMT")

	/**
	 * 智能座位
	 */
	, SEAT("SWS")

	/**
	 * 智能WIFI
	 */
	, WIFI("SWF")

	/**
	 * 智能文档
	 */
	, IDOC("DOC")

	/**
	 * 智能电源
	 */
	, POWER("SEG")

	/**
	 * 智能签到机
	 */
	, SIGN("SSN")

	/**
	 * 智觉签到
	 */
	, CHECKIN("SNS")
	
	/**
	 * 任务
	 */
	, TASK("TKS")
	
	/**
	 * 日历
	 */
	, CALENDAR("CLD")
	
	/**
	 * 公众平台
	 */
	, PUBLIC("PAT")
	
	/**
	 * 企业圈
	 */
	, CIRCLE("WKC")
	
	/**
	 * 前台接待
	 */
	, RECEPTION("SRP")
	
	/**
	 * 智能UC管理
	 */
	, UCMANAGER("UMG")
	
	/**
	 * 虚拟集团电话
	 */
	, VOIZMATE("VMT")
	
	/**
	 * 邮件
	 */
	, MAIL("MAIL")
	
	/**
	 * 智能电话
	 */
	, CAAS("CAS")
	
	/**
	 * 语音通知
	 */
	, VOICENOTICE("CVM")
	
	/**
	 * 考勤签到
	 */
	, ATTENDANCE("SAM")
	
	/**
	 * 审批
	 */
	, APPROVAL("SPA")

	/**
	 * 企业通知
	 */
	, ENTNOTICE("NTC")

	;//结束

	/**
	 * 启动的类
	 */
	private Class<?> cls;
	/**
	 * The code given to the constructor and the only thing getFrom matches on; if two constants
	 * shared a uid, getFrom would always return the one declared first.
	 */
	private String mUid;
	/**
	 * String resource id for the caption. It stays at Java's default 0 for NONE, IDOC, ATTENDANCE,
	 * APPROVAL and ENTNOTICE, because no branch assigns it for them.
	 */
	private int nameResId;
	/**
	 * Drawable resource id for the icon. It is 0 for IDOC, ATTENDANCE, APPROVAL and ENTNOTICE,
	 * since no branch gives them one.
	 */
	private int srcResId;
	
	/**
	 * The if-chain keys on the uid string rather than on the constant. Changing a uid literal
	 * without changing its branch leaves cls null and both ids 0, which is already the outcome for
	 * IDOC, because its uid "DOC" has no branch.
	 */
	private CustomModuleType(String uid) {
		mUid = uid;

		if ("NONE".equals(mUid)) {
		    cls = AppStoreFragmentActivity.class;
			srcResId = R.drawable.ico_add_main; //添加应用
		}else if ("SMT".equals(mUid)) {
			cls = MeetingQueryActivity.class;
			nameResId = R.string.main_meeting_button_caption; //智能会议
			srcResId = R.drawable.ico_meeting_main;
		}else if ("SWS".equals(mUid)) {
			cls = WorkSpaceActivity.class;
			nameResId = R.string.main_postion_button_caption; //智能座位
			srcResId = R.drawable.ico_seat_main;
		}else if ("SWF".equals(mUid)) {
			cls = SmartWiFiActivity.class;
			nameResId = R.string.main_wifi_button_caption; //智能Wi-Fi
			srcResId = R.drawable.ico_wifi_main;
		}else if ("SEG".equals(mUid)) {
			// SEG, SSN, SRP and UMG all launch CommingSoonActivity and reuse the add-application
			// icon, so only their captions tell them apart.
			cls = CommingSoonActivity.class;
			nameResId = R.string.main_power_button_caption; //智能电源
			srcResId = R.drawable.ico_add_main;
		}else if ("SSN".equals(mUid)) {
			cls = CommingSoonActivity.class;
			nameResId = R.string.main_sign_button_caption; //智能签到机
			srcResId = R.drawable.ico_add_main;
		}else if ("SNS".equals(mUid)) {
			// CHECKIN and ATTENDANCE both open MySignActivity, but only CHECKIN gets a caption and
			// an icon.
			cls = MySignActivity.class;
			nameResId = R.string.main_checkin_button_caption; //智觉签到
			srcResId = R.drawable.ico_checkin_main;
		}else if ("TKS".equals(mUid)) {
			cls = TaskActivity.class;
			nameResId = R.string.main_task_button_caption; //任务
			srcResId = R.drawable.ico_task_main;
		}else if ("CLD".equals(mUid)) {
			cls = ScheduleActivity.class;
			nameResId = R.string.main_calendar_button_caption; //日历
			srcResId = R.drawable.ico_calendar_main;
		}else if ("PAT".equals(mUid)) {
			cls = PublicAccountActivity.class;
			nameResId = R.string.public_account_search_title; //公众平台
			srcResId = R.drawable.ico_public_main;
		}else if ("WKC".equals(mUid)) {
			cls = WorkMomentActivity.class;
			nameResId = R.string.work_moment_title; //企业圈
			srcResId = R.drawable.ico_moment_main;
		}else if ("SRP".equals(mUid)) {
			cls = CommingSoonActivity.class;
			nameResId = R.string.public_reception_title; //前台接待
			srcResId = R.drawable.ico_add_main;
		}else if ("UMG".equals(mUid)) {
			cls = CommingSoonActivity.class;
			nameResId = R.string.public_uc_button_title; //智能UC管理
			srcResId = R.drawable.ico_add_main;
		}else if ("VMT".equals(mUid)) {
			cls = PersonalCallListActivity.class;
			nameResId = R.string.public_ip_phone_button_title; //虚拟集团电话
			srcResId = R.drawable.ico_phone_main;
		}else if ("MAIL".equals(mUid)) {
			cls = WaferMailActivity.class;
			nameResId = R.string.public_mail_button_title; //企业邮箱
			srcResId = R.drawable.ico_mail_main;
		}else if("CAS".equals(mUid)) {
			cls = NewMultiCallActivity.class;
			nameResId = R.string.smart_phone; //智能电话
			srcResId = R.drawable.ico_smart_phone;
		}else if("CVM".equals(mUid)) {
			cls = NewVoiceNoticeActivity.class;
			nameResId = R.string.start_multi_notice; //群通知
			srcResId = R.drawable.ico_voice_notice_logo;
		}else if("SAM".equals(mUid)) { //考勤
			cls = MySignActivity.class;
		}else if("SPA".equals(mUid)) { //审批
			cls = ExamineAndApproveMainActivity.class;
		}else if("NTC".equals(mUid)) { //企业通知
			cls = EntNoticeActivity.class;
		}
	}
	
	/**
	 * Returns null for IDOC, since no constructor branch matches its uid; every other constant
	 * gets a class.
	 */
	public Class<?> getCls(){
		return cls;
	}
	
	public String getUid(){
		return mUid;
	}
	
	public int getNameId(){
		return nameResId;
	}
	
	public int getSrcId(){
		return srcResId;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose uid equals the
	 * argument, or null when none does. For example, getFrom("CLD") gives CALENDAR, while
	 * getFrom("cld") gives null because the match is case-sensitive. A null uid throws
	 * NullPointerException, since the argument is the receiver of equals.
	 */
	public static CustomModuleType getFrom(String uid){
		CustomModuleType result = null;
		for (CustomModuleType item : CustomModuleType.values()) {
			if(uid.equals(item.getUid())){
				result = item;
				break;
			}
		}
		return result;
	}
	
}
