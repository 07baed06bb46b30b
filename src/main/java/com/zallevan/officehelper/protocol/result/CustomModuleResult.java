package com.zallevan.officehelper.protocol.result;

/**
 * 客制化模块返回
 */
public class CustomModuleResult extends BaseResult {
}
