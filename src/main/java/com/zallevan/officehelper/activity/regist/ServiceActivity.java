/*
 * Shows the terms-of-service layout under a toolbar titled with the terms text. The toolbar's left
 * button only finishes the activity.
 */
package com.zallevan.officehelper.activity.regist;

import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 服务条款：注册页面中点击“服务条款”打开，显示条款文字，返回键关闭
 */
public class ServiceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("服务条款");
		// left_btn is a static member of ToolBar, so it is reached through the class rather than
		// through the toolBar instance.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
