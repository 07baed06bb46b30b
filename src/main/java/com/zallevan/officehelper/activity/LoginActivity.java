/*
 * Signs a user in to the portal server and then sends them to the next screen. Credentials come
 * from one of four places: the form (getLogin), stored preferences (autoLogin, run after an app
 * update), a guest account fetched from the server (startGuestLogin), or the registration screen's
 * result. Each path sets the shared mUserID, mPassword, mServerURL and remmberMe fields and then
 * calls sendLoginRequest. The response lands in requestLogin, which saves the user profile to
 * mSharedPreferences. It then either hands the token back to the caller or runs InitData before
 * moving on. One ProgressDialog is reused across the request and the data initialisation.
 */
package com.zallevan.officehelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.helper.HelperActivity;
import com.zallevan.officehelper.activity.regist.RegistActivity;
import com.zallevan.officehelper.activity.resetpasswd.ResetPasswdActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternInitActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.InitData;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.GetGuestUserInfo;
import com.zallevan.officehelper.protocol.result.UserInfoResult;
import com.zallevan.officehelper.protocol.send.UserLogin;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class LoginActivity extends BaseActivity {
	/**
	 * Intent action. When it is set, finishing initialisation returns RESULT_OK to the caller
	 * instead of opening the main screen.
	 */
	public static final String ACTION_LOGIN_BY_SHARE_MSG = "login.by.share.msg";
	public static final String EXT_TOKEN = "token";
	/**
	 * Boolean intent extra. When true, a successful login returns the token under EXT_TOKEN as the
	 * activity result and skips data initialisation.
	 */
	public static final String EXT_IS_AUTHOR_LOGIN = "isAuthorLogin";
	
	/**
	 * Request code for the registration screen, checked in onActivityResult.
	 */
	private static final int START_REGISTER = 100;
	
	/**
	 * Each login path sets these just before sendLoginRequest, which reads mUserID, mPassword and
	 * mServerURL; saveUserInfo later stores them.
	 */
	private String mUserID, mDomain, mPassword, mServerURL;

	private boolean remmberMe;

	private EditText mUserIdView;
	private EditText mDomainView;
	private EditText mPasswordView;
	private EditText mServerURLView;
	private CheckBox remmberMeBox;
	private Button submitBtn;
	private Button regestBtn;
	private ProgressDialog progressDialog;
	private ImageView appNameImage;
	private RelativeLayout loginLayout;

	/**
	 * 长按图标的次数，达到一定次数后显示服务器URL输入框
	 */
	private int showServerView = 0;

	/**
	 * Handles the guest-account request. On success it replaces the login fields with the guest
	 * credentials, takes the server URL from preferences rather than the form, turns off
	 * remember-me, and asks the user to confirm before logging in. The progress dialog is
	 * dismissed in every branch, including a null result.
	 */
	private RequestResult getGuestResult = new RequestResult() {
		public void onSuccess(Object result) {
			GetGuestUserInfo guestUserInfo = (GetGuestUserInfo) result;
			if (guestUserInfo != null) {
				String guestUserId = guestUserInfo.getGuestUserId();
				LoginActivity.this.mUserID = guestUserId;
				LoginActivity.this.mPassword = guestUserInfo.getPassword();
				LoginActivity.this.mServerURL = LoginActivity.this.mSharedPreferences.getString("serverURL", "https://m.portal.example");
				LoginActivity.this.remmberMe = false;

				showGetGuestSuccess();
			}
			progressDialog.dismiss();
		}

		public void onFailure(CharSequence errString) {
			Util.sendToast(errString);
			progressDialog.dismiss();
		}

		public void OnErrorResult(CharSequence errString) {
			Util.sendToast(R.string.guest_login_get_guest_failed);
			progressDialog.dismiss();
		}

	};
	/**
	 * Confirm button of the guest dialog; it starts the login with the guest credentials already
	 * set.
	 */
	private DialogInterface.OnClickListener guestGetSuccessOkClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			sendLoginRequest();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// These extras let a caller open the login screen with a one-off message, shown in a
		// non-cancellable dialog after the form is set up.
		boolean showAlert = getIntent().getBooleanExtra("showAlert", false);
		String msg = getIntent().getStringExtra("showAlertMsg");
		
		// init must run first because initLoginForm uses the views it looks up.
		init();
		initLoginForm();
		showHelper();
		
		if (showAlert) {
			dialog(msg);
		}
		
		CheckNewVersion();
	}

	/**
	 * Checks for a newer app version without showing a toast.
	 */
	private void CheckNewVersion() {
		AppUpdate mAppUpdate = new AppUpdate(this);
		mAppUpdate.setShowToast(false);
		mAppUpdate.checkNewVersion();
	}
	
	private void dialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.but_submit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Opens the help screen, with no transition, as long as the "hasShowHelp" preference is not
	 * true.
	 */
	private void showHelper() {
		if (!mSharedPreferences.getBoolean("hasShowHelp", false)) {
			startActivity(new Intent(this, HelperActivity.class));
			overridePendingTransition(0, 0);
		}
	}

	private void init() {
		appNameImage = (ImageView) findViewById(R.id.home_logo_iv);
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);

		mUserIdView = (EditText) findViewById(R.id.user_id);
		mDomainView = (EditText) findViewById(R.id.domain);
		mPasswordView = (EditText) findViewById(R.id.password);
		mServerURLView = (EditText) findViewById(R.id.login_server_url);
		remmberMeBox = (CheckBox) findViewById(R.id.loging_remmber_user_checkbox);

		submitBtn = (Button) findViewById(R.id.sign_in_button);
		regestBtn = (Button) findViewById(R.id.regest_in_button);
	}

	/**
	 * Fills the form from preferences and attaches every listener. The stored user id and photo
	 * are restored only when remember-me is on, and here remember-me defaults to true.
	 */
	private void initLoginForm() {
		mDomainView.setText(mSharedPreferences.getString("lastdomain", ""));
		mServerURLView.setText(mSharedPreferences.getString("serverURL", "https://m.portal.example"));

		remmberMeBox.setChecked(mSharedPreferences.getBoolean("remmberloginstatus", true));
		if (mSharedPreferences.getBoolean("remmberloginstatus", true)) {
			mUserIdView.setText(MyApplication.getPref().getString("fullUserid", ""));
			updatePhoto();
		}

		findViewById(R.id.login_forgot_password_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 忘记密码
				JumpToActivity(ResetPasswdActivity.class);
			}

		});

		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideKeyboard(null, LoginActivity.this);
			}
		});

		// hide the user id field while the domain field has focus
		mDomainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserIdView.setVisibility(View.GONE);
				} else {
					mUserIdView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Send or Done on the keyboard in the password field logs in the same way as the sign-in
		// button.
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE) {
					getLogin();
					return true;
				}
				return false;
			}
		});
		// The server URL field is made visible on the third long press on the logo and on every
		// one after that. Returning false leaves the long press unconsumed.
		appNameImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showServerView++;
				Log.i("loginUrl", "prepare show server url, times is=" + showServerView);
				if (showServerView >= 3) {
					mServerURLView.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		// A long press on the server URL field offers a list of preset server addresses.
		mServerURLView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				popupQuicklyInput((EditText) v);
				return false;
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sign_in_button:
					getLogin();
					break;
				}
			}
		});

		regestBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 注册
				JumpToActivity(RegistActivity.class);
			}
		});
		// Leaving the user id field refreshes the logo, so the stored photo shows only for the
		// last signed-in user.
		mUserIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					updatePhoto();
				}
			}
		});
		// Unlike regestBtn, this link starts registration for a result, so a finished registration
		// can log in automatically through onActivityResult.
		findViewById(R.id.login_register_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegistActivity.class), START_REGISTER);
			}
		});
		findViewById(R.id.login_guest_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGuestLogin();
			}
		});

		// login
		if (needAutoLogin()) {
			// Auto-login runs only on the first start after an app update, using the stored
			// credentials.
			autoLogin();
		}
	}
	
	/**
	 * Picking an item writes that URL into the field and puts the cursor at its end; the catch
	 * swallows any failure.
	 */
	protected void popupQuicklyInput(final EditText v) {
		final String[] urls = new String[] { "https://m.portal.example", "http://192.168.0.178", "http://192.168.0.165", "http://192.168.0.20", "http://192.168.0.189", "http://192.168.6.121:8080/SmartOfficePortal", "http://192.168.0." };
		new AlertDialog.Builder(this).setItems(urls, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					v.setText(urls[which]);
					v.setSelection(urls[which].length());
				} catch (Exception e) {
				}
			}
		}).show();
	}

	/**
	 * The guest account is requested from the server URL held in PrefName, not from the URL field.
	 */
	protected void startGuestLogin() {
		showProgress();
		sendRequest(PrefName.getServerUrl() + "/register/getGuestUser", null, "GET", ProtocolType.GETGUESTRESULT,
				getGuestResult);
	}

	public void showGetGuestSuccess() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_message)
                .setMessage(R.string.guest_login_alert)
                .setNegativeButton(getString(R.string.guest_login_alert_ok), guestGetSuccessOkClick)
                .show();
	}

	/**
	 * Reads remember-me with a default of false, unlike initLoginForm, which defaults it to true.
	 */
	protected void autoLogin() {
		mUserID = mSharedPreferences.getString("fullUserid", "");
		mPassword = mSharedPreferences.getString("userpasswd", "");
		mServerURL = mSharedPreferences.getString("serverURL", "https://m.portal.example");
		remmberMe = mSharedPreferences.getBoolean("remmberloginstatus", false);
		sendLoginRequest();
	}

	// if different user. cannot update
	private void updatePhoto() {
		// The photo is loaded only when the typed id matches the current stored user; any other id
		// restores the default logo. If loadDrawable returns a bitmap, it is shown at once;
		// otherwise the callback sets it when imageLoaded fires.
		if (PrefName.getCurrUserId().equals(mUserIdView.getText().toString())) {
			AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap mBitmap, String imageUrl) {
					appNameImage.setImageBitmap(ImageTool.getRoundedBlodBitmap(mBitmap));
				}
			};
			
			String userPhoto = PrefName.getServerUrl()
					+ mSharedPreferences.getString("userphotoweb", "");
			Bitmap photo = new AsyncImageLoader().loadDrawable(userPhoto, callback);
			if (photo != null) {
				appNameImage.setImageBitmap(ImageTool.getRoundedBlodBitmap(photo));
			}
		} else {
			appNameImage.setImageResource(R.drawable.ico_login);
		}
	}

	/**
	 * Takes every value from the form, including the remember-me state, then sends the request.
	 */
	private void getLogin() {
		mUserID = mUserIdView.getText().toString();
		mDomain = mDomainView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mServerURL = mServerURLView.getText().toString();
		remmberMe = remmberMeBox.isChecked();
		sendLoginRequest();
	}

	/**
	 * A blank password stops here with a toast and no request. The password is sent as Base64 of
	 * the password followed by a fixed suffix. If encoding throws, the request still goes out, but
	 * setPassword is never called. The progress dialog is shown after the request is dispatched.
	 */
	private void sendLoginRequest() {
		if (StringUtil.isBlank(mPassword)) {
			Util.sendToast(R.string.passwd_null_error);
			return;
		}
		UserLogin mUserLogin = new UserLogin();
		mUserLogin.setUserId(mUserID);
		try {
			String encodedPassword = StringUtil.textToBase64(mPassword + "PASSWORD_SALT_PLACEHOLDER");
			mUserLogin.setPassword(encodedPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUserLogin.setClientType("android");
		mUserLogin.setVersion(AppUtil.getCurrentVersion());

		sendRequest(mServerURL + "/helper/login/do",
				mUserLogin, "POST.NOTOKEN",
				ProtocolType.USERINFO, requestLogin);
		showProgress();
	}

	/**
	 * Creates the dialog once and reuses it, so the callbacks can dismiss or relabel the same
	 * instance.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.login_progress_signing_in));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	RequestResult requestLogin = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.USERINFO;
		}

		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			// This comparison must run before saveUserInfo overwrites "fullUserid". A different
			// user clears the stored "showApps" value.
			if (!mSharedPreferences.getString("fullUserid", "").equals(mUserID)) {
				// not same user, clear apps
				mSharedPreferences.edit().putString("showApps", null).commit();
			}
			UserInfoResult userInfoResult = (UserInfoResult) result;
			saveUserInfo(userInfoResult);

			// When another component asked for the login, the token is returned (if a result
			// exists) and the activity finishes without initialising data.
			if (getIntent().getBooleanExtra(EXT_IS_AUTHOR_LOGIN, false)) {
				Intent data = new Intent();
				if (userInfoResult != null) {
					data.putExtra(EXT_TOKEN, userInfoResult.getToken());
				}
				setResult(RESULT_OK, data);
				progressDialog.dismiss();
				finish();
			} else {
				// init data
				System.out.println("这是用户返回的token======");
				// Otherwise the same dialog stays open with a new message while InitData runs;
				// initDataCallBack continues when it finishes.
				new InitData(LoginActivity.this).startUpdate(initDataCallBack, true, true, true);
				progressDialog.setMessage(getString(R.string.init_data_progress));
			}
		}

		@Override
		public void onFailure(CharSequence errString) {
			progressDialog.dismiss();
			Util.sendToast(LoginActivity.this, errString.toString());
		}

		@Override
		public void OnErrorResult(CharSequence errString) {
			progressDialog.dismiss();
			Util.sendToast(R.string.login_failed);
		}

	};
	/**
	 * Runs after InitData. Errors from dismissing the dialog are caught and printed. The
	 * share-message action returns RESULT_OK to the caller; any other action goes to
	 * goToMainActivity.
	 */
	private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {
		
		@Override
		public void onFinish() {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ACTION_LOGIN_BY_SHARE_MSG.equals(getIntent().getAction())) {
				setResult(RESULT_OK);
				finish();
			} else {
				goToMainActivity();
			}
		}
	};
	
	/**
	 * Chooses the next screen. If PatternUtil says the pattern password needs initialising, it
	 * opens pattern setup. Otherwise it opens the main screen, or the default-password change
	 * screen for a non-guest user whose entered password equals the stored "default_password".
	 * saveUserInfo has just refreshed that value when the response carried params. Each branch
	 * finishes this activity.
	 */
	private void goToMainActivity() {
		Util.print("登录和初始化数据完成，准备进入下个页面");
		MyApplication.cancelForceShowPattern();
		if (!PatternUtil.isPasswordNeedInit()) {
			// 不需要初始化手势密码，直接进入首页
			Util.print("不需要初始化手势密码，进入首页");
			MyApplication.cancelForceShowPattern();
			Intent toMain = new Intent();
			Class<?> targetClass = MainActivity.class;
			boolean isGuest = mSharedPreferences.getBoolean("isGuestUser", false);
			String lastDefaultPassword = mSharedPreferences.getString("default_password", "wafer");
			if (!isGuest && lastDefaultPassword.equals(mPassword)) {
				// 密码是默认密码，进入修改默认密码界面
				targetClass = ModifyDefaultPasswordActivity.class;
				Util.print("密码是默认密码，进入修改默认密码界面");
			}
			toMain.setClass(this, targetClass);
			startActivity(toMain);
			finish();
			overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
		} else {
			// 需要初始化手势密码，进入手势密码设置界面
			Util.print("需要初始化手势密码，进入手势密码页面");
			startActivity(new Intent(LoginActivity.this,
					PatternInitActivity.class));
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Each value is written with its own commit. The first three writes use only fields, so a null
	 * result or null user info still stores the user id, server URL and remember-me before the
	 * exception is caught and printed. The plain password is stored for autoLogin, and the
	 * inherited token field is set here.
	 */
	private void saveUserInfo(UserInfoResult userInfoResult) {
		Log.i("resetPasswd", "user info is: " + (userInfoResult != null && userInfoResult.getUserInfo() != null ? userInfoResult.getUserInfo().getName() : null));
	
		try {
			mSharedPreferences.edit().putString("fullUserid", mUserID).commit();
			mSharedPreferences.edit().putString("serverURL", mServerURL).commit();
			mSharedPreferences.edit().putBoolean("remmberloginstatus", remmberMe).commit();
			mSharedPreferences.edit().putString("lastdomain", userInfoResult.getUserInfo().getDomain()).commit();
			token = userInfoResult.getToken();
			mSharedPreferences.edit().putString("currenttoken", token).commit();
			mSharedPreferences.edit().putString("userid", userInfoResult.getUserInfo().getId()).commit();
			mSharedPreferences.edit().putString("userpasswd", mPassword).commit();
			mSharedPreferences.edit().putString("username", userInfoResult.getUserInfo().getName()).commit();
			mSharedPreferences.getString("currenttoken", "");
			mSharedPreferences.edit().putString("userphotoweb", userInfoResult.getUserInfo().getPhotoURL()).commit();
			mSharedPreferences.edit().putString("usermoblie", userInfoResult.getUserInfo().getMobilePhone()).commit();
			mSharedPreferences.edit().putString("useripphone", userInfoResult.getUserInfo().getIpPhone()).commit();
			mSharedPreferences.edit().putString("useremail", userInfoResult.getUserInfo().getEmail()).commit();
			mSharedPreferences.edit().putString("userjob", userInfoResult.getUserInfo().getJob()).commit();
			if (userInfoResult.getUserInfo().getParam() != null) {
				mSharedPreferences.edit().putString("idocserverurl", userInfoResult.getUserInfo().getParam().getIdocServer()).commit();
				mSharedPreferences.edit().putString("idocuser", userInfoResult.getUserInfo().getParam().getIdocTestAccout()).commit();
				mSharedPreferences.edit().putString("idocpasswd", userInfoResult.getUserInfo().getParam().getIdocDefaultPwd()).commit();
			}
			mSharedPreferences.edit().putString("userdept", getDeptInfo(userInfoResult.getUserInfo().getDept())).commit();
			final int domainType = userInfoResult.getUserInfo().getDomainType();
			// domainType 3 marks the account as a guest and any other value clears the flag;
			// goToMainActivity reads this flag.
			if (3 == domainType) {
				mSharedPreferences.edit().putBoolean("isGuestUser", true).commit();
			} else {
				mSharedPreferences.edit().putBoolean("isGuestUser", false).commit();
			}
			// Resets the calendar preferences to calType 3 with no calendar user on every login.
			mSharedPreferences.edit().putInt("calType", 3).commit();
			mSharedPreferences.edit().putString("calUser", "").commit();
			
			if (userInfoResult.getUserInfo().getParam() != null) {
				mSharedPreferences.edit().putString("minaServer", userInfoResult.getUserInfo().getParam().getMinaServer()).commit();
				mSharedPreferences.edit().putInt("minaPort", userInfoResult.getUserInfo().getParam().getMinaPort()).commit();
			}
			
			if (userInfoResult.getUserInfo().getParam() != null) {
				mSharedPreferences.edit().putString("default_password", userInfoResult.getUserInfo().getParam().getDefaultPassword()).commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将 "id=名称,id=名称,..." 格式的部门串转换为倒序的名称，以 " - " 连接
	 * 
	 * @param dept
	 * @return 部门名称串，dept 为空时返回 null
	 */
	private String getDeptInfo(String dept) {
		String myDept = null;
		if (!StringUtil.isBlank(dept)) {
			try {
				String regex = "[=,]";
				String[] result = dept.split(regex);
				StringBuilder mBuilder = new StringBuilder();
				// Example: "1=HQ,2=Sales" splits on '=' and ',' into [1, HQ, 2, Sales]. Walking
				// backwards, indices 3 and 1 are odd, which gives "Sales - HQ - ".
				for (int i = result.length - 1; i >= 0; i--) {
					if (i % 2 == 1) {
						mBuilder.append(result[i]).append(" - ");
					}
				}
				// Removes the trailing " - ", so the example becomes "Sales - HQ". If no odd index
				// was appended, the builder is empty, substring throws, and the empty catch leaves
				// the result null.
				myDept = mBuilder.substring(0, mBuilder.length()-3);
			} catch (Exception e) {
			}
		}
		return myDept;
	}

	/**
	 * Leaves the decision to AppUpdate's first-login-after-update check.
	 */
	protected boolean needAutoLogin() {
		return AppUpdate.isFirstLoginAfterUpdate();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case START_REGISTER:
				// Registration must return the "action_auto_login" action with id and password
				// extras. These are put into the form and sent through getLogin, so the current
				// remember-me checkbox state also applies.
				if (data != null && "action_auto_login".equals(data.getAction())) {
					String userId = data.getStringExtra("registed.userid");
					String passwd = data.getStringExtra("registed.passwd");
					mUserIdView.setText(userId);
					mUserIdView.setSelection(userId.length());
					mPasswordView.setText(passwd);
					
					getLogin();
				}
				break;

			default:
				break;
			}
		}
	}
	
	
}
