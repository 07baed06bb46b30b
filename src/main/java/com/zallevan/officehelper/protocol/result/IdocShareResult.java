package com.zallevan.officehelper.protocol.result;

/**
 * 分享返回
 */
public class IdocShareResult extends BaseResult {
}
