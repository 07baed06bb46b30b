package com.zallevan.officehelper.activity.mysign;

/**
 * @description 签到偏好名称
 * 记录所有需要保存的偏好名称
 */
public class SignPrefName {

    /**
     * 获取接口token
     */
    public static final String SIGN_GET_TOKEN_URL = "/saa/smart/loginForWebAPP";

    /**
     * 打卡缓存
     */
    public static final String DO_POINT_SERVER_URL = "/saa/smart/attendance/doPoint";
    /**
     * 考勤记录缓存
     */
    public static final String SELECT_POINT_SERVER_URL = "/saa/smart/attendance/findAttendanceListByApp";

    /**
     * 我的考勤请求缓存
     */
    public static final String SELECT_SERVER_URL = "/saa/smart/attendance/findAttendanceListForUserByApp";
    /**
     * 我的考勤详情页缓存
     */
    public static final String DETAIL_SERVER_URL = "/saa/smart/attendance/getDetailAttendanceForUserByApp";
    /**
     * 我的考勤团队考勤本月详情页缓存
     */
    public static final String TEAM_DATA_NEW = "/saa/smart/attendance/findAttendanceListByAppNew";

    /**
     * 我的考勤个人考勤本月详情页缓存
     */
    public static final String PERSONAL_DATA_NEW = "/saa/smart/attendance/getDetailAttendanceForUserByAppNew";

    /**
     * 我的考勤个人查看审批意见缓存
     */
    public static final String SUBMIT_IDEA_NEW = "/saa/smart/attendance/ratifyAttendanceByIdForApp";

    /**
     * 我的考勤常用抄送人缓存
     */
    public static final String COMMEN_SELECT_NEW = "/saa/smart/attendance/getHistoryCC";

    /**
     * 我的考勤团队考勤是否具有审批权限缓存
     */
    public static final String IF_MANAGER_NEW = "/saa/smart/userDept/ifManagerNew";

    /**
     * 是否具有审批权限缓存
     */
    public static final String SELECT_IF_MANAGER = "/saa/smart/userDept/ifManager";

    /**
     * 审批列表缓存
     */
    public static final String EXAMINE_FIND_BY_APPROVER = "/saa/smart/approval/findApprovalListByApprover";

    /**
     * 提交申请缓存
     */
    public static final String EXAMINE_SAVE_OR_UPDATE = "/saa/smart/approval/saveOrUpdateApproval";

    /**
     * 申请详情缓存
     */
    public static final String EXAMINE_FIND_DETAIL = "/saa/smart/approval/findApproval";

    /**
     * 申请审批缓存
     */
    public static final String EXAMINE_RATIFY = "/saa/smart/approval/ratifyApproval";

    /**
     * 查询申请列表缓存
     */
    public static final String EXAMINE_FIND_BY_CREATORID = "/saa/smart/approval/findApprovalListByCreatorId";

}
