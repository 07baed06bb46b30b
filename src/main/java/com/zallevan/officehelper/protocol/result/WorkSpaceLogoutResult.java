package com.zallevan.officehelper.protocol.result;

/**
 * 个人工作空间下线返回
 */
public class WorkSpaceLogoutResult extends BaseResult {
}
