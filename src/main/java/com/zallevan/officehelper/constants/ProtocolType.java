/*
 * Maps each named kind of server response to the Java class its payload is expected to be parsed
 * into. Each constant passes a class literal to the constructor, and getCls hands that class back.
 * getFrom turns a tag string into its constant by exact name match. Several constants share one
 * result class: BASE, BAIDUYUN, GROUPDISSOLVE, MESSAGEDELETE, DELCALSHARE and COLLECTADD all map
 * to BaseResult, for example. Others, such as PUBLICUPDATESTATE, CHANGEIMAGE, MSGBASE and
 * CALENDERTODO, map to plain Object.class rather than a dedicated result type. The class is the
 * only per-constant data, and it is fixed when the enum initialises.
 */
package com.zallevan.officehelper.constants;

import com.zallevan.officehelper.activity.examineapprove.medol.DetailResultExamine;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoInfoRequest;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoInfoResult;
import com.zallevan.officehelper.activity.examineapprove.medol.MyResutlBase;
import com.zallevan.officehelper.activity.meeting.MeetingAutoSign;
import com.zallevan.officehelper.activity.mysign.mode.CommenSelectObject;
import com.zallevan.officehelper.activity.mysign.mode.DetailMessageResult;
import com.zallevan.officehelper.activity.mysign.mode.DetailResult;
import com.zallevan.officehelper.activity.mysign.mode.IsManagerResult;
import com.zallevan.officehelper.activity.mysign.mode.IsManagerResultNew;
import com.zallevan.officehelper.activity.mysign.mode.ResultByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyResult;
import com.zallevan.officehelper.activity.mysign.mode.UserDetailResultNew;
import com.zallevan.officehelper.activity.mysign.mode.UserSignMessageResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignRequest;
import com.zallevan.officehelper.activity.regist.dto.result.GetRegistedEntNames;
import com.zallevan.officehelper.activity.regist.dto.result.GetTempTokenResult;
import com.zallevan.officehelper.activity.regist.dto.result.RegistUserResult;
import com.zallevan.officehelper.activity.regist.dto.result.VerifyCodeResult;
import com.zallevan.officehelper.baidumap.ConvertResult;
import com.zallevan.officehelper.ibeacon.IBeaconDevicesResult;
import com.zallevan.officehelper.model.SmartPhoneCheckEstStatusResult;
import com.zallevan.officehelper.model.UrlMessageResult;
import com.zallevan.officehelper.protocol.result.AppCommentsResult;
import com.zallevan.officehelper.protocol.result.AppInfoResult;
import com.zallevan.officehelper.protocol.result.AppVersionInfo;
import com.zallevan.officehelper.protocol.result.AuditResult;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfoResult;
import com.zallevan.officehelper.protocol.result.BaseCaasResult;
import com.zallevan.officehelper.protocol.result.BaseObjectResult;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.protocol.result.BookingWorkSpaceResult;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.result.CalendarsEditResult;
import com.zallevan.officehelper.protocol.result.CalendarsResult;
import com.zallevan.officehelper.protocol.result.CalenderQueryResult;
import com.zallevan.officehelper.protocol.result.CalenderShareResult;
import com.zallevan.officehelper.protocol.result.CalenderShareUserResult;
import com.zallevan.officehelper.protocol.result.CallRecordResult;
import com.zallevan.officehelper.protocol.result.CancelTaskResult;
import com.zallevan.officehelper.protocol.result.CfwStatusResult;
import com.zallevan.officehelper.protocol.result.CheckContactsVersionResult;
import com.zallevan.officehelper.protocol.result.CollectsResult;
import com.zallevan.officehelper.protocol.result.ContactsResult;
import com.zallevan.officehelper.protocol.result.CreateSchedulResult;
import com.zallevan.officehelper.protocol.result.CustomAppResult;
import com.zallevan.officehelper.protocol.result.CustomModuleResult;
import com.zallevan.officehelper.protocol.result.DeviceInfoResult;
import com.zallevan.officehelper.protocol.result.GetAppGroupResult;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.result.GetCFWResult;
import com.zallevan.officehelper.protocol.result.GetCommenContactsResult;
import com.zallevan.officehelper.protocol.result.GetFoucsResult;
import com.zallevan.officehelper.protocol.result.GetGuestUserInfo;
import com.zallevan.officehelper.protocol.result.GetPersonalContactsResult;
import com.zallevan.officehelper.protocol.result.GetRestDayResult;
import com.zallevan.officehelper.protocol.result.GetSignInfoResult;
import com.zallevan.officehelper.protocol.result.GetSignRecordsResult;
import com.zallevan.officehelper.protocol.result.GetTaskListResult;
import com.zallevan.officehelper.protocol.result.GroupAppsResult;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.result.GroupsResult;
import com.zallevan.officehelper.protocol.result.IdleTimeResult;
import com.zallevan.officehelper.protocol.result.IdocShareResult;
import com.zallevan.officehelper.protocol.result.MailRecordResult;
import com.zallevan.officehelper.protocol.result.MeetingFcUserResult;
import com.zallevan.officehelper.protocol.result.MeetingResult;
import com.zallevan.officehelper.protocol.result.MeetingZoneResult;
import com.zallevan.officehelper.protocol.result.MessageResult;
import com.zallevan.officehelper.protocol.result.MsgProResult;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.result.NewReviewResult;
import com.zallevan.officehelper.protocol.result.ObjectResult;
import com.zallevan.officehelper.protocol.result.OneTaskResult;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.protocol.result.PubMsgResult;
import com.zallevan.officehelper.protocol.result.PubMsgResultFormer;
import com.zallevan.officehelper.protocol.result.PublicAccountDetailResult;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgListResult;
import com.zallevan.officehelper.protocol.result.PublicAccountResult;
import com.zallevan.officehelper.protocol.result.PublicAccountmsgResult;
import com.zallevan.officehelper.protocol.result.SeatOrderResult;
import com.zallevan.officehelper.protocol.result.SelectPhoneResult;
import com.zallevan.officehelper.protocol.result.ServerConfigResult;
import com.zallevan.officehelper.protocol.result.SetDeviceResult;
import com.zallevan.officehelper.protocol.result.ShereMessageResult;
import com.zallevan.officehelper.protocol.result.UserInfoResult;
import com.zallevan.officehelper.protocol.result.VerifyAppInfoResult;
import com.zallevan.officehelper.protocol.result.WiFiInterfaceResult;
import com.zallevan.officehelper.protocol.result.WorkMomentFocusResult;
import com.zallevan.officehelper.protocol.result.WorkMomentResult;
import com.zallevan.officehelper.protocol.result.WorkMomentReviewResult;
import com.zallevan.officehelper.protocol.result.WorkMomentmyMsgResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceHistoryResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceInfoResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceLogoutResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceStatusResult;

