/*
 * Holds the request paths the client uses, as static String fields, plus two result code strings.
 * Every path starts with a slash and carries no host or port; most sit under /helper/, and the
 * rest are under /out/, /oauth/, /register/, /caashelper/, /smart/, /saa/ and /portalManager/.
 * Fields declared without final can be reassigned at runtime by any code, and every later reader
 * sees the new value; final ones are fixed. Several fields hold the same path, and because each is
 * its own field, changing one leaves its twin as it was.
 */
package com.zallevan.officehelper.constants;

/**
 * 服务器地址接口的引用
 * 
 */
public class AppSession {

	/**
	 * Non-final, like the other USER_ROOM fields, so code elsewhere may point it at a different
	 * path at runtime; the group paths from here through USER_ROOM_SEND_MSG all share the
	 * /helper/group/ prefix.
	 */
	public static String USER_ROOM_ADD = "/helper/group/addGroup";
	/**
	 * Holds the same /helper/group/getMyGroups path as the final GROUP_ALL; since only this copy
	 * can be reassigned, the two can differ at runtime.
	 */
	public static String USER_ROOM_GET_MYGROUP = "/helper/group/getMyGroups";
	/**
	 * Same path as USER_ROOM_QUERY_MSG below; both go to one endpoint unless one of the fields is
	 * reassigned.
	 */
	public static String USER_ROOM_GET_GROUPID = "/helper/group/getGroupInfoById";
	/**
	 * Ends in updateGroupName with no id segment; like every path here it is a fixed string with
	 * nothing substituted into it.
	 */
	public static String USER_ROOM_UPDATE_GROUPNAME = "/helper/group/updateGroupName";
	/**
	 * The name says ADD_USER but the path ends in invite, so search by the value when tracing
	 * which server call a screen makes.
	 */
	public static String USER_ROOM_ADD_USER = "/helper/group/invite";
	/**
	 * dissolve and quit are separate paths: the next field, USER_ROOM_QUIT_GROUP, points at
	 * /helper/group/quit.
	 */
	public static String USER_ROOM_DISSOLVE_GROUP = "/helper/group/dissolve";
	public static String USER_ROOM_QUIT_GROUP = "/helper/group/quit";
	/**
	 * kick sits beside quit under /helper/group/, so the two are told apart only by the last
	 * segment.
	 */
	public static String USER_ROOM_KICK_GROUP = "/helper/group/kick";
	/**
	 * Group send path, distinct from SEND_MESSAGE further down, which points at
	 * /helper/msg/sendMsg; the two differ only in the middle segment.
	 */
	public static String USER_ROOM_SEND_MSG = "/helper/group/sendMsg";
	/**
	 * Final twin of USER_ROOM_GET_MYGROUP with the identical path; this copy cannot be reassigned.
	 */
	public static final String GROUP_ALL = "/helper/group/getMyGroups";
	/**
	 * Despite the QUERY_MSG name it holds getGroupInfoById, the same value as
	 * USER_ROOM_GET_GROUPID.
	 */
	public static String USER_ROOM_QUERY_MSG = "/helper/group/getGroupInfoById";
	/**
	 * The only path under /register/ rather than /helper/; final, unlike the USER_ROOM fields
	 * around it.
	 */
	public static final String GET_GUEST = "/register/getGuestUser";
	/**
	 * Carries the USER_ROOM prefix but points under /helper/msg/, not /helper/group/, and it is
	 * the only path here ending in batchRemove.
	 */
	public static String USER_ROOM_DEL_MSG="/helper/msg/batchRemove";

	/**
	 * Same path as the final READ_MSG_BY_ID further down. Other pairs with equal values are
	 * CHANGE_PASSWORD and GET_CHANGE_PASSWORD, CANCEL_FOLLOW and CANCEL_FOLLOWS, MOMENT_FOLLOW and
	 * SEND_FOLLOWS, and DELETE_CALENDAR and DELTE_CALENDAR; editing one member of a pair leaves
	 * the other pointing at the old path.
	 */
	public static String READ_DEL_MSG="/helper/msg/readMsgById";

	/** 批量阅读消息 */
	public static String BATCH_READ_MSG = "/helper/msg/batchRead";

