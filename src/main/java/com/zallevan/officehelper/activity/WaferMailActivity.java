/*
 * Shows the hosted mail site at MAIL_URL inside the shared web view and reacts to what it loads.
 * onCreate sets the toolbar's right text button to wipe all cookies and close, then clears the web
 * view cache and loads the site. Each finished page goes through onLoadFinish, which closes the
 * activity on the logout page, stores the mailbox-list URL in the "smartofficepreferences" file
 * that WaferMailSettingActivity also edits, and hides the page header. Attachment links arrive in
 * downloadFile, which reuses the site's cookies, shows a progress notification and, once the file
 * is written, offers to open it.
 */
package com.zallevan.officehelper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseWebViewActivity;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.BaseWebView;
import com.zallevan.officehelper.widget.DownlaodNotify;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;

/**
 * 263邮件服务
 * 
 */
public class WaferMailActivity extends BaseWebViewActivity {
	public static final String MAIL_URL = "http://m1.263.net";
	// 页面加载完成
	private static final String LOAD_FINISH_URL = "mailIndexAction_mobileMailList.do";
	// 登出
	private static final String LOGOUT_URL = "loginShowAction_mobileLogOut.do";

	private BaseWebView baseWebView;
	private static final int REQUEST_CODE_SETTING = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		baseWebView = (BaseWebView) findViewById(R.id.webview);
		init();

