/*
 * Holds the Xiaomi push app ID and app key that MiPushManage passes to MiPushClient.registerPush.
 */
package com.zallevan.officehelper.push;

/**
 * 推送配置文件
 *
 */
public class PushConfig {
    // 小米推送
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
}