	/** 获取登录标识 */
	public static final String GET_LOGIN_KEY = "/helper/login/do";
	/** 获取登录结果 */
	public static final String GET_LOGIN = "/helper/login/go";
	/** 上传登录设备发信息 */
	public static final String SEND_DEVICE_INFO = "/helper/login/recordDeviceInfo";
	/** 获取新版本号 */
	public static final String GET_NEW_VERSION = "/helper/version/last";
	/** 获取Oauth token */
	public static final String GET_AUTHOR_TOKEN = "/oauth/token";
	/** 获取当前用户信息 */
	public static final String GET_AUTHOR_USER = "/helper/oauth/me";
	/** 添加应用使用次数 */
	public static final String ADD_APPS_COUNT = "/helper/appMgr/addAppDownloadTimes";
	/** 更改密码 */
	public static final String CHANGE_PASSWORD = "/helper/client/updatePwd";
	/** 更改密码 */
	public static final String GET_CHANGE_PASSWORD = "/helper/client/updatePwd";
	/** 重置密码 */
	public static final String RESET_PD = "/helper/password/passwordReset";
	/** 验证密码重置 */
	public static final String ATTEMP_RESET_PD = "/helper/password/verificationPasswordReset";
	/** 发送手机验证 */
	public static final String SEND_VERIFY_CODE = "/out/trial/generateRemoteCode";
	/** 验证短信码 */
	public static final String VERIFY_CODE = "/out/trial/validateRemoteCode";
	/** 获取试用版本已注册企业名 */
	public static final String GET_REGISTED_ENT_NAMES = "/out/trial/getEntNames";
	/** 获取临时token */
	public static final String GET_TEMP_TOKEN = "/out/trial/getTempToken";
	/** 注册用户 */
	public static final String REGIST_USER = "/out/trial/register";
	/** 获取注册验证码图片 */
	public static final String REGIST_VERIFY_CODE_IMAGE = "/out/trial/getKaptchaImage";
	/** 获取所有服务地址 */
	public static final String GET_SERVER_CONFIGS = "/out/interface/getAllServiceAddressList";

	/** 获取所有应用 */
	public static final String GET_ALL_APPS = "/helper/appMgr/getAppFeatureCodes";
	/** 获取所有应用V2 */
	public static final String GET_ALL_APPS_V2 = "/helper/appMgr/getAppBriefsV2";
	/** 获取定制模块 */
	public static final String GET_CUSTOM_MODULES = "/helper/appMgr/getModules";
	/** 获取用户定制应用 */
	public static final String GET_CUSTOM_APPS = "/helper/appMgr/getApps";
	/** 主动请求应用列表(种类) */
	public static final String GET_APP_GROUPS = "/helper/appMgr/getAppTypes";
	/** 主动请求应用列表 */
	public static final String GET_GROUP_APPS = "/helper/appMgr/getAppBriefsByType";
	/** 获取应用详情 */
	public static final String GET_APP_INFO = "/helper/appMgr/getAppDetail";
	/** 保存应用评论 */
	public static final String CREATE_APP_COMMENT = "/helper/appMgr/saveAppComment";
	/** 获取应用评论 */
	public static final String GET_APP_COMMENTS = "/helper/appMgr/getAppComments";

	@Deprecated
	/** 添加我的收藏 */
	public static final String ADD_COLLECT = "/helper/mycollection/add";
	/** 添加我的收藏v2 */
	public static final String ADD_COLLECT_V2 = "/helper/mycollection/addColl";
	/**
	 * Deprecated like ADD_COLLECT; its V2 counterpart ends in delColl instead of del.
	 */
	@Deprecated
	/** 刪除我的收藏 */
	public static final String DELETE_COLLECT = "/helper/mycollection/del";
	/** 刪除我的收藏v2 */
	public static final String DELETE_COLLECT_V2 = "/helper/mycollection/delColl";
	/**
	 * Deprecated; GET_ALL_COLLECT_V2 replaces getlist with listColl.
	 */
	@Deprecated
	/** 获取所有我的收藏 */
	public static final String GET_ALL_COLLECT = "/helper/mycollection/getlist";
	/** 获取所有我的收藏v2 */
	public static final String GET_ALL_COLLECT_V2 = "/helper/mycollection/listColl";
	/**
	 * Deprecated with no V2 counterpart declared in this class, so getsingle is the only
	 * single-item collection path here.
	 */
	@Deprecated
	/** 获取单个收藏 */
	public static final String GET_COLLECT = "/helper/mycollection/getsingle";

