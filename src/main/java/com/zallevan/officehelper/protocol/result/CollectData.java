package com.zallevan.officehelper.protocol.result;

/**
 * 整合所有请求接口
 */
public class CollectData {
}