/**
 * 返回协议
 *
 */
public enum ProtocolType {
	/**
	 * 基本返回
	 */
	BASE(BaseResult.class),
	/**
	 * 客制化应用
	 */
	CUSTOMAPP(CustomAppResult.class),
	/**
	 * 客制化模块
	 */
	CUSTOMMOUDLE(CustomModuleResult.class),
	/**
	 * 用户信息
	 */
	USERINFO(UserInfoResult.class),
	/**
	 * 在线用户
	 */
	GETONLINEUSER(OnlineUserResult.class),
	/**
	 * 通讯录
	 */
	CONTACTS(ContactsResult.class),
	/**
	 * 获取客户化模块接口
	 */
	GETCFW(GetCFWResult.class),
	/**
	 * 获得群列表
	 */
	GROUPS(GroupsResult.class),
	/**
	 * 获取单聊消息和组聊消息
	 */
	MESSAGE(MessageResult.class),
	/**
	 * 公共号
	 */
	PUBLICREARCH(PublicAccountResult.class),
	/**
	 * 获取公共号列表之后,获取关注,订阅等状态
	 */
	PUBLICFEATURES(BaseObjectResult.class),
	/**
	 * 公共号消息列表
	 */
	PUBLICMSGLIST(PublicAccountmsgResult.class),
	/**
	 * 工作圈
	 */
	WORKMOMENTALL(WorkMomentResult.class),
	/**
	 * Shares ObjectResult with WORKMOMENTREVIEW just below, so getCls returns the same class for
	 * both tags and whatever reads those responses gets identical result types.
	 */
	WORKMOMENTSEND(ObjectResult.class),
	/**
	 * 工作圈——查看评论和赞列表
	 */
	WORKMOMENTREVIEW(ObjectResult.class),
	/**
	 * 工作圈——查看我的动态
	 */
	WORKMOMENTUSER(WorkMomentResult.class),
	/**
	 * 工作圈——查看我的聚焦动态
	 */
	WORKMOMENTMYMSG(WorkMomentmyMsgResult.class),
	/**
	 * 工作圈——查看我的聚焦动态评论
	 */
	WORKMOMENTMYMSGREVIEW(WorkMomentReviewResult.class),
	/**
	 * 公共号消息列表
	 */
	PUBLICACCOUNTMSGLIST(PublicAccountMsgListResult.class),
	/**
	 * 获取百度
	 */
	BAIDUYUN(BaseResult.class),
	/**
	 * 通知转发结果
	 */
	RESULTSHARE(ShereMessageResult.class),
	/**
	 * 最新审批请求
	 */
	USERSIGNREQUEST(UserSignRequest.class),
	/**
	 * 考勤（旧版）：团队/抄送考勤列表返回
	 */
	USERSIGRESULT(UserSignMessageResult.class),
	/**
	 * 考勤（旧版）：考勤详情返回
	 */
	DETAILRESULT(DetailResult.class),
	/**
	 * 考勤（旧版）：是否部门管理员返回
	 */
	ISMANAGERKAO(IsManagerResult.class),
	/**
	 * 待我处理数据返回
	 */
	MYDOREQUEST(MyDoInfoRequest.class),
	/**
	 * 已我处理数据返回
	 */
	MYDORESULT(MyDoInfoResult.class),
	/**
	 * 查看详情
	 */
	DETAILRESULTEXAMINE(DetailResultExamine.class),
	/**
	 * 版本更新,意见反馈,声音操作,3种通知返回
	 */
	MYRESULTBASE(MyResutlBase.class),
	/**
	 * 监管数单个审批人单个审批类型返回
	 */
	ISMANAGERKAONEW(IsManagerResultNew.class),
	/**
	 * 监管数审批汇总列表返回
	 */
	RESUSERAPPKAO(ResultByUserAppKao.class),
	/**
	 * 我的审批-审批-批复意见返回
	 */
	MYSIGNCOMMEN(CommenSelectObject.class),
	/**
	 * 我的审批-监管数-本部门当前用户的审批抄送
	 */
	TEAMCOPYRESULT(TeamCopyResult.class),
	/**
	 * 我的审批-监管数-监管数个人详情
	 */
	TEAMUSERDETAILNEW(UserDetailResultNew.class),
	/**
	 * 我的审批-待我处理，已我处理-详情
	 */
	DETAILMSGRESULT(DetailMessageResult.class),
	/**
	 * 个人工作空间操作痕迹
	 */
	WORKSPACEHISTORY(WorkSpaceHistoryResult.class),
	/**
	 * 个人工作空间下线
	 */
	WORKSPACELOGOUT(WorkSpaceLogoutResult.class),
	/**
	 * 个人工作空间选择手机
	 */
	SELECTPHONE(SelectPhoneResult.class),
	/**
	 * 工作台电子桌面,会议室状态
	 */
	WORKSPACESTATUS(WorkSpaceStatusResult.class),
	/**
	 * 获得工作空间信息
	 */
	WORKSPACEINFO(WorkSpaceInfoResult.class),
	/**
	 * 预定会议室
	 */
	BOOKWORKSPACE(BookingWorkSpaceResult.class),
	/**
	 * 获取NFC信息: 获取我在线的设备);我的工位（ tag名字为workspace） 能源标签（名字为energy）
	 */
	DEVICEINFO(DeviceInfoResult.class),
	/**
	 * 单聊更新推荐
	 */
	PUBLICUPDATESTATE(Object.class),
	/**
	 * 获取客户化模块接口
	 */
	CFW(CfwStatusResult.class),
	/**
	 * 邮件调用记录
	 */
	MAILRECORD(MailRecordResult.class),
	/**
	 * 通话记录
	 */
	CALLRECORD(CallRecordResult.class),
	/**
	 * 群组删除
	 */
	GROUPDISSOLVE(BaseResult.class),
	/**
	 * 群组资料维护
	 */
	GROUPUPDATE(GroupResult.class),
	/**
	 * 公共号消息发送
	 */
	MSGSEND(PubMsgResult.class),
	/**
	 * 群组资料维护～更改群名称
	 */
	GROUPUPDATENAME(GroupResult.class),
	/**
	 * 群组创建
	 */
	GROUPCREATE(GroupResult.class),
	/**
	 * 移动客户端版本信息列表，OA版本更新配置到最新版本里
	 */
	NEWVERSION(AppVersionInfo.class),
	/**
	 * 公共号结构信息
	 */
	PUBLICACCOUNTDETAIL(PublicAccountDetailResult.class),
	/**
	 * 消息删除
	 */
	MESSAGEDELETE(BaseResult.class),
	/**
	 * 获取全部会议室
	 */
	GETALLMEETING(MeetingZoneResult.class),
	/**
	 * 查询指定人指定会议室哪些时间段是空闲的
	 */
	GETIDLETIME(IdleTimeResult.class),
	/**
	 * 修改会议
	 */
	CHANGEMEETING(MeetingResult.class),
	/**
	 * Shares MyMeetingResult with MEETINGBYID further down, so a single meeting fetched by id and
	 * this constant resolve to the same result class through getCls.
	 */
	MYMEETING(MyMeetingResult.class),
	/**
	 * 个人日历列表
	 */
	CALRECORDS(CalendarsResult.class),
	/**
	 * 取消会议
	 */
	CANCELMEETING(MeetingResult.class),
	/**
	 * 通过id获取单个会议
	 */
	MEETINGBYID(MyMeetingResult.class),
	/**
	 * 修改日历(state等其他值)
	 */
	CALENDAREDIT(CalendarsEditResult.class),
	/**
	 * 超级用户ower获取用户
	 */
	GETFCUSER(MeetingFcUserResult.class),
	/**
	 * 获取任务信息表
	 */
	GETTASKLIST(GetTaskListResult.class),
	/**
	 * 获取指定任务信息
	 */
	ONETASK(OneTaskResult.class),
	/**
	 * 使用signID对应任务下的签发列表
	 */
	GETTASKSIGNRECS(GetSignRecordsResult.class),
	/**
	 * 获取任务信息
	 */
	GETSIGNINFO(GetSignInfoResult.class),
	/**
	 * 坐标转换
	 */
	CONVERTLAT(ConvertResult.class),
	/**
	 * 审核结果
	 */
	AUDITSIGNRESULT(AuditResult.class),
	/**
	 * 获取局域网信息
	 */
	GETWIFIINTERFACE(WiFiInterfaceResult.class),
	/**
	 * 修改头像
	 */
	CHANGEIMAGE(Object.class),
	/**
	 * 工作圈关注
	 */
	MOMENTFOLLOW(Object.class),
	/**
	 * 获取登录用token
	 */
	GETAUTHORTOKEN(AuthorTokenInfo.class),
	/**
	 * 获取登录用户信息
	 */
	GETAUTHORUSER(AuthorUserInfoResult.class),
	/**
	 * 获取guest用户信息，官网用
	 */
	GETGUESTRESULT(GetGuestUserInfo.class),
	/**
	 * Maps to DeviceInfoResult, the same class as DEVICEINFO and WORKSPACEENERGY, so all three
	 * tags produce the same result type even though they are separate constants.
	 */
	MYWORKSPACE(DeviceInfoResult.class),
	/**
	 * 工作圈删除动态
	 */
	MOMENTDELETE(Object.class),
	/**
	 * 工作圈分享
	 */
	MOMENTDEMPTY(Object.class),
	/**
	 * 获取NFC信息(绑定/解绑设备)
	 */
	SETDEVICERESULT(SetDeviceResult.class),
	/**
	 * 验证线上业务子系统的包名和key, 看它们是否和线下的子系统的包名和key匹，匹配返回true否则返回false
	 */
	VERIFYAPPINFO(VerifyAppInfoResult.class),
	/**
	 * 圈子动态-查看关注动态
	 */
	MOMENTFOCUS(WorkMomentFocusResult.class),
	/**
	 * 圈子动态-查看评论
	 */
	MOMENTNEWREVIEW(NewReviewResult.class),
	/**
	 * 分享
	 */
	IDOCSHARE(IdocShareResult.class),
	/**
	 * 新建群消息
	 */
	MESSAGESEND(MsgProResult.class),
	/**
	 * 会议取消
	 */
	CANCELTASK(CancelTaskResult.class),
	/**
	 * 操作用基本返回
	 */
	MSGBASE(Object.class),
	/**
	 * 获取常用联系人
	 */
	GETCOMMENRESULT(GetCommenContactsResult.class),
	/**
	 * 获取能源
	 */
	WORKSPACEENERGY(DeviceInfoResult.class),
	/**
	 * 获取我的群聊
	 */
	MYGROUPS(GroupsResult.class),
	/**
	 * 多人通话
	 */
	MULTICALL(BaseCaasResult.class),
	/**
	 * caas通话记录接口
	 */
	CAASHISTORY(CaasHistroyRecordResult.class),
	/**
	 * 查询用户新增的日历
	 */
	CALENDERQUERY(CalenderQueryResult.class),
	/**
	 * 新建日历
	 */
	CALENDERNEW(CreateSchedulResult.class),
	/**
	 * 日历—待办日历
	 */
	CALENDERTODO(Object.class),
	/**
	 * 修改日历
	 */
	CALENDERUPDATE(CalenderQueryResult.class),
	/**
	 * 修改日历(state等其他值)
	 */
	CALENDERSTATE(Object.class),
	/**
	 * 获取圈子分组
	 */
	GETAPPGROUPS(GetAppGroupResult.class),
	/**
	 * 获取圈子通过分组
	 */
	GROUPAPPS(GroupAppsResult.class),
	/**
	 * 圈子详情
	 */
	APPINFO(AppInfoResult.class),
	/**
	 * 圈子评论
	 */
	APPCOMENT(AppCommentsResult.class),
	/**
	 * 分享的日历列表—我创建的日历
	 */
	GETCALENDERSHAREUSER(CalenderShareResult.class),
	/**
	 * 创建分享的日历
	 */
	ETCALENDERSHAREUALL(CalenderShareUserResult.class),
	/**
	 * 个人通讯录
	 */
	GETPERSONALCONTACT(GetPersonalContactsResult.class),
	
