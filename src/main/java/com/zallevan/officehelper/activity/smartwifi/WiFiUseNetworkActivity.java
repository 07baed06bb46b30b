/*
 * Android screen that logs the device onto a Wi-Fi network through WiFiManage, then shows the
 * session's IP, login time, user type, remaining flow and time, used flow and online duration.
 * onCreate builds a WiFiManage bound to a LogonHandle. If the current SSID passes isCorrectSsid it
 * connects at once; otherwise it asks for usable SSIDs and connects to one, or offers a chooser.
 * WiFiManage reports by posting Messages to LogonHandle, which routes each code to the matching
 * callback in wiFiConnecteResult. Failures, errors and logout success all end in an alert whose OK
 * button sets RESULT_OK and finishes.
 */
package com.zallevan.officehelper.activity.smartwifi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.WiFiUserInfo;
import com.zallevan.officehelper.smartwifi.WiFiConnecteResult;
import com.zallevan.officehelper.smartwifi.WiFiManage;
import com.zallevan.officehelper.widget.ToolBar;

import java.lang.ref.WeakReference;
import java.util.List;

public class WiFiUseNetworkActivity extends BaseActivityWithPattern {
	private TextView ipAddrtTextView;
	private TextView loginTimeTextView;
	private TextView userTypeTextView;
	private TextView remainFlowTextView;
	private TextView remainTimeTextView;
	private TextView usedFlowTextView;
	private TextView durationTextView;
	private Button logoutButton;
	/**
	 * progressDialog covers logon and logoffProgressDialog covers logout; onFailed and onError
	 * dismiss both because either one may be showing when the result arrives.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog logoffProgressDialog;
	/**
	 * The current manager; the logout button replaces it, so callbacks, the back-key listener and
	 * onDestroy always act on the latest instance.
	 */
	private WiFiManage wiFiManage;

    /**
     * These callbacks run on the thread whose looper the LogonHandle was created on, here the main
     * thread from onCreate or a click, so they may touch views and show dialogs directly.
     */
    private WiFiConnecteResult wiFiConnecteResult = new WiFiConnecteResult() {
		@Override
		public void onLogonSuccess(WiFiUserInfo wifiUserInfo) {
			updateViewValues(wifiUserInfo);
			// After the first successful logon this starts the periodic refresh, whose results
			// come back as UPDATE_INFO and go through onUpdateInfo.
			wiFiManage.timerUpdateInfo();
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onFailed(String failedInfo) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (logoffProgressDialog != null) {
				logoffProgressDialog.dismiss();
			}
			
			// The failure text becomes the alert title, and OK still returns RESULT_OK before
			// finishing, the same as onError and logoutSuccess.
			AlertDialog.Builder builder = new AlertDialog.Builder(WiFiUseNetworkActivity.this);
			builder.setTitle(failedInfo);
			builder.setPositiveButton(getString(R.string.alert_ok_button_caption),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					});
			builder.setOnKeyListener(dialogKeyBackDown);
			builder.create().show();
		}

