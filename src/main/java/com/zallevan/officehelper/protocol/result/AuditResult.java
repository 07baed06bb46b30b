package com.zallevan.officehelper.protocol.result;

/**
 * 审核结果返回
 */
public class AuditResult extends BaseResult {
}