	/**
	 * 删除分享的日历
	 */
	DELCALSHARE(BaseResult.class),
	/**
	 * 取消分享的日历
	 */
	FILTERSHARE(Object.class),
	/**
	 * 分享的日历列表添加取消
	 */
	CANCELCAL(Object.class),
	/**
	 * 添加收藏
	 */
	COLLECTADD(BaseResult.class),
	/**
	 * 获取收藏列表
	 */
	COLLECTALL(CollectsResult.class),
	/**
	 * 判断当前手机是否是配置的手机,已经是否需要签到
	 */
	CHECKSMARTPHONE(SmartPhoneCheckEstStatusResult.class),
	/**
	 * 查看关注的人的块信息
	 */
	FOLLOWSRESULT(GetFoucsResult.class),
	/**
	 * 获取只有圈子的列表
	 */
	GETAPPS(GetAppsResult.class),
	/**
	 * 解析URL
	 */
	URLINFORESULT(UrlMessageResult.class),
	/**
	 * 获取所有前置服务器地址
	 */
	GETSERVERCONFIG(ServerConfigResult.class),
	/**
	 * 新发消息，返回前一版本
	 */
	MSGSENDFORMER(PubMsgResultFormer.class),
	
	/**
	 * 注册检查企业列表返回
	 */
	GET_REGISTED_ENT_NAMES(GetRegistedEntNames.class),
	/**
	 * 注册返回
	 */
	REGIST_USER(RegistUserResult.class),
	/**
	 * 获取临时token
	 */
	GET_TEMP_TOKEN(GetTempTokenResult.class),
	/**
	 * The identifier contains underscores, so getFrom only finds this constant for the exact tag
	 * "VERIFY_CODE"; "VERIFYCODE" or "verify_code" would return null.
	 */
	VERIFY_CODE(VerifyCodeResult.class),
	/**
	 * ibeacon
	 */
	GET_IBEACON_DEVICES(IBeaconDevicesResult.class),
	/**
	 * 获取需要签到的会议
	 */
	GET_MEETING_TO_SIGN(MeetingAutoSign.CheckMeetingResult.class),
	/**
	 * 批量判断联系人
	 */
	CHECKCONTACTVERSION(CheckContactsVersionResult.class),
	/**
	 * 获取休假日信息
	 */
	GETRESTDAYRESULT(GetRestDayResult.class),
	/**
	 * 工位预订获取当前账号的可预定的工位
	 */
	SEATORDERRESULT(SeatOrderResult.class);
	
