package com.zallevan.officehelper.activity.workspace;

/**
 * 智能座位模块里启动的扫码界面，与应用的工位扫码界面是同一个界面
 */
public class CaptureActivity extends com.zallevan.officehelper.capture.CaptureActivity {
}