	/** 保存个人联系人 */
	public static final String SAVE_PERSONAL_CONTACT = "/helper/contacts/saveContactsPersonal";
	/** 编辑个人联系人 */
	public static final String MODIFY_PERSONAL_CONTACT = "/helper/contacts/updateContactsPersonal";
	/** 删除个人联系人 */
	public static final String DELETE_PERSONAL_CONTACT = "/helper/contacts/deleteContactsPersonal";
	/** 获取个人联系人 */
	public static final String GET_PERSONAL_CONTACT = "/helper/contacts/getContactsPersonal";
	/** 保存常用联系人 */
	public static final String ADD_COMMEN_USER = "/helper/contacts/saveContactsCommonly";
	/** 获取常用联系人 */
	public static final String GET_COMMEN_USER = "/helper/contacts/getContactsCommonly";
	/** 提交注册审核 */
	public static final String SEND_REGISTER_AUDIT = "/helper/contacts/commitAudit";
	/** 获取联系人名录 */
	public static final String GET_CONTACTS = "/helper/contacts/getContacts";
	/** 检查名录是否有更新 */
	public static final String CHECK_CONTACTS_UPDATE = "/helper/contacts/getLatestContactsVersion";
	/** 下载名录zip包 */
	public static final String DOWNLOAD_CONTACTS_ZIP = "/helper/contacts/getCacheFile";
	/** 获取消息 */
	public static final String GET_MESSAGE = "/helper/msg/getMsg";
	/** 发送消息 */
	public static final String SEND_MESSAGE = "/helper/msg/sendMsg";
	/** 读取未读系统消息 */
	public static final String READ_ALL_SYSTEM_MSG = "/helper/msg/readAllSysMsg";
	/** 阅读一条指定id的系统消息 */
	public static final String READ_MSG_BY_ID = "/helper/msg/readMsgById";
	/** 读取消息会话列表 */
	public static final String LOAD_MORE_SESSION = "/helper/msg/getMsgSessions";
	/** 读取更多会话的消息 */
	public static final String LOAD_MORE_SESSION_MESSAGE = "/helper/msg/getSessionMsgs";
	/** 删除指定id的消息 */
	public static final String DEL_MSG_ID = "/helper/msg/delMsgById";
	/** 删除指定id的消息（公众号） */
	public static final String DEL_PUBLIC_MSG_ID = "/helper/pubaccount/delMsgById";
	/** 删除所有系统消息 */
	public static final String SYS_MSG_DELETE = "/helper/msg/delAllSysMsg";
	/** 功能请求历史获取 */
	public static final String GET_CALL_RECORD = "/helper/client/getCallRecord";
	/** 邮件请求历史获取 */
	public static final String GET_MAIL_RECORD = "/helper/client/getMailRecord";
	/** 获取邮件自动接收状态 */
	public static final String GET_MAIL_AUTO_STATUS = "/helper/email/getMailAutoReceiveState";
	/** 设置邮件自动接收状态 */
	public static final String SET_MAIL_AUTO_STATUS = "/helper/email/setMailAutoReceiveState";
	/** 获取名录更新配置文件 */
	public static final String GET_CFW = "/helper/client/getCfw";
	/** 名录更新配置 */
	public static final String SET_CFW = "/helper/client/changeCfw";
	/** 获取设备信息 */
	public static final String GET_DEVICE_INFO = "/helper/wse/getDeviceInfo";
	/** 获取iBeacon设备 */
	public static final String GET_IBEACON_DEVICES = "/helper/ibeacon/getIBeacons";
	/** 获取在线用户信息 */
	public static final String GET_ONLINE_USER = "/helper/online/getOnlineUser";
	/** 获取在线活跃用户信息 */
	public static final String GET_ACTIVITY_USER = "/helper/online/getOnlineUserBySize";
	/** 获取设备完整状态 */
	public static final String GET_DEVICE_STATE = "/helper/wse/getDeviceState";
	/** 获取设备带时间完整状态 */
	public static final String GET_DEVICE_STATE_HISTORY = "/helper/wse/getDeviceStateHistory";
	/** 控制设备的接口 */
	public static final String GET_CONTROL_DEVICE = "/helper/wse/controlDevice";
	/** 获取能耗，用于绘图 */
	public static final String GET_ENERGY_CONSUME = "/helper/wse/getEnergyConsume";
	/** 获取所有会议室 */
	public static final String GET_ALL_MEETING = "/helper/meeting/getAllMeetingRooms";
	/** 查询空闲会议室 */
	public static final String GET_IDLE_MEETING = "/helper/meeting/getIdleMeetingRooms";
	/** 查询空闲会议室（图形方式） */
	public static final String GET_IDLE_MEETING_MAP = "/helper/meeting/getIdleMeetingRoomsForMap";
	/** 查询所有会议室（图形方式） */
	public static final String GET_ALL_MEETING_MAP = "/helper/meeting/getAllMeetingRoomsForMap";
	/** 获取企业wifi参数 */
	public static final String GET_WIFI_INTERFACE = "/helper/wifi/getEntParas";
	/** 获取设备排行 */
	public static final String GET_DEVICE_TOPS = "/helper/wse/getTops";
	/** 秒约会议室 */
	public static final String BOOKING_MEETING = "/helper/meeting/saveMeetingAppointment";
	/** 获取空闲时间 */
	public static final String GET_IDLE_TIME = "/helper/meeting/getIdleTime";
	/** 获取工位信息 */
	public static final String GET_WORKSPACE_INFO = "/helper/seat/order";
	/** 获取我的工位 */
	public static final String GET_MY_WORKSPACE = "/helper/workStation/getWSByUser";
	/**
	 * 预定工作站
	 */
	public static final String BOOKING_WORKSAPCE = "/helper/workStation/loginWS";
	/** 退出工作站 */
	public static final String LOGOUT_WORKSPACE = "/helper/workStation/logoutWS";
	/** 获取历史工位 */
	public static final String GET_WORKSPACE_HISTORY = "/helper/workStation/getWS";
	/** 修改上传头像 */
	public static final String POST_NEW_PHOTO = "/helper/client/changePhoto";
	/** Token上传 */
	public static final String SUBMIT_DEV_TOKEN = "/helper/devToken/saveDevToken";
	/** Token注销 */
	public static final String LOGOUT_DEV_TOKEN = "/helper/devToken/logout";
	/** 保存意见反馈 */
	public static final String SAVE_USER_FEEDBACK = "/helper/feedback/saveFeedback";
	/** 获取反馈类型 */
	public static final String GET_USER_FEEDBACK_TYPE = "/helper/feedback/getTypeList";
	/** 保存异常信息 */
	public static final String SAVE_EXCEPTION = "/helper/exception/save";
	/** 解析网页信息 */
	public static final String GET_URL_INFO = "/helper/assist/parsePage";
	/** 获取公众号文章列表 */
	public static final String GET_PUBLIC_ACCOUNT_LIST = "/helper/pubaccount/getnewarticlelist";
	/** 获取公众号文章列表V2 */
	public static final String GET_PUBLIC_ACCOUNT_LIST_V2 = "/helper/pubaccount/getNewArticleListV2";
	/** 更新接受公众号设置 */
	public static final String UPDATE_PUBLIC_RECEIVE = "/helper/pubaccount/updatereceivestate";
	/** 获取我的公众号详情 */
	public static final String GET_PUBLIC_ACCOUNT_DETAIL = "/helper/pubaccount/myordermes";
	/** 获取公众号详情 */
	public static final String GET_PUBLIC_ACCOUNT = "/helper/pubaccount/getpubaccountdetail";
	/** 获取所有公众号 */
	public static final String GET_PUBLIC_ACCOUNT_ALL = "/helper/pubaccount/getpubacoount";
	/** 我已关注公众号 */
	public static final String GET_PUBLIC_ACCOUNT_FEATURES = "/helper/pubaccount/userapplypubaccount";
	/** 取消关注公众号 */
	public static final String GET_PUBLIC_ACCOUNT_UNFEATURES = "/helper/pubaccount/usercancelpubaccount";
	/** 回执一个会议 */
	public static final String RECEIPT_MEETING = "/helper/meeting/responseMeetingInviter";
	/** 审核一个会议 */
	public static final String REVIEW_MEETING = "/helper/meeting/auditMeetingAppointment";
	/** 获取我参与的会议 */
	public static final String GET_MY_MEETING = "/helper/meeting/getMeetings";