	/**
	 * Takes a raw Class, so the compiler does not tie a constant to any particular result type.
	 * Code calling getCls receives an unparameterised Class and must treat what it builds from it
	 * as the intended type itself.
	 */
	ProtocolType(Class cls) {
		// Assigned once per constant while the enum class initialises; cls is private and nothing
		// else in the type writes it afterwards.
		this.cls = cls;
	}
	
	/**
	 * 返回的Class文件名
	 */
	private Class cls;
	
	/**
	 * Returns the class literal given at declaration. It is never null, because every constant
	 * passes a class literal, though for several constants it is Object.class rather than a
	 * specific result type.
	 */
	public Class getCls() {
		return cls;
	}
	
	/**
	 * Resolves a tag by comparing it against each constant's declared identifier with name(), so
	 * the match is exact and case sensitive. For example, "GET_TEMP_TOKEN" returns GET_TEMP_TOKEN,
	 * while "get_temp_token" or "GETTEMPTOKEN" fall through to null. Unlike valueOf, an unknown
	 * tag yields null instead of throwing IllegalArgumentException.
	 */
	public static ProtocolType getFrom(String tag) {
		// values() returns a fresh copy of the constant array on each call, and the scan walks it
		// in declaration order, so a lookup costs time proportional to the number of constants.
		for (ProtocolType t : ProtocolType.values()) {
			// Enum names are unique, so at most one constant can match and the first hit is the
			// only one. A null tag never matches, because String.equals(null) returns false.
			if (t.name().equals(tag)) {
				// Returns as soon as the match is found; no later constant is examined.
				return t;
			}
		}
		// Reached for any tag that matches no constant name, including an empty string and null,
		// so callers must check for null before calling getCls on the result.
		return null;
	}
}
