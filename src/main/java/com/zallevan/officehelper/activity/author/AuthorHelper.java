/*
 * Runs an authorization on behalf of a host activity. author stores the caller's activity,
 * listener and client credentials, then requests an OAuth token from the server while a progress
 * dialog is shown. A returned token leads either to the app's own login screen, when no login
 * token is stored, or straight to a result built from stored preferences. The login screen is
 * started from the host activity, so the host must pass its onActivityResult calls to this helper
 * for the flow to finish. Outcomes reach the listener as onSuccess with an AuthorParam or as
 * onFailed with a numeric code.
 */
package com.zallevan.officehelper.activity.author;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.AuthorParam;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class AuthorHelper {
	/**
	 * Request code for the login screen; onActivityResult only acts on results carrying it.
	 */
	private final static int REQUEST_CODE_LOGIN = 10;
	private ProgressDialog progress;
	private Activity mActivity;
	private OnAuthorListener mOnAuthorListener;
	private String secret, clientId;
	private AuthorTokenInfo authorTokenInfo;

	public void author(Activity activity, OnAuthorListener onAuthorListener, String clientId,
			String secret) {
		mActivity = activity;
		this.secret = secret;
		this.clientId = clientId;
		mOnAuthorListener = onAuthorListener;
		getAuthorToken();
	}

	private void getAuthorToken() {
		// 获取token
		RequestResult getTokenResult = new RequestResult() {

			@Override
			public void onSuccess(Object o) {
				if (o != null) {
					// Kept so returnData can pair it with the stored user details, possibly after
					// a round trip through the login screen.
					authorTokenInfo = (AuthorTokenInfo) o;
					getUserId();
				} else {
					Util.sendToast(R.string.author_get_access_info_error);
					dismissProgress();
					if (null != mOnAuthorListener) {
						// The same code 101 is reported for a null token body, a failure and an
						// error result.
						mOnAuthorListener.onFailed(101);
					}
				}
				dismissProgress();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(R.string.author_get_access_info_error);
				dismissProgress();
				if (null != mOnAuthorListener) {
					mOnAuthorListener.onFailed(101);
				}
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(R.string.author_get_access_info_error);
				dismissProgress();
				if (null != mOnAuthorListener) {
					mOnAuthorListener.onFailed(101);
				}
			}
		};
		// 取得Token
		GetAuthorToken getToken = new GetAuthorToken();
		getToken.setClient_id(clientId);
		getToken.setClient_secret(secret);
		// The token request asks for read scope with the implicit grant type.
		getToken.setScope("read");
		getToken.setGrant_type("implicit");
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/oauth/token",
				getToken, "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN, getTokenResult);
		showProgress();
	}

	private void getUserId() {
		// 判断本助手是否登录
		if (StringUtil.isBlank(PrefName.getToken())) {
			launchLogin();
		} else { // 已登录，直接获取userid
			returnData();
		}
	}

	private void launchLogin() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		intent.setAction("isAuthorLogin");
		mActivity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Host activities must forward their results here. With RESULT_OK and the login request code,
	 * a non-blank "token" extra leads to success and a blank one to code 101. Any other result for
	 * the login code reports 1, and other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				String token = data.getStringExtra("token");
				if (StringUtil.isNotBlank(token)) {
					returnData();
				} else {
					Util.sendToast(R.string.author_get_access_info_error);
					if (null != mOnAuthorListener) {
						mOnAuthorListener.onFailed(101);
					}
				}
				break;
			}
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			if (null != mOnAuthorListener) {
				mOnAuthorListener.onFailed(1);
			}
		}
	}

	/**
	 * The user details come from stored preferences, not from the login result, so this relies on
	 * login having saved them; the username falls back to an empty string.
	 */
	private void returnData() {
		AuthorUserInfo info = new AuthorUserInfo(PrefName.getCurrUserId(), PrefName.getString("username",
				""), PrefName.getToken(), PrefName.getLastDomain());
		AuthorParam param = new AuthorParam();
		param.setUser(info);
		param.setToken(authorTokenInfo);
		if (null != mOnAuthorListener) {
			mOnAuthorListener.onSuccess(param);
		}
	}

	private void showProgress() {
		// One dialog is reused across calls, and its message and key listener are set again each
		// time.
		if (progress == null) {
			progress = new ProgressDialog(mActivity);
		}
		progress.setMessage(mActivity.getString(R.string.author_get_access_info_progress));
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Pressing back reports code 1, and returning false leaves the key to the dialog's
				// default handling as well.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (null != mOnAuthorListener) {
						mOnAuthorListener.onFailed(1);
					}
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

	public interface OnAuthorListener {
		public void onSuccess(AuthorParam param);

		public void onFailed(int retCode);
	}
}
