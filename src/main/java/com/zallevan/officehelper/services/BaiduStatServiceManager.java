/*
 * Sets up and turns on the StatService analytics SDK, using the application context from
 * MyApplication for each call that needs one.
 */
package com.zallevan.officehelper.services;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

public class BaiduStatServiceManager {

    public static void start() {
        StatService.setAppKey("YOUR_BAIDU_APP_KEY");

        // The channel is the package name and the configured server URL joined by "_", so builds
        // pointing at different servers report as separate channels.
        String chanal = MyApplication.getContext().getPackageName() + "_" + PrefName.getServerUrl();

        StatService.setAppChannel(MyApplication.getContext(), chanal, true);
        StatService.setSessionTimeOut(30);
        StatService.setOn(MyApplication.getContext(), 1);
        StatService.setLogSenderDelayed(0);
        // Logs are sent when the app starts, with zero delay, matching the setLogSenderDelayed(0)
        // call above.
        StatService.setSendLogStrategy(MyApplication.getContext(), SendStrategyEnum.APP_START, 0);
        // 设置是否打印调试日志
        StatService.setDebugOn(false);

    }
}