		@Override
		public void onError(String errorInfo) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (logoffProgressDialog != null) {
				logoffProgressDialog.dismiss();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(WiFiUseNetworkActivity.this);
			builder.setTitle(errorInfo);
			builder.setPositiveButton(getString(R.string.alert_ok_button_caption),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					});
			builder.setOnKeyListener(dialogKeyBackDown);
			builder.create().show();
		}

		@Override
		public void onLogoutSuccess() {
			if (logoffProgressDialog != null) {
				logoffProgressDialog.dismiss();
			}
			
			logoutSuccess();
		}

		@Override
		public void onConnectSuccess() {
			// Once connectWiFi has joined the chosen network, this runs the same connect() call
			// that startConnectWiFi uses when the SSID is already correct.
			wiFiManage.connect();		
		}

		@Override
		public void onUpdateInfo(WiFiUserInfo wifiUserInfo) {
			if (wifiUserInfo != null) {
				updateViewValues(wifiUserInfo);
			}
		}

		@Override
		public void onGetValidWiFi(List<String> useAbleSsids) {
			// A null list is dropped here, so only an empty list reaches selectAndConnectWiFi's
			// failure branch from this path.
			if (useAbleSsids != null) {
				selectAndConnectWiFi(useAbleSsids);
			}
		}
    };
    
    /**
     * Shared by every dialog on this screen: Back finishes the activity and cancels the manager,
     * and returning false leaves the key unconsumed so the dialog's own handling still runs.
     */
    private DialogInterface.OnKeyListener dialogKeyBackDown = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				wiFiManage.cancel();
			}
			
			return false;
		}
	};

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
	 * alive; messages arriving after it has been collected are dropped.
	 */
	public static class LogonHandle extends Handler {
		WeakReference<WiFiUseNetworkActivity> mActivity;
		
		LogonHandle(WiFiUseNetworkActivity activity) {
			mActivity = new WeakReference<WiFiUseNetworkActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {
			case WiFiManage.LOGON_SUCCESS:
				// msg.obj must match the code: WiFiUserInfo for LOGON_SUCCESS and UPDATE_INFO,
				// String for FAILED and ERROR, List<String> for GET_VALID_WIFI; any other type
				// throws ClassCastException here.
				mActivity.get().wiFiConnecteResult.onLogonSuccess((WiFiUserInfo)msg.obj);
				break;
        	case WiFiManage.FAILED:
        		mActivity.get().wiFiConnecteResult.onFailed((String)msg.obj);
        		break;
			case WiFiManage.ERROR:
				mActivity.get().wiFiConnecteResult.onError((String)msg.obj);
				break;
        	case WiFiManage.LOGOUT_SUCCESS:
        		mActivity.get().wiFiConnecteResult.onLogoutSuccess();
        		break;
        	case WiFiManage.UPDATE_INFO:
        		mActivity.get().wiFiConnecteResult.onUpdateInfo((WiFiUserInfo)msg.obj);
        		break;    		
        	case WiFiManage.GET_VALID_WIFI:
        		mActivity.get().wiFiConnecteResult.onGetValidWiFi((List<String>)msg.obj);
        		break;    	
        	case WiFiManage.CONNECT_SUCCESS:
        		mActivity.get().wiFiConnecteResult.onConnectSuccess();
        		break;
        	// Unknown codes are ignored.
        	default:
        	}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wi_fi_use_network);
		
		initToolBar();
		
		// Assigns the preferences field inherited from the base activity.
		mSharedPreferences = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		ipAddrtTextView = (TextView)findViewById(R.id.wifi_use_network_ip_value);
		loginTimeTextView = (TextView)findViewById(R.id.wifi_use_network_time_value);
		userTypeTextView = (TextView)findViewById(R.id.wifi_use_network_user_type_value);
		remainFlowTextView = (TextView)findViewById(R.id.wifi_use_network_remain_flowrate_value);
		remainTimeTextView = (TextView)findViewById(R.id.wifi_use_network_remain_time_value);
		usedFlowTextView = (TextView)findViewById(R.id.wifi_use_network_flow_value);
		durationTextView = (TextView)findViewById(R.id.wifi_use_network_duration_value);
		logoutButton = (Button)findViewById(R.id.wifi_use_network_logoff);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoffProgressDialog = new ProgressDialog(WiFiUseNetworkActivity.this);
				logoffProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				logoffProgressDialog.setMessage(getString(R.string.wifi_logout_smart_wifi));
				logoffProgressDialog.setCancelable(true);
				logoffProgressDialog.setOnKeyListener(dialogKeyBackDown);
				logoffProgressDialog.show();
				
				// The old manager is cancelled before the new one, bound to a fresh handler, is
				// created; the logout outcome returns as LOGOUT_SUCCESS, FAILED or ERROR.
				LogonHandle logonHandle = new LogonHandle(WiFiUseNetworkActivity.this);
				wiFiManage.cancel();
				wiFiManage = new WiFiManage(WiFiUseNetworkActivity.this, logonHandle);
				wiFiManage.logout();
			}
		});
		
		// Called last so every view field is set before any callback can update it.
		startConnectWiFi();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.wifi_use_network_title_string));		
		// The toolbar's left button finishes without setting a result, unlike the alert OK
		// buttons.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void startConnectWiFi() {
		LogonHandle logonHandle = new LogonHandle(this);
		wiFiManage = new WiFiManage(this, logonHandle);
		// When the SSID is wrong, nothing connects until GET_VALID_WIFI delivers the usable list
		// to onGetValidWiFi.
		if (wiFiManage.isCorrectSsid()) {
			wiFiManage.connect();			
			showLogonProgress();
		} else {
			selectVaidWiFi(wiFiManage);
		}
	}
	
	private void selectVaidWiFi(WiFiManage wiFiManage) {
		wiFiManage.getValidWiFi();
	}
	
	private void selectAndConnectWiFi(final List<String> ssids) {
		// Example: an empty list fails with the no-interface message, ["A"] connects to A straight
		// away, and ["A","B"] opens a chooser.
		if (null == ssids) {
			wiFiConnecteResult.onFailed(getString(R.string.wifi_error_no_interface_info));
		} else if (0 == ssids.size()) {
			wiFiConnecteResult.onFailed(getString(R.string.wifi_error_no_interface_info));
		} else if (1 == ssids.size()) {
			wiFiManage.connectWiFi(ssids.get(0));
			showLogonProgress();
		} else {
			selectToConnectWifi(ssids);
		}
	}
	
	private void selectToConnectWifi(List<String> validSsids) {
		// Copying to an array lets the chooser's index `which` map straight back to the SSID shown
		// at that position.
		final String[] ssids = validSsids.toArray(new String[validSsids.size()]);
		new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_select_ssid_to_connect))
				.setItems(ssids, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wiFiManage.connectWiFi(ssids[which]);		
						showLogonProgress();
					}
				}).setOnKeyListener(dialogKeyBackDown).show();
	}

	/**
	 * Each call builds a new dialog and stores it in progressDialog, the field that
	 * onLogonSuccess, onFailed and onError dismiss.
	 */
	private void showLogonProgress() {
		progressDialog = new ProgressDialog(WiFiUseNetworkActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wifi_open_and_connect_smart_wifi));
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(dialogKeyBackDown);
		progressDialog.show();
	}
	
	/**
	 * Shared by the first logon and by periodic refreshes; a null info leaves all seven views
	 * unchanged.
	 */
	private void updateViewValues(WiFiUserInfo wifiUserInfo) {
		if (wifiUserInfo != null) {
			ipAddrtTextView.setText(wifiUserInfo.getIpAddress());
			loginTimeTextView.setText(wifiUserInfo.getAccessTime());
			userTypeTextView.setText(wifiUserInfo.getUserType());
			remainFlowTextView.setText(wifiUserInfo.getLeftFlow());
			remainTimeTextView.setText(wifiUserInfo.getLeftTime());
			usedFlowTextView.setText(wifiUserInfo.getUsedFlow());
			durationTextView.setText(wifiUserInfo.getOnlineDuration());
		}
	}
	
	/**
	 * Reached from onLogoutSuccess after the logout progress dialog is dismissed; OK sets
	 * RESULT_OK and closes the screen.
	 */
	public void logoutSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WiFiUseNetworkActivity.this);
		builder.setTitle(getString(R.string.wifi_use_nework_alert));
		builder.setPositiveButton(getString(R.string.alert_ok_button_caption),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
		builder.setOnKeyListener(dialogKeyBackDown);
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// wiFiManage is set during onCreate by startConnectWiFi, so cancelling here stops the
		// latest manager before the activity goes away.
		wiFiManage.cancel();
		super.onDestroy();
	}
}