	/** 根据会议id获取会议详情 */
	public static final String GET_MEETINGBYID = "/helper/meeting/getMeetingDetailByMeetingId";
	/** 获取会议人员信息 */
	public static final String GET_MEETING_FC_USER = "/helper/meeting/queryMyFcUser";
	/** 取消会议 */
	public static final String CANCEl_MEETINGT = "/helper/meeting/cancelMeetingAppointment";
	/** 修改会议 */
	public static final String CHANGE_MEETING = "/helper/meeting/updateMeetingAppointment";

	/** 我的关注 */
	public static final String GET_FOLLOWS = "/helper/workhome/getMyFocus";
	/** 查看用户的朋友圈 */
	public static final String GET_MOMENT_USER = "/helper/workhome/getnews";

	/** 获取用户自己的发布的消息 */
	public static final String GET_MOMENT_MY_MSG = "/helper/workhome/getmymesinfo";

	/** 清空所有自己的消息 */
	public static final String MOMENT_DEL_ALL = "/helper/workhome/deleteAllMyMessage";

	/** 获取用户自己的被关注情况 */
	public static final String MOMENT_USER_FOCUS = "/helper/workhome/getFocusInfoByUid";
	/** 获取关注 */
	public static final String GET_MOMENT_ALL = "/helper/workhome/getmyfocususernews";
	/** 关注动态 */
	public static final String MOMENT_FOLLOW = "/helper/workhome/focususer";
	/** 发送一条消息 */
	public static final String GET_MOMENT_SEND = "/helper/workhome/sendNews";
	/** 删除消息 */
	public static final String MOMENT_DEL_MSGID = "/helper/workhome/deleteNewsById";
	/** 删除评论 */
	public static final String MOMENT_REVIEW_DEL = "/helper/workhome/deleteReviewById";
	/** 取消一些关注 */
	public static final String CANCEL_FOLLOW = "/helper/workhome/cancelfocususer";
	/** 取消关注 */
	public static final String CANCEL_FOLLOWS = "/helper/workhome/cancelfocususer";
	/** 更换背景图片 */
	public static final String GET_CHANAGE_IMAGE = "/helper/workhome/changeBgImage";
	/** 关注用户 */
	public static final String SEND_FOLLOWS = "/helper/workhome/focususer";
	/** 评论 */
	public static final String REVIEW_MOMENT = "/helper/workhome/review";
	/** 拉取最新消息评论 */
	public static final String MOMENT_NEW_MSG_REVIEW = "/helper/workhome/syncNewRemindInfo";
	/** 获取评论信息 */
	public static final String GET_MOMENT_MSG_REVIEW = "/helper/workhome/getreviewinfo";
	/** 更新日历选中状态 */
	public static final String UPDATE_CALENDER_STATE = "/helper/calendarInfo/changeStateList";
	/** 添加日历 */
	public static final String ADD_CALENDER = "/helper/calendarInfo/add";
	/** 删除日历 */
	public static final String DELETE_CALENDAR = "/helper/calendarInfo/del";
	/** 删除日历 */
	public static final String DELTE_CALENDAR = "/helper/calendarInfo/del";
	/** 查询日历 */
	public static final String QUERY_CALENDAR = "/helper/calendarInfo/search";
	/** 获取节假日数据 */
	public static final String GET_REST_DAY = "/saa/smart/systemConfig/findHolidayData";
	/** 添加快速日程 */
	public static final String ADD_CALENDAR_QUICK = "/helper/calendarInfo/quickAdd";
	/** 修改 日历 */
	public static final String EDIT_CALENDAR = "/helper/calendarInfo/modify";
	/** 查询所有分享日历的人 */
	public static final String GET_SHARE_ALL = "/helper/calendarInfo/getAllShareCreater";
	/** 查询自定义的人 */
	public static final String GET_SHARE_USER = "/helper/calendarInfo/getPopShare";
	/** 设置过滤人 */
	public static final String DELETE_FILTER_USER = "/helper/calendarInfo/addFilterUser";
	/** 删除分享人 */
	public static final String DELETE_SHARE_USER = "/helper/calendarInfo/delPopShare";
	/** 启动业务端请求服务器地址是否正常 */
	public static final String CHECK_APP_INFO = "/helper/app/checkback";
	/** 语音发送公告 */
	public static final String VOICE_NOTICE_SEND = "/caashelper/caasAbility/sendNotice";
	/** 文字语音通知 */
	public static final String TTS_VOICE_NOTICE_SEND = "/caashelper/caasAbility/sendTtsNotice";

