/*
 * Shows one app's detail screen: a header with icon, name and info, an action button, and a radio
 * group that switches between a details fragment and the comment fragment, both built with the
 * same app. The button works in one of two modes chosen by the app's source type. Module and
 * web-app entries open a dialog that adds the app to or removes it from display, or runs it. Other
 * apps start, cancel or track a download through DownlaodFile and install the file once it
 * finishes. getAppStatus computes a status index that both picks the button label and decides what
 * a click does. An install receiver listener rebuilds the button whenever a package is installed
 * or removed.
 */
package com.zallevan.officehelper.activity.appstore.appdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.adapter.AppStoreGridAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.send.AppCount;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;

/**
 * 应用详情页面
 * 
 */
public class AppDetailActivity extends BaseActivityWithPattern implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Intent extra key for the App; onCreate finishes the activity when this extra is absent.
	 */
	public static final String EXT_APP_INFO = "appInfo";

	private App mApp;

	private ProgressBar istlProgress;
	private Button installBtn;

	private AppDetailFragment detailFragment;
	private AppCommentFragment commentFragment;
	protected static final String DETAIL_TAG = "detail";
	protected static final String COMMENT_TAG = "comment";
	
	/**
	 * Status indices returned by getAppStatus. updateInstallBtnText uses them as positions in the
	 * custom_app_status string array, so that array needs at least four entries in this order.
	 */
	private static final int APP_STATUS_DISPLAYED = 0;
	private static final int APP_STATUS_INSTALLED = 1;
	private static final int APP_STATUS_NOT_INSTALL = 2;
	private static final int APP_STATUS_NEED_UPDATE = 3;
	/**
	 * Last download status reported for this app's install URL, or -1 before any report. The click
	 * handler reads it to choose between cancelling and starting a download.
	 */
	private int installStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		mApp = (App) getIntent().getSerializableExtra(EXT_APP_INFO);

		// The setup steps that follow all read mApp, so without it the screen closes.
		if (mApp == null) {
			finish();
		} else {
			initToolBar();
			initViews(mApp);
			initFragments();
			addPackageInstallListener();
		}
	}

	private void addPackageInstallListener() {
		// Registered under a fixed key. The package name is not checked, so any install or
		// uninstall event rebuilds the button and its click handler and brings the label in line
		// with the new state.
		AppInstallReciever.addListener("appDetail", new AppInstallReciever.PackageInstallChange() {

			@Override
			public void uninstall(String packageName) {
				Util.print("应用安装状态发生变化,更新安装按钮状态：" + packageName);
				initInstallBtn();
			}

			@Override
			public void install(String packageName) {
				Util.print("应用安装状态发生变化,更新安装按钮状态：" + packageName);
				initInstallBtn();
			}
		});
	}

	/**
	 * Both fragments receive mApp under AppCommentFragment.EXT_APP. The change listener is set
	 * before the detail button is checked, so that checking it can run onCheckedChanged and add
	 * the detail fragment.
	 */
	private void initFragments() {
		commentFragment = new AppCommentFragment();
		Bundle commentArg = new Bundle();
		commentArg.putSerializable(AppCommentFragment.EXT_APP, mApp);
		commentFragment.setArguments(commentArg);
		detailFragment = new AppDetailFragment();
		Bundle detailArg = new Bundle();
		detailArg.putSerializable(AppCommentFragment.EXT_APP, mApp);
		detailFragment.setArguments(detailArg);
		RadioGroup detailRg = (RadioGroup) findViewById(R.id.detail_rg);
		detailRg.setOnCheckedChangeListener(this);
		RadioButton detailRB = (RadioButton) findViewById(R.id.detail_rb);
		detailRB.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch uses one transaction. A fragment is added with its tag the first time its
		// button is chosen and only shown after that, while the other fragment is hidden, so both
		// keep their views and state across switches.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.detail_rb:
			if (detailFragment.isAdded()) {
				showDetail(ft);
			} else {
				addDetail(ft);
			}
			break;
		case R.id.comment_rb:
			if (commentFragment.isAdded()) {
				showComment(ft);
			} else {
				addComment(ft);
			}
			break;

		default:
			break;
		}
		ft.commit();
	}

	private boolean isAddDetail() {
		return getFragmentManager().findFragmentByTag(AppDetailActivity.DETAIL_TAG) != null;
	}

	private boolean isAddedComment() {
		return getFragmentManager().findFragmentByTag(AppDetailActivity.COMMENT_TAG) != null;
	}

	private void showDetail(FragmentTransaction ft) {
		ft.show(detailFragment);
		ft.hide(commentFragment);
	}

	private void showComment(FragmentTransaction ft) {
		ft.show(commentFragment);
		ft.hide(detailFragment);
	}

	private void addDetail(FragmentTransaction ft) {
		ft.add(R.id.fragment_container, detailFragment, DETAIL_TAG);
		ft.show(detailFragment);
		ft.hide(commentFragment);
	}

	private void addComment(FragmentTransaction ft) {
		ft.add(R.id.fragment_container, commentFragment, COMMENT_TAG);
		ft.show(commentFragment);
		ft.hide(detailFragment);
	}

	private void initViews(final App app) {
		final ImageView logoView = (ImageView) findViewById(R.id.logo_iv);
		installBtn = (Button) findViewById(R.id.instal_bt);
		istlProgress = (ProgressBar) findViewById(R.id.download_pb);
		TextView nameView = (TextView) findViewById(R.id.name_tv);
		TextView infoView = (TextView) findViewById(R.id.info_tv);
		initInstallBtn();
		nameView.setText(app.getName());

		if (app.getSourceType() == App.SOURCE_TYPE_APP) {// app商店的才显示下载量及大小
			infoView.setText(app.getDownloadTimes() + getString(R.string.download_count) + " | " + StringUtil.null2blank(app.getSize()));
		} else {
			// Other source types get an empty info line and a solid background color behind the
			// logo.
			infoView.setText("");
			logoView.setBackgroundColor(getResources().getColor(R.color.app_active_color));
		}

		String imgUrl = app.getIcon();

		// Icon paths without "http" are treated as relative to the server, so "/icons/a.png"
		// becomes the server URL followed by "/icons/a.png". A null path is passed on unchanged.
		if (imgUrl != null && !imgUrl.contains("http")) {
			imgUrl = PrefName.getServerUrl() + imgUrl;
		}
		AsyncImageLoader.removeImageCache(imgUrl);

		AsyncImageLoader imageLoader = new AsyncImageLoader();
		// The bitmap returned now is applied at once, and the callback applies one delivered
		// later, so setImage can run twice for the same view.
		Bitmap logo = imageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(final Bitmap bitmap, String imageUrl) {
				AppStoreGridAdapter.setImage(app, logoView, bitmap);
			}
		});
		AppStoreGridAdapter.setImage(app, logoView, logo);
	}

	/**
	 * Chooses the button mode by source type. Because this runs again on every package change, it
	 * replaces the click listener each time.
	 */
	private void initInstallBtn() {
		if (this.mApp.getSourceType() == App.SOURCE_TYPE_MOUDLE || this.mApp.getSourceType() == App.SOURCE_TYPE_WEB_APP) {// 模块

			initInstallBtnByMoudle();
		} else {//应用
			initInstallBtnByApp();
		}
	}

	/**
	 * Module and web-app entries have nothing to download, so the button is always enabled and
	 * always opens the action dialog for the current status.
	 */
	private void initInstallBtnByMoudle() {
		updateInstallBtnText();
		installBtn.setEnabled(true);
		installBtn.setTextColor(getResources().getColor(R.color.text_color_black));
		installBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = getAppStatus();
				popActionDialog(mApp, status);
			}
		});
	}

	private void initInstallBtnByApp() {
		// Reset on each rebuild; the waiting check at the end of this method can set it again.
		installStatus = -1;// 未下载
		updateInstallBtnText();

		// Without an install URL the button is greyed out and disabled, though its label still
		// shows the computed status.
		if (StringUtil.isBlank(mApp.getInstallUrl())) {
			installBtn.setEnabled(false);
			installBtn.setTextColor(getResources().getColor(R.color.text_color_dark_gary));
		} else {
			installBtn.setEnabled(true);
			installBtn.setTextColor(getResources().getColor(R.color.text_color_black));
		}

		// The same listener is used for the registration at the end of this method and for the one
		// made after each click.
		final DownlaodFile.OnDownlaodUpdate onDownlaodUpdate = new DownlaodFile.OnDownlaodUpdate() {

			@Override
			public void progressUpdate(int status, int percent, String message) {
				// Stored before the UI update so the next click sees the latest status. For
				// example, STATUS_DOWNLOADING with percent 40 shows the bar at 40 and a cancel
				// label.
				installStatus = status;
				updateProgress(mApp, status, percent, message);
			}

			@Override
			public void downloadFinish(File file, String message) {
				// On completion the download count is reported to the server and the file is
				// handed to AppUtil to install.
				addAPPCount(mApp.getUid());// 添加下载量
				AppUtil.instanllFile(file, MyApplication.getContext());
			}
		};

		installBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = getAppStatus();

				// For apps that are not installed or need an update, a click cancels while the
				// last status is waiting, start or downloading; otherwise it starts a download to
				// the app download file for the URL. Any other status opens the action dialog
				// instead.
				if (status == APP_STATUS_NOT_INSTALL || status == APP_STATUS_NEED_UPDATE) {
					if (installStatus == DownlaodFile.STATUS_WAITING || installStatus == DownlaodFile.STATUS_DOWNLOADING || installStatus == DownlaodFile.STATUS_START) {//下载中
						//取消下载
						DownlaodFile.cancelInstall(mApp.getInstallUrl());
					} else {//正常模式
						DownlaodFile.downloadFile(mApp.getInstallUrl(), FileUtil.getAppDownloadFile(mApp.getInstallUrl()));
					}
					// The progress listener is handed over again after starting or cancelling, so
					// updates for this URL keep reaching this screen.
					DownlaodFile.requestUpdateProgress(mApp.getInstallUrl(), onDownlaodUpdate);
				} else {
					popActionDialog(mApp, status);
				}
			}
		});

		// When DownlaodFile reports the URL as waiting, installStatus is set so that the first
		// click cancels rather than starts a download.
		if (DownlaodFile.isWaiting(mApp.getInstallUrl())) {//等待中
			installStatus = DownlaodFile.STATUS_WAITING;
		}
		DownlaodFile.requestUpdateProgress(mApp.getInstallUrl(), onDownlaodUpdate);
	}

	private void updateInstallBtnText() {
		// The label comes from the status index; for example, APP_STATUS_NEED_UPDATE (3) picks the
		// fourth array entry.
		String[] statusStr = getResources().getStringArray(R.array.custom_app_status);
		int status = getAppStatus();
		installBtn.setText(statusStr[status]);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(this.getString(R.string.app_detail_title));
		// The toolbar's left button closes the screen.
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Maps each download status to progress bar visibility and button text. STATUS_FINISH leaves
	 * the current label, and any status not listed changes nothing.
	 */
	private void updateProgress(App app, int downloadStatus, int percent, String message) {
		switch (downloadStatus) {
		case DownlaodFile.STATUS_START:
			istlProgress.setVisibility(View.VISIBLE);
			installBtn.setText(R.string.custom_app_status_cancel);
			break;
		case DownlaodFile.STATUS_DOWNLOADING://进行中
			istlProgress.setVisibility(View.VISIBLE);
			istlProgress.setProgress(percent);
			installBtn.setText(R.string.custom_app_status_cancel);
			break;
		case DownlaodFile.STATUS_FINISH:
			istlProgress.setVisibility(View.VISIBLE);
			istlProgress.setProgress(percent);
			break;
		case DownlaodFile.STATUS_CANCEL:
			istlProgress.setVisibility(View.INVISIBLE);
			installBtn.setText(R.string.custom_app_status_not_install);
			break;
		case DownlaodFile.STATUS_CANCEL_WAITING:
			istlProgress.setVisibility(View.INVISIBLE);
			istlProgress.setProgress(0);
			installBtn.setText(R.string.custom_app_status_not_install);
			break;
		case DownlaodFile.STATUS_ERROR://失败
			installBtn.setText(getString(R.string.alert_title_error));
			istlProgress.setVisibility(View.INVISIBLE);
			istlProgress.setProgress(0);
			break;
		case DownlaodFile.STATUS_WAITING://等待中
			istlProgress.setVisibility(View.INVISIBLE);
			installBtn.setText(R.string.custom_app_status_waiting);
			break;
		}
	}

	/**
	 * Defaults to APP_STATUS_DISPLAYED. Module and web-app entries only get DISPLAYED or
	 * INSTALLED, depending on AppManager.isShow. For other apps, not installed gives NOT_INSTALL,
	 * and an installed app that needs an update gives NEED_UPDATE whether shown or not. An
	 * installed, current app that is not shown gives INSTALLED.
	 */
	private int getAppStatus() {
		int status = APP_STATUS_DISPLAYED;

		if (this.mApp.getSourceType() == App.SOURCE_TYPE_MOUDLE || this.mApp.getSourceType() == App.SOURCE_TYPE_WEB_APP) {// 模块
			if (!AppManager.isShow(mApp)) {
				status = APP_STATUS_INSTALLED;
			}
		} else {
			if (AppUtil.isInstalled(mApp.getPackageName())) {

				if (AppUtil.isNeedUpdate(mApp.getPackageName(), mApp.getVersionNo())) {
					status = APP_STATUS_NEED_UPDATE;
				} else if (!AppManager.isShow(mApp)) {
					status = APP_STATUS_INSTALLED;
				}
			} else {
				status = APP_STATUS_NOT_INSTALL;
			}
		}
		return status;
	}

	/**
	 * The first item depends on status: INSTALLED offers adding to display, and every other
	 * status, NEED_UPDATE included, offers removal. The second item always runs the app.
	 */
	private void popActionDialog(final App app, final int status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String item1Str = "";
		
		if (status == APP_STATUS_INSTALLED) {//安装了 但是没有在桌面显示
			item1Str = getString(R.string.add_to_display);
		} else {//从桌面删除显示
			item1Str = getString(R.string.delete_from_display);
		}
		
		builder.setItems(new String[] { item1Str, getString(R.string.run_app) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (status == APP_STATUS_INSTALLED) {//添加显示
						AppManager.addShowApp(app);
					} else {//从桌面删除显示
						AppManager.reomveApp(app);
					}
					updateInstallBtnText();// 更新安装按钮文字
					setResult(Activity.RESULT_OK);// 通知应用页面更新该项目
					break;
				case 1:
					AppManager.startApp(AppDetailActivity.this, app);
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		// The dialog can be dismissed with back or by touching outside it, which takes no action.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * app的下载量加一
	 * 
	 */
	private void addAPPCount(String id) {
		// A null callback is passed, so nothing here handles the response. The request carries the
		// app id, the fixed format "android" and langString.
		AppCount appCount = new AppCount();
		appCount.setAppId(id);
		appCount.setAppFormat("android");
		appCount.setLang(langString);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/addAppDownloadTimes", appCount, "GET", ProtocolType.BASE, null);
	}
}
