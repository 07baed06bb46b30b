/*
 * Fetches a guest WiFi account and shows its details. onCreate calls startConnectWiFi, which
 * creates a WiFiManage bound to a GetGuestHandle, requests a guest account and shows a spinner.
 * WiFiManage's replies arrive as Messages on that handler, which forwards each code to the
 * wiFiGetAccountResult callbacks. A list of usable SSIDs leads to a connect, automatic for one and
 * picked from a dialog for several, and a connect success repeats the guest request. A successful
 * reply is parsed into the text views and a share text, while failures and errors show an alert
 * whose button finishes the activity. The toolbar's right button offers to share the account by
 * SMS.
 */
package com.zallevan.officehelper.activity.smartwifi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.smartwifi.WiFiGetAccountResult;
import com.zallevan.officehelper.smartwifi.WiFiManage;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiGetAccountActivity extends BaseActivityWithPattern implements IWXAPIEventHandler {

	private WiFiManage wiFiManage;
	private TextView userIdTextView;
	private TextView userPasswordTextView;
	private TextView userTypeTextView;
	private TextView maxFlowTextView;
	private TextView maxDurationTextView;
	/**
	 * Text sent by the SMS share; stays empty until a successful reply has been parsed.
	 */
	private StringBuilder shareAccout = new StringBuilder();
	/**
	 * Invoked by GetGuestHandle on the main thread, so every callback may touch views and dialogs
	 * directly.
	 */
	private WiFiGetAccountResult wiFiGetAccountResult = new WiFiGetAccountResult(){

		@Override
		public void onSuccess(String accountString) {
			// Parsing runs before the dismiss; if the reply reports an error, updateAccountInfo
			// calls onError, which dismisses the spinner itself.
			updateAccountInfo(accountString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onFailed(String failedInfo) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(WiFiGetAccountActivity.this);
			builder.setTitle(failedInfo);
			// Acknowledging the failure ends the screen with RESULT_OK, exactly as the error path
			// below does.
			builder.setPositiveButton(WiFiGetAccountActivity.this.getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					WiFiGetAccountActivity.this.setResult(RESULT_OK);
					WiFiGetAccountActivity.this.finish();
				}
			});
			// Back on this alert also finishes the activity and cancels WiFiManage through the
			// shared key listener.
			builder.setOnKeyListener(dialogKeyBackDown);
			builder.create().show();
		}

		@Override
		public void onError(String errorInfo) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(WiFiGetAccountActivity.this);
			builder.setTitle(errorInfo);
			builder.setPositiveButton(WiFiGetAccountActivity.this.getString(R.string.alert_ok_button_caption), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					WiFiGetAccountActivity.this.setResult(RESULT_OK);
					WiFiGetAccountActivity.this.finish();
				}
			});
			builder.setOnKeyListener(dialogKeyBackDown);
			builder.create().show();
		}

		@Override
		public void onConnectSuccess() {
			// Once a network is joined, the guest account request is issued again through the same
			// WiFiManage.
			wiFiManage.getGuest();
		}

		@Override
		public void onGetValidWiFi(List<String> useAbleSsids) {
			if (useAbleSsids != null) {
				selectAndConnectWiFi(useAbleSsids);
			}
		}
	};
	/**
	 * The spinner currently on screen; replaced by showProgress and dismissed by the result
	 * callbacks.
	 */
	private ProgressDialog progressDialog;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wi_fi_get_account);
		// mSharedPreferences is not declared here, so it belongs to the base activity; it is set
		// before the toolbar is built and the request starts.
		mSharedPreferences = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		initToolBar();
		userIdTextView = (TextView) findViewById(R.id.wifi_account_user_value);
		userPasswordTextView = (TextView) findViewById(R.id.wifi_account_passwd_value);
		userTypeTextView = (TextView) findViewById(R.id.wifi_account_user_type_value);
		maxFlowTextView = (TextView) findViewById(R.id.wifi_account_flowrate_value);
		maxDurationTextView = (TextView) findViewById(R.id.wifi_account_duration_value);
		
		// The request starts last, after every text view is looked up, since the success path
		// writes to them.
		startConnectWiFi();
	}
	
	private void initToolBar(){
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.wifi_account_title_string));
		toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ToolBar.right_btn.setVisibility(View.VISIBLE);
		ToolBar.right_btn.setImageResource(R.drawable.ico_more);
		// Opens the share menu; before a successful reply the shared text is still empty.
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupShareWindow();
				
			}
		});
	}

	/**
	 * Shared by the spinner, the SSID picker and both result alerts: Back finishes the screen and
	 * cancels WiFiManage. Returning false leaves the dialog's own Back handling in place, so the
	 * dialog still closes.
	 */
	private DialogInterface.OnKeyListener dialogKeyBackDown = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				WiFiGetAccountActivity.this.finish();
				wiFiManage.cancel();
			}
			return false;
		}
	};

	private void showProgress(){
		// Each call dismisses any earlier dialog, then creates a new one and overwrites the field.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wifi_get_guest_account));
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(dialogKeyBackDown);
		progressDialog.show();
	}

	/**
	 * The handler is built first because WiFiManage takes it at construction to post its results.
	 * Replies are handled through the main message queue, so the spinner shown right after the
	 * request is already up when any of them is processed.
	 */
	private void startConnectWiFi(){
		GetGuestHandle getGuestHandle = new GetGuestHandle(this);
		wiFiManage = new WiFiManage(this, getGuestHandle);
		wiFiManage.getGuest();
		showProgress();
	}

	/**
	 * Chooses by count: null or an empty list reports a failure dialog, exactly one SSID is
	 * connected at once with a fresh spinner, and two or more, e.g. [A, B], let the user pick from
	 * a list first.
	 */
	private void selectAndConnectWiFi(List<String> ssids) {
		if (ssids == null) {
			wiFiGetAccountResult.onFailed(getString(R.string.wifi_error_no_interface_info));
		}else if (ssids.size() == 0) {
			wiFiGetAccountResult.onFailed(getString(R.string.wifi_error_no_interface_info));
		}else if(ssids.size() == 1){
			wiFiManage.connectWiFi(ssids.get(0));
			showProgress();
		}else {
			selectToConnectWifi(ssids);
		}
	}
	
	private void selectToConnectWifi(final List<String> validSsids){
		// The array keeps the list's order, so the tapped index which maps back to the same SSID.
		final String[] ssids = validSsids.toArray(new String[validSsids.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.wifi_select_ssid_to_connect)).setItems(ssids, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wiFiManage.connectWiFi(ssids[which]);
                showProgress();
			}
		}).setOnKeyListener(dialogKeyBackDown).show();
	}

	/**
	 * Cancels the WiFiManage request however the screen closes; onCreate always sets wiFiManage,
	 * so it is non-null here.
	 */
	@Override
	protected void onDestroy() {
		wiFiManage.cancel();
		super.onDestroy();
	}

	/**
	 * Expects JSON with a string "result": "1" means the server refused, and its "msg" becomes the
	 * error dialog. Any other value reads five fields from "data" into the views and the share
	 * text. A missing key or malformed text throws JSONException, which becomes a read-error
	 * dialog; fields already set before the throw stay shown.
	 */
	private void updateAccountInfo(final String accountString) {
		Log.i("newSmartWiFi", "guest account info received");
		try {
			final JSONObject infoJson = new JSONObject(accountString);
			if ("1".equals(infoJson.getString("result"))) {
				wiFiGetAccountResult.onError(infoJson.getString("msg"));
			}else{
				JSONObject dataJson = infoJson.getJSONObject("data");
				userIdTextView.setText(dataJson.getString("userId"));
				userPasswordTextView.setText(dataJson.getString("password"));
				userTypeTextView.setText(dataJson.getString("userType"));
				maxFlowTextView.setText(dataJson.getString("flowLimit"));
				maxDurationTextView.setText(dataJson.getString("timeLimit"));

				// A new builder each time, so a second successful reply replaces the share text
				// instead of appending to it.
				shareAccout = new StringBuilder();
				shareAccout.append(getString(R.string.wifi_account_share_info)).append("\n")
				.append(getString(R.string.wifi_account_user)).append(dataJson.getString("userId")).append("\n")
				.append(getString(R.string.wifi_account_passwd)).append(dataJson.getString("password")).append("\n")
				.append(getString(R.string.wifi_account_share_des1)).append(dataJson.getString("userType")).append(getString(R.string.wifi_account_share_des2))
				.append(dataJson.getString("flowLimit")).append(getString(R.string.wifi_account_share_des3))
				.append(dataJson.getString("timeLimit")).append(getString(R.string.wifi_account_share_des4));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			wiFiGetAccountResult.onError(getString(R.string.read_json_error));
		}
	}
	
	/**
	 * Reads a query-string style reply such as u=A&p=B&t=C&d=D&f=E. Splitting on = and & gives
	 * [u,A,p,B,t,C,d,D,f,E], with values at odd indexes, so indexes 1, 3, 5, 7 and 9 are used and
	 * at least ten parts are required. Index 9 goes to the flow view and index 7 to the duration
	 * view.
	 */
	public void updateAccountInfo1(String accountString) {
		if (accountString != null) {
			String[] accountInfo = accountString.split("[=&]");
			if (accountInfo.length > 9) {
				userIdTextView.setText(accountInfo[1]);
				userPasswordTextView.setText(accountInfo[3]);
				userTypeTextView.setText(accountInfo[5]);
				maxFlowTextView.setText(accountInfo[9]);
				maxDurationTextView.setText(accountInfo[7]);
				shareAccout.append(getString(R.string.wifi_account_share_title)).append("\n")
				.append(getString(R.string.wifi_account_user)).append(accountInfo[1]).append("\n")
				.append(getString(R.string.wifi_account_passwd)).append(accountInfo[3]).append("\n")
				.append(getString(R.string.wifi_account_user_type)).append(accountInfo[5]).append("\n")
				.append(getString(R.string.wifi_account_flowrate)).append(accountInfo[9]).append("\n")
				.append(getString(R.string.wifi_account_duration)).append(accountInfo[7]);
			}
		}
	}
		
	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity alive; once it has been collected, messages are dropped.
	 */
	public static class GetGuestHandle extends Handler{
		WeakReference<WiFiGetAccountActivity> mActivity;
		
		GetGuestHandle(WiFiGetAccountActivity activity){
			mActivity = new WeakReference<WiFiGetAccountActivity>(activity);
		}
		
		// message codes sent by WiFiManage
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			// Each code expects a specific obj: a List<String> for GET_VALID_WIFI, a String for
			// FAILED, GET_GUEST_SUCCESS and ERROR, and nothing for CONNECT_SUCCESS. A different
			// type throws ClassCastException here.
			switch (msg.what) {
			case WiFiManage.GET_VALID_WIFI:
				mActivity.get().wiFiGetAccountResult.onGetValidWiFi((List<String>)msg.obj);
				break;
			case WiFiManage.FAILED:
				mActivity.get().wiFiGetAccountResult.onFailed((String)msg.obj);
				break;
			case WiFiManage.GET_GUEST_SUCCESS:
				mActivity.get().wiFiGetAccountResult.onSuccess((String)msg.obj);
				break;
			case WiFiManage.ERROR:
				mActivity.get().wiFiGetAccountResult.onError((String)msg.obj);
				break;
			case WiFiManage.CONNECT_SUCCESS:
				mActivity.get().wiFiGetAccountResult.onConnectSuccess();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * One-item menu whose item opens an SMS composer with the share text as sms_body; if no
	 * activity accepts the intent, startActivity throws and a toast reports it.
	 */
	private void popupShareWindow(){
		new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.wifi_account_share_sms)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent smsIt = new Intent(Intent.ACTION_VIEW);  
			        smsIt.putExtra("sms_body", shareAccout.toString());  
			        smsIt.setType("vnd.android-dir/mms-sms");  
			        try {
						startActivity(smsIt);
					} catch (Exception e) {
						Util.sendToast(R.string.sms_share_failed);
					}  
					break;

				default:
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Appends the current millisecond time to the type, e.g. "img" at 1000 gives "img1000"; a null
	 * type gives just "1000".
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	/**
	 * Maps the SDK response's errCode to a message string: success, user cancel and auth denied
	 * each have their own, and any other code falls to the unknown one, shown as a long toast.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;  
		  
        switch (resp.errCode) {  
        case BaseResp.ErrCode.ERR_OK:  
            result = R.string.errcode_success;  
            break;  
        case BaseResp.ErrCode.ERR_USER_CANCEL:  
            result = R.string.errcode_cancel;  
            break;  
        case BaseResp.ErrCode.ERR_AUTH_DENIED:  
            result = R.string.errcode_deny;  
            break;  
        default:  
            result = R.string.errcode_unknown;  
            break;  
        }  
          
        Toast.makeText(this, result, Toast.LENGTH_LONG).show(); 
	}
}
