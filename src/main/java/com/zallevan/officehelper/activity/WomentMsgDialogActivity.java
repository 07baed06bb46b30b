/*
 * Shows a footer layout as a partly transparent window pushed toward the bottom of the screen.
 */
package com.zallevan.officehelper.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;

/**
 * 工作圈消息浮层，贴在屏幕底部并半透明显示
 * 
 */
public class WomentMsgDialogActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_message_footer);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();  
        int screenHeight =dm.heightPixels;
        wl.x = 0;  
        // The vertical offset is the full display height in pixels, e.g. 1920 on a 1080×1920
        // screen, and alpha 0.4 draws the whole window at 40% opacity.
        wl.y = screenHeight;
        // 透明度值  
        wl.alpha = 0.4f;
        window.setAttributes(wl);
	}
}
