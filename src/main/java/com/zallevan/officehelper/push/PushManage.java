/*
 * Starts the vendor push service that matches the phone's system, then reports the registration ID
 * that service hands back to the app server. initPushByPlatForm must run first; the Xiaomi and
 * Huawei receivers later call onMiPushInit or onHuaweiPushInit with the ID. Both funnel into
 * loginDevToken, which tags the ID with a push type and sends it as a LoginDev request. The class
 * keeps no state of its own, so every report is an independent request.
 */
package com.zallevan.officehelper.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.LoginDev;
import com.zallevan.officehelper.push.huawei.HuaweiPushManage;
import com.zallevan.officehelper.push.miui.MiPushManage;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.server.impl.NewHttpProtocolService;
import com.zallevan.officehelper.util.OSUtil;
import com.zallevan.officehelper.util.Util;

/**
 * 消息推送管理
 *
 */
public class PushManage {

    // 小米设备标识
    private static final String DEVICE_BRAND_MIUI = "mipush";

    // 华为设备标识
    private static final String DEVICE_BRAND_HUAWEI = "hmspush";

    /**
     * 根据平台添加push
     */
    public static void initPushByPlatForm(Context context) {
        // MIUI is tested before EMUI, and a phone matching neither gets no push service at all.
        if (OSUtil.isMIUI()) {
            Util.print("当前为小米手机，准备初始化小米推送");
            MiPushManage.initMiPush(context);
        } else if (OSUtil.isEMUI()){
            Util.print("当前为华为手机，准备初始化华为推送");
            HuaweiPushManage.getInstance(context).initHuaweiPush();
        }
    }

    /**
     * 小米推送初始化
     *
     */
    public static void onMiPushInit(String regId) {
        Util.print("小米推送注册的regId:" + regId);
        loginDevToken(DEVICE_BRAND_MIUI, regId);
    }

    public static void onHuaweiPushInit(String token) {
        Util.print("华为推送注册的token:" + token);
        loginDevToken(DEVICE_BRAND_HUAWEI, token);
    }


    /**
     * 登录回执
     *
     */
    private static void loginDevToken(String pushType, String deviceToken) {
        LoginDev ld = new LoginDev();
        ld.setDevToken(deviceToken);
        ld.setDevType("android");
        ld.setToken(PrefName.getToken());
        // The push type ("mipush" or "hmspush") tells the server which vendor channel the device
        // token belongs to.
        ld.setPushType(pushType);
        SharedPreferences mSharedPreferences = MyApplication.getPref();
        // Falls back to the default host when no "serverURL" preference has been saved; the path
        // below is appended directly, so a saved value ending in "/" yields a double slash.
        String mServerHost = mSharedPreferences.getString("serverURL", "https://server.example");
        String LOGIN_URL = mServerHost + "/helper/devToken/saveDevToken";
        System.out.println("loginDevToken:" + LOGIN_URL);
        NewHttpProtocolService.sendProtocol(LOGIN_URL, ld, "GET", ProtocolType.BASE,
                new RequestResultInterface() {
                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onFailure(CharSequence failure) {
                        // Failure and error both show the same toast, while success is silent, so
                        // the user only hears about a failed save.
                        Util.sendToast(R.string.save_exception_failed);
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                        Util.sendToast(R.string.save_exception_failed);
                    }
                });
    }

    public static void logoffDevToken(){
    }

}