	/** caas 多方呼叫开始 */
	public static final String MULTI_CALL_START = "/caashelper/caasAbility/startCall";
	/** caas 多方呼叫添加成员 */
	public static final String MULTI_CALL_ADD = "/caashelper/caasAbility/addCall";
	/** caas 多方呼叫移除成员 */
	public static final String MULTI_CALL_REMOVE = "/caashelper/caasAbility/removeCall";
	/** caas 多方呼叫结束 */
	public static final String MULTI_CALL_STOP = "/caashelper/caasAbility/stopCall";
	/** caas 开启/关闭语音通知锁 */
	public static final String MULTI_CALL_STATE = "/caashelper/caasAbility/callstate";
	/** 获取caas历史记录 */
	public static final String GET_CAAS_HISTORY = "/caashelper/caasAbility/history";
	/** 获取caas历史记录详情 */
	public static final String GET_CAAS_HISTORY_INFO = "/caashelper/caasAbility/historyInfo";

	/** 保存服务评分信息 */
	public static final String CAAS_FEEDBACK = "/caashelper/caasAbility/scoreCall";
	/** 检查是否已开通caas */
	public static final String IS_ESTABLISH_CAAS = "/caashelper/caas/isEstablish";
	/** 发送设立语音合服务邮件 */
	public static final String ESTABLISH_CAAS_SEND_VERIFY = "/caashelper/caas/verify";
	/** 提交校验码设立语音合服务 */
	public static final String ESTABLISH_CAAS_SUBMIT = "/caashelper/caas/enableCaas";

