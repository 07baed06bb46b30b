/*
 * Handles an authorization request from another app without setting up a screen of its own. The
 * launching intent's data URI supplies clientId and secret, the client is verified with the
 * server, an OAuth token is fetched and the signed-in user's details are requested with it. If no
 * user is signed in to this app, its login screen is launched first and the flow resumes in
 * onActivityResult. The failure, cancel and success paths end in replayAuthorInfo, which
 * broadcasts the outcome to the package named by clientId and finishes the activity. The field
 * errorCode carries the result code between steps and must be set before replayAuthorInfo runs,
 * since that method sends whatever value it holds.
 */
package com.zallevan.officehelper.activity.author;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.AuthorParam;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfoResult;
import com.zallevan.officehelper.protocol.result.VerifyAppInfoResult;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.protocol.send.GetAuthorUserId;
import com.zallevan.officehelper.protocol.send.VerifyAppInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class AuthorNoUiActivity extends Activity implements View.OnClickListener {
	private String clientId, secret, appKey, certificateKey;
	private final static int REQUEST_CODE_LOGIN = 10;
	/**
	 * Action set on the result broadcast sent by replayAuthorInfo.
	 */
	public final static String HELPER_AUTHOR_ACTION = "com.zallevan.officehelper.Author";
	private ProgressDialog progress;
	private AuthorTokenInfo authorTokenInfo;
	/**
	 * Code sent with the result. It starts at 500 and most paths overwrite it: 0 on success, 1 on
	 * cancel, 2 on refusal, 101 or 102 on request failures and 200 when verification fails.
	 */
	private int errorCode = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animations keep the launch of this activity from showing a transition.
		overridePendingTransition(0, 0);
		Uri myURI = getIntent().getData();
		// Without a data URI both clientId and secret stay null.
		if (null != myURI) {
			clientId = myURI.getQueryParameter("clientId");
			secret = myURI.getQueryParameter("secret");
		}
		Util.print("start author for " + clientId + ".certificateKey = " + certificateKey + "appkey = " + appKey);
		checkAndGetAppName();
	}

	private void checkAndGetAppName() {
		VerifyAppInfo verifyAppInfo = new VerifyAppInfo();
		verifyAppInfo.setClientid(clientId);
		RequestResult verifyAppInfoResult = new RequestResult() {

			@Override
			public void onSuccess(Object o) {
				// The response body is not read; any success goes straight on to the token
				// request.
				dismissProgress();
				authorAccept();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				// A verification failure reports 200, while an error result below reports 102.
				errorCode = 200;
				replayAuthorInfo(null, null);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
				replayAuthorInfo(null, null);
			}
		};
		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/app/checkback", verifyAppInfo,
				"GET", ProtocolType.VERIFYAPPINFO, verifyAppInfoResult);
	}

	/**
	 * Fills the logo, brief and name views of the authorization screen from the server's app
	 * details; a null argument changes nothing.
	 */
	protected void updateAppInfo(VerifyAppInfoResult.AppInfoResult.AppInfoData info) {
		if (null != info) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

			Bitmap bitmap = asyncImageLoader.loadDrawable(PrefName.getServerUrl()
					+ info.getAppLogo(), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(bitmap);
				}
			});
			// A bitmap the loader returns at once is set here; one that arrives later is set by
			// the callback above.
			if (null != bitmap) {
				((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(bitmap);
			}
			((TextView) findViewById(R.id.des_title_tv)).setText(info.getAppBrief());
			((TextView) findViewById(R.id.des_tv)).setText(info.getAppName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refusing sends code 2 and the toolbar cancel button sends code 1, both without a token
		// or user.
		case R.id.refuse_bt:
			// 拒绝回调
			errorCode = 2;
			replayAuthorInfo(null, null);
			break;
		case R.id.accept_bt: // 授权
			authorAccept();
			break;
		case R.id.toolbar_right_button: // 取消
			errorCode = 1;
			replayAuthorInfo(null, null);
			break;
		}
	}

	private void authorAccept() {
		// 获取token
		RequestResult getTokenResult = new RequestResult() {

			@Override
			public void onSuccess(Object o) {
				// A null body sends the result with errorCode left at whatever value it already
				// held.
				if (null != o) {
					authorTokenInfo = (AuthorTokenInfo) o;
					getUserIdWithToken();
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					replayAuthorInfo(null, null);
				}
				dismissProgress();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 101;
				replayAuthorInfo(null, null);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
				replayAuthorInfo(null, null);
			}
		};
		// 取得Token
		GetAuthorToken getToken = new GetAuthorToken();
		getToken.setClient_id(clientId);
		getToken.setClient_secret(secret);
		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/oauth/token",
				getToken, "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN, getTokenResult);
	}

	private void getUserIdWithToken() {
		// 判断本助手是否登录
		if (StringUtil.isBlank(PrefName.getToken())) {
			launchLogin();
		} else { // 已登录，直接获取用户信息
			getUserRequest(PrefName.getToken());
		}
	}

	/**
	 * The request carries the access token from authorTokenInfo, so authorAccept must have stored
	 * it before this runs.
	 */
	private void getUserRequest(String accessToken) {
		RequestResult getUserResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				if (null != o) {
					AuthorUserInfoResult result = (AuthorUserInfoResult) o;
					AuthorUserInfo info = result.getData().getResObj();
					// Success is the only path that sends code 0 together with both the token and
					// the user details.
					errorCode = 0;
					replayAuthorInfo(authorTokenInfo, info);
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					replayAuthorInfo(null, null);
				}
				dismissProgress();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				dismissProgress();
				errorCode = 101;
				replayAuthorInfo(null, null);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
				replayAuthorInfo(null, null);
			}
		};
		GetAuthorUserId getUser = new GetAuthorUserId();
		getUser.setAccess_token(authorTokenInfo.getAccess_token());
		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/oauth/me", getUser, "GET", ProtocolType.GETAUTHORUSER,
				getUserResult);
	}

	@SuppressLint("InlinedApi")
	private void replayAuthorInfo(AuthorTokenInfo tokenInfo, AuthorUserInfo userInfo) {
		AuthorParam param = new AuthorParam();
		param.setUser(userInfo);
		param.setToken(tokenInfo);
		String jsonParam = "";
		ObjectMapper mapper = new ObjectMapper();
		try {
			jsonParam = mapper.writeValueAsString(param);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			errorCode = 500;
		}
		Intent data = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			data.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		} else {
			data.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		}
		data.putExtra(Intent.EXTRA_TEXT, jsonParam);
		data.setAction(HELPER_AUTHOR_ACTION);
		// The client id is also sent as the referrer extra.
		data.putExtra(Intent.EXTRA_REFERRER, clientId);
		data.setPackage(clientId);
		sendBroadcast(data);
		Util.print("replay author info: " + errorCode);
		finish();
	}

	private void launchLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isAuthorLogin", true);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK from login, a non-blank "token" extra continues with the user request and
		// a blank one sends the failure result. Any non-OK login result counts as a cancel and
		// sends code 1.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				String token = data.getStringExtra("token");
				if (StringUtil.isNotBlank(token)) {
					getUserRequest(token);
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					replayAuthorInfo(null, null);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			errorCode = 1;
			replayAuthorInfo(null, null);
		}
	}

	private void showProgress() {
		// One dialog is reused, and the key listener is set again on each call.
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		progress.setMessage(getString(R.string.author_get_access_info_progress));
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the dialog sends code 1 and finishes the activity; returning false
				// leaves the key to the dialog as well.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					errorCode = 1;
					replayAuthorInfo(null, null);
				}
				return false;
			}
		});
		progress.show();
	}

	private void dismissProgress() {
		// Assumes showProgress has already created the dialog.
		progress.dismiss();
	}
}
