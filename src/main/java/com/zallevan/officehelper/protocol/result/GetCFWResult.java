package com.zallevan.officehelper.protocol.result;

/**
 * 获取客户化模块返回
 */
public class GetCFWResult extends BaseResult {
}