	/*** ******* 任务签到 接口 * *********** */
	/** 获取新任务详情 */
	public static final String GET_TASK_INFO = "/helper/task/getTask";
	/** 获取新任务 */
	public static final String GET_TASKS = "/helper/task/getTasks";
	/** 签到操作 */
	public static final String CHECKIN_TASK = "/helper/task/taskSign";
	/** 查询签到结果 */
	public static final String GET_CHECKIN_INFO = "/helper/task/getSignRecord";
	/** 更新任务详情 */
	public static final String UPDATE_TASK = "/helper/task/updateTask";
	/** 领取任务 */
	public static final String RECEIPT_TASK = "/helper/task/receiptTask";
	/** 取消签到 */
	public static final String CANCEL_TASK = "/helper/task/cancelTask";
	/** 查询签到记录 */
	public static final String GET_CHECKINS = "/helper/task/getSignRecords";
	/** 审核签到 */
	public static final String AUDIT_CHECKEIN = "/helper/task/auditSignRecord";
	/** 添加任务 */
	public static final String ADD_TASK = "/helper/task/addTask";

	/*** ******* 转发接口 * *********** */
	/** 邀请注册 */
	public static final String INVITED = "/helper/share/Invited";
	/** 推荐 */
	public static final String RECOMMEND = "/helper/share/recommend";
	/** 邀请注册分享链接 */
	public static final String INVITED_LINK_COPY = "/helper/share/InvitedLink";
	/** 推荐分享链接 */
	public static final String RECOMMEND_LINK_COPY = "/helper/share/recommendLink";

	/*** ********** 语音签到模块常量 * **************** */
	/** 获取参会的会议 */
	public static final String GET_MEETING_TO_SIGN = "/smart/sign/checkSignIn";
	/**
	 * 签到页面
	 */
	public static final String MEETING_SIGN_PAGE = "/smart/sign/signIn";

	/**
	 * Not a path but a result code held as the String "0", so checks against it need equals rather
	 * than ==, and a numeric 0 never equals it.
	 */
	public static final String RESULT_CODE_OK = "0";
	/**
	 * Error code "1"; only these two result codes are declared here, so any other value matches
	 * neither constant.
	 */
	public static final String RESULT_CODE_ERROR = "1";
	/** 回复公众号消息 */
	public static final String SEND_PUB_MSG = "/helper/pubaccount/replayMessageV2";

	/**
	 * Final path under /portalManager/, a prefix no other field in this class uses.
	 */
	public static final String REGIST_URL = "/portalManager/initReg";

}
