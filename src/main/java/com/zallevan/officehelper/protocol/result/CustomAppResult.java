package com.zallevan.officehelper.protocol.result;

/**
 * 客制化应用返回
 */
public class CustomAppResult extends BaseResult {
}
