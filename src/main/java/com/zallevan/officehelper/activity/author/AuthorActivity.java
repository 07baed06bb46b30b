/*
 * Handles an authorization request from another app. The caller passes a client id in EXTRA_TITLE
 * and a secret in EXTRA_EMAIL; the screen shows which app is asking, and the user accepts, refuses
 * or cancels. After the extras are checked, checkAndGetAppName asks the server to verify the
 * client and supply its logo, name and brief. Accepting runs authorAccept to fetch an OAuth token,
 * then getUserId_2 to make sure a login exists (starting LoginActivity if needed), then
 * getUserRequest to fetch the user. Each outcome that ends the screen passes through
 * replayAuthorInfo, which returns errorCode and a JSON form of the token and user.
 */
package com.zallevan.officehelper.activity.author;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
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
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class AuthorActivity extends BaseActivityWithPattern implements View.OnClickListener {

	private ProgressDialog progress;

	// 权限凭证
	private String clientId;
	private String secret;
	private String certificateKey;
	private String appKey;

	// 回调数据
	private AuthorTokenInfo authorTokenInfo;

	/**
	 * Result code returned to the caller: 0 authorized, 1 cancelled (the default), 2 refused, 101
	 * request failure, 102 error result, 200 verification failure, 500 serialization failure.
	 */
	private int errorCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);

		clientId = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		// Either missing extra finishes the screen at once with no result set, so the caller gets
		// RESULT_CANCELED and no data.
		if (StringUtil.isBlank(clientId)) {
			Util.print("package name is null");
			finish();
		} else {
			secret = getIntent().getStringExtra(Intent.EXTRA_EMAIL);
			if (StringUtil.isBlank(secret)) {
				Util.print("secret is null");
				finish();
			} else {
				Util.print("start author for " + clientId
						+ ".certificateKey = " + certificateKey + "appkey = "
						+ appKey);

				initLayout(clientId);
				initToolBar();

				checkAndGetAppName();

				authorHelper = new AuthorHelper();
			}
		}

	}

	private void checkAndGetAppName() {
		VerifyAppInfo verifyAppInfo = new VerifyAppInfo();
		verifyAppInfo.setClientid(clientId);

		RequestResult verifyAppInfoResult = new RequestResult() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resObj) {
				VerifyAppInfoResult result = (VerifyAppInfoResult) resObj;
				VerifyAppInfoResult.AppInfoResult.AppInfoData ciData = result.getData().getResObj();
				updateAppInfo(ciData);
				dismissProgress();
			}

			@Override
			public void onFailure(CharSequence failureMsg) {
				// A verification failure ends the flow at once with code 200, before the user can
				// accept.
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 200;
				replayAuthorInfo(null, null);
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				Util.print(errorMsg);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
				replayAuthorInfo(null, null);
			}
		};

		showProgress();
		sendRequest(PrefName.getServerUrl() + "/helper/app/checkback", verifyAppInfo, "GET",
				ProtocolType.VERIFYAPPINFO, verifyAppInfoResult);
	}

	protected void updateAppInfo(VerifyAppInfoResult.AppInfoResult.AppInfoData info) {
		if (info != null) {
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			// The server logo replaces the icon read locally in initLayout. A non-null return is
			// shown at once, and the callback sets the logo when the loader delivers it.
			Bitmap bitmap = imageLoader.loadDrawable(PrefName.getServerUrl() + info.getAppLogo(),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap drawable, String imageUrl) {
							((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(drawable);
						}
					});
			if (bitmap != null) {
				((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(bitmap);
			}
			((TextView) findViewById(R.id.des_title_tv)).setText(info.getAppName());
			((TextView) findViewById(R.id.des_tv)).setText(info.getAppBrief());
		}
	}

	/**
	 * Treats the client id as a package name and shows the installed app's own icon and name until
	 * the server's answer replaces them.
	 */
	private void initLayout(String packageName) {
		Drawable appIcon = AppUtil.getAppLogo(packageName);
		String appName = AppUtil.getAppName(packageName);
		((ImageView) findViewById(R.id.app_ic_iv)).setImageDrawable(appIcon);
		((TextView) findViewById(R.id.des_title_tv)).setText(appName);

		findViewById(R.id.accept_bt).setOnClickListener(AuthorActivity.this);
		findViewById(R.id.refuse_bt).setOnClickListener(AuthorActivity.this);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.hideLeftButton();
		toolBar.setToolbarCentreText(getString(R.string.author_activity_title));
		toolBar.right_text_btn.setVisibility(View.VISIBLE);
		toolBar.right_text_btn.setText(R.string.author_cancel);
		toolBar.right_text_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept_bt:
			authorAccept();
			break;
		case R.id.refuse_bt:
			// Refusing and cancelling from the toolbar both reply at once with a null token and
			// user; they differ only in code 2 versus 1.
			errorCode = 2;
			replayAuthorInfo(null, null);
			break;
		case R.id.toolbar_right_button:
			errorCode = 1;
			replayAuthorInfo(null, null);
			break;
		}
	}

	private void authorAccept() {
		RequestResult getTokenResult = new RequestResult() {

			@Override
			public void onSuccess(Object resObj) {
				// A token response moves on to the login check; a null response only shows a toast
				// and hides the dialog, and the screen stays open.
				if (resObj != null) {
					authorTokenInfo = (AuthorTokenInfo) resObj;
					getUserId_2();
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					dismissProgress();
				}
			}

			@Override
			public void onFailure(CharSequence failureMsg) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				// Token and user failures record 101 or 102 but send no reply, so the screen stays
				// open. A later refuse or cancel overwrites the code before replying.
				errorCode = 101;
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				Util.print(errorMsg);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
			}
		};

		GetAuthorToken getToken = new GetAuthorToken();
		getToken.setClient_id(clientId);
		getToken.setClient_secret(secret);
		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/oauth/token", getToken,
				"GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN, getTokenResult);
	}

	private void getUserId_2() {
		// A blank stored login token means nobody is signed in, so login runs first and
		// onActivityResult resumes the flow.
		if (StringUtil.isBlank(PrefName.getToken())) {
			launchLogin();
		} else {
			getUserRequest(PrefName.getToken());
		}
	}

	private AuthorHelper authorHelper;
	private static final int REQUEST_CODE_LOGIN = 10;

	/**
	 * The request carries the access token from authorTokenInfo, not the token argument, so a
	 * successful authorAccept must have set authorTokenInfo first.
	 */
	private void getUserRequest(String token) {
		RequestResult getUserResult = new RequestResult() {

			@Override
			public void onSuccess(Object resObj) {
				if (resObj != null) {
					AuthorUserInfoResult result = (AuthorUserInfoResult) resObj;
					AuthorUserInfo info = result.getData().getResObj();
					// This is the only place the code is set to 0 and the only place a real token
					// and user are passed back.
					errorCode = 0;
					replayAuthorInfo(authorTokenInfo, info);
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
				}
				dismissProgress();
			}

			@Override
			public void onFailure(CharSequence failureMsg) {
				Util.sendToast(failureMsg);
				dismissProgress();
				errorCode = 101;
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				Util.print(errorMsg);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = 102;
			}
		};

		GetAuthorUserId getUser = new GetAuthorUserId();
		getUser.setAccess_token(authorTokenInfo.getAccess_token());

		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/oauth/me", getUser, "GET",
				ProtocolType.GETAUTHORUSER, getUserResult);
	}

	/**
	 * 返回授权信息
	 */
	@SuppressLint("InlinedApi")
	private void replayAuthorInfo(AuthorTokenInfo token, AuthorUserInfo user) {
		// 返回授权信息
		AuthorParam param = new AuthorParam();
		param.setUser(user);
		param.setToken(token);

		// If serialization fails, the extra stays empty and the code becomes 500 before the reply
		// is sent.
		String extra = "";
		try {
			extra = new ObjectMapper().writeValueAsString(param);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			errorCode = 500;
		}
		Intent data = new Intent();
		if (Build.VERSION.SDK_INT >= 14) {
			data.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		} else {
			data.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		}
		data.putExtra(Intent.EXTRA_TEXT, extra);
		Util.print("replay author info, code = " + errorCode);
		// RESULT_OK is set for every outcome, so callers must read EXTRA_RETURN_RESULT to tell
		// success from refusal or failure.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 如果未登录，引导登陆
	 */
	private void launchLogin() {
		Intent intent = new Intent(AuthorActivity.this, LoginActivity.class);
		// onActivityResult reads the login's session token from the "token" extra of the returned
		// intent.
		intent.putExtra("isAuthorLogin", true);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored and the screen stays open. A blank returned
		// token only shows a toast.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				String token = data.getStringExtra("token");
				if (StringUtil.isNotBlank(token)) {
					getUserRequest(token);
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each call creates a new dialog, and dismissProgress reaches only the latest one. Its null
	 * and isShowing checks let it be called before any dialog exists or after one has closed.
	 */
	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.author_get_access_info_progress));
		progress.show();
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

}
