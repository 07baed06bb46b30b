/*
 * Shows the Smart WiFi entry screen, a hub whose two buttons and toolbar open further screens. The
 * activity is the click listener for both buttons and both toolbar buttons, so onClick branches on
 * the view id: the left toolbar button finishes this screen, and each of the other three starts
 * one activity.
 */
package com.zallevan.officehelper.activity.smartwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class SmartWiFiActivity extends BaseActivityWithPattern implements View.OnClickListener {

	private Button useNetworkButton;
	private Button getAccountButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_wi_fi);
		useNetworkButton = (Button) findViewById(R.id.wifi_use_network);
		getAccountButton = (Button) findViewById(R.id.wifi_get_account);
		useNetworkButton.setOnClickListener(this);
		getAccountButton.setOnClickListener(this);
		initToolBar();
	}
	
	private void initToolBar(){
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.wifi_title_string));
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_btn.setVisibility(View.VISIBLE);
		ToolBar.right_btn.setImageResource(R.drawable.meeting_query_image);
		ToolBar.right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built before the switch; only the three navigating branches give it a
		// target class and start it, so the back and default branches leave it unused.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.wifi_use_network:
			intent.setClass(this, WiFiUseNetworkActivity.class);
			startActivity(intent);
			break;
		case R.id.wifi_get_account:
			intent.setClass(this, WiFiGetAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.toolbar_right_btn:
			intent.setClass(this, WiFiHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