		// 右上角显示登出按钮
		ToolBar.right_text_btn.setText(R.string.setting_title_string);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCookies(WaferMailActivity.this);
				finish();
			}
		});

		// Passing false drops only the in-memory resource cache and keeps files on disk, so pages
		// are fetched afresh without wiping all stored web data.
		getBaseWebView().getWebView().clearCache(false);
		loadUrl(MAIL_URL);
	}

	protected void startSettingActivity() {
		Intent intent = new Intent(this, WaferMailSettingActivity.class);
		// The result comes back to onActivityResult under REQUEST_CODE_SETTING; that switch has no
		// case for it, so an OK result goes on to the base class.
		startActivityForResult(intent, REQUEST_CODE_SETTING);
	}

	private void newLogin() {
		SharedPreferences pref = getSharedPreferences("smartofficepreferences", MODE_PRIVATE);
		String name = pref.getString("waferMailUser", "");
		String passwd = pref.getString("waferMailPasswd", "");
		// Opens a bundled login page with the stored name and password as query parameters; empty
		// strings are sent when nothing has been saved.
		String url = "file:///android_asset/login.html?name=" + name + "&pw=" + passwd;
		loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				default :
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	protected boolean isNeedLoadPageTitle() {
		return false;
	}

	@Override
	protected String getTitleStr() {
		return getString(R.string.personal_mail_title_string);
	}

	@Override
	protected void onLoadFinish(String url) {
		// The logout check runs first, so a URL that contains both markers closes the activity and
		// is not saved.
		Util.print("Loading finish, url is: " + url);
		// 页面加载登出页面，则关闭活动
		if (url.contains(LOGOUT_URL)) {
			finish();
		}
		// 页面加载完成
		else if (url.contains(LOAD_FINISH_URL)) {
			saveLogedUrl(url);
		}

		// 隐藏263Logo
		hiden263Logo();

		// The header script and the base class's handling run on every finished load, whichever
		// branch matched, including the logout page.
		super.onLoadFinish(url);
	}

	/** 保存登陆成功之后的url */
	private void saveLogedUrl(String url) {
		SharedPreferences pref = getSharedPreferences("smartofficepreferences", MODE_PRIVATE);
		pref.edit().putString("waferMailLogedUrl", url).commit();
	}

	/** 隐藏263Logo */
	private void hiden263Logo() {
		// A javascript: URL runs in the current page: it hides the pageHeader element if present
		// and, 100 ms later, resets the body's scroll offset.
		String jsString = "javascript: var d = document.getElementById('pageHeader');"
				+ "if(d) {d.style.display='none';window.setTimeout('document.body.scrollTop = \\'0px\\'', 100);}";
		loadUrl(jsString);
	}

	/** 清空cookie */
	public static void clearCookies(Context context) {
		// 使用CookieManager之前先创建CookieSyncManager实例
		@SuppressWarnings("unused")
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every cookie held for the app's web views, not only the mail site's, so other
		// logged-in web pages are signed out too.
		cookieManager.removeAllCookie();
	}

	/** 下载文件 */
	@Override
	protected void downloadFile(String url, String contentDisposition, final String mimetype) {
		// The mail site's session cookies go to the downloader so the attachment request is made
		// as the logged-in user.
		String cookies = CookieManager.getInstance().getCookie(MAIL_URL);
		final String fileName = getName(contentDisposition);

		final DownlaodNotify downlaodNotify = new DownlaodNotify(this);
		DownlaodFile.OnDownlaodUpdate onDownlaodUpdate = new DownlaodFile.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(int status, int percent, String edmsJson) {
				// 下载出错，提示
				if (status == DownlaodFile.STATUS_ERROR) {
					downlaodNotify.removeDownloadNotify();
					Util.sendToast(R.string.attachment_download_error);
				} else {
					downlaodNotify.updateDownloadNotify(percent);
				}
			}

			@Override
			public void downloadFinish(File file, String edmsJson) {
				downlaodNotify.removeDownloadNotify();
				popupFinishDialog(file, fileName, downlaodNotify, mimetype);
			}
		};
		// The notification and the progress callback are in place before the download starts, so
		// early progress and error reports find both.
		downlaodNotify.addDownloadNotify(fileName);
		DownlaodFile.requestUpdateProgress(url, onDownlaodUpdate);
		File dir = FileUtil.getMailAttachmentFile();
		if (dir != null) {
			File file = new File(dir, fileName);
			DownlaodFile.downloadFile(url, file, cookies);
			Util.sendToast(R.string.attachment_download_start);
		} else {
			Util.sendToast(R.string.attachment_download_error);
		}
	}

	@Override
	protected BaseWebView getBaseWebView() {
		return baseWebView;
	}

	/**
	 * Pulls the quoted name out of a Content-Disposition value, e.g. attachment;
	 * filename="doc/a.pdf": the text after filename= still has its quotes, the span between the
	 * first two quotes is doc/a.pdf, and the path step below leaves a.pdf. With an unquoted name
	 * such as filename=a.pdf there is no quote, so substring(0, -1) throws and the result stays
	 * "unknow"; only that exception is caught.
	 */
	private String getName(String contentDisposition) {
		String nameStr = "unknow";
		try {
			String part = contentDisposition.substring(contentDisposition.indexOf("filename")
					+ "filename=".length());
			nameStr = part.substring(part.indexOf("\"") + 1,
					part.indexOf("\"", part.indexOf("\"") + 1));
		} catch (StringIndexOutOfBoundsException e) {
		}
		// Keeps only the part after the last / or \, so the file is created directly inside the
		// attachment directory; an empty result, "." or ".." falls back to "unknow".
		nameStr = nameStr.substring(Math.max(nameStr.lastIndexOf('/'), nameStr.lastIndexOf('\\')) + 1);
		if (nameStr.length() == 0 || nameStr.equals(".") || nameStr.equals("..")) {
			nameStr = "unknow";
		}
		return nameStr;
	}

	/** 完成下载，打开文件 */
	private void popupFinishDialog(final File file, final String fileName,
			final DownlaodNotify downlaodNotify, final String mimetype) {
		// A null file from the downloader gets a toast instead of the open dialog.
		if (file == null) {
			Util.sendToast(R.string.file_float_error);
		} else {
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downlaodNotify.removeDownloadNotify();
					FileUtil.openFile(file, mimetype);
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			new AlertDialog.Builder(this).setTitle(R.string.alert_title_info)
					.setMessage(fileName + getString(R.string.attachment_download_finish))
					.setPositiveButton(getString(R.string.button_ok), okListener)
					.setNegativeButton(getString(R.string.cancel), cancelListener).show();
		}
	}
}
