package com.zallevan.officehelper.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lib.qrcode.QrCodeHelper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.appstore.NewAppStoreActivity;
import com.zallevan.officehelper.activity.calendar.ScheduleActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.helper.SingleHelperActivity;
import com.zallevan.officehelper.activity.message.GroupData;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageListActivity;
import com.zallevan.officehelper.activity.message.MessageSystemActivity;
import com.zallevan.officehelper.activity.message.OutAppMessageListActivity;
import com.zallevan.officehelper.activity.mysign.SignNoticeService;
import com.zallevan.officehelper.activity.setting.SettingActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceBookingActivity;
import com.zallevan.officehelper.adapter.MainAppsAdapter;
import com.zallevan.officehelper.adapter.MainCalListAdapter;
import com.zallevan.officehelper.badgenumber.BadgenumberUpdater;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.calendar.CalendarQuery;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.ibeacon.IBeaconService;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.DeleteMsg;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.protocol.send.UpdateMessage;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataService;
import com.zallevan.officehelper.push.PushManage;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.services.BaiduStatServiceManager;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.setting.ThemeSetting;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.WebAppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivityWithPattern implements View.OnClickListener {
	public static final String ACTION_INSTALLED_APP_CHANGED = "action.installed.app.changed";
	/** Result extra set by the settings screen when the user logged out */
	public static final String EXT_IS_LOGOUT = "logout";
	public static final int NEW_MESSAGE_COUNT = 0;
	protected static final int REQUEST_CODE_READ_MESSAGE = 100;
	private static final int START_APP_STORE_REQUEST_CODE = 10;
	private static final int START_SETTING_REQUEST_CODE = 20;
	private static final String ACTION_EXIT_APP = "action.exit.app";
	private static final String ACTION_RELOGIN = "action.re.login";
	private static final String ACTION_RELOGIN_ALERT = "action.re.login.alert";

	private ImageView sweepImagebutton;
	private ImageView settingImageButton;
	private RelativeLayout calendarButton;
	private RelativeLayout publicAccountButton;
	private RelativeLayout appButton;
	private RelativeLayout contactButton;
	/** Toggles between the enlarged and the normal message list */
	private ImageView msgSizeView;
	private LinearLayout bottomLayout;
	private RelativeLayout msgLayout;
	/** Total unread message count */
	private TextView messageCounttv;
	private TextView messageFooterTextView;
	private TextView messageTitleTextView;
	private MessageListAdapter messageListAdapter;
	private PullToRefreshListView messageListView;
	/** Session rows shown on the home screen */
	private List<Map<String, String>> messageData = new ArrayList<Map<String, String>>();
	private AsyncImageLoader imageLoader = null;
	private MessageDataUpdate mMessageDataUpdate;
	String groupId = "";
	Timer timer;

	private MessageUpdateReceiver mMessageUpdateReceiver;
	boolean isUpdate = false;
	String updateGroupId = "";
	private GroupDataUpdate groupDataUpdate;
	/** Unread message count shown in the title */
	int countTv = 0;
	JSONObject resultJsonObject;

	Handler handler;
	private boolean isGroup = false;
	private boolean changeBoolean = true;
	private SharedPreferences msharedprPreferences;
	/** Grid of the apps the user placed on the home screen */
	private GridView customGridView;
	private MainAppsAdapter mainAppAdapter;
	private List<App> mainApps;
	private ListView calListView;
	private MainCalListAdapter calListAdapter;
	private List<CalendarRecord> calRecordList = new ArrayList<CalendarRecord>();
	private CalenderDataUpdate calenderDataUpdate;

	private static final String ZOOM_LOG_TAG = "mainActivityZooming";
	private MsgSizeAnimation mMsgSizeAnim;
	public class ViewHolder {
		public ImageView typeImageView;
		public TextView contentTextView;
		public TextView infoTextView;
		public TextView notReadCountTextView;
		public TextView timeTextView;
		public ImageView readStatusImageView;
		public ImageView readImageView;
	}
	private Animation.AnimationListener msgSizeMessageListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			initButtonsSiz();
			setViewMatchParent(msgLayout);
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any position outside the app list opens the app store.
			if (mainApps != null && position < mainApps.size() && position >= 0) {
				App app = mainApps.get(position);
				if (app != null) {
					AppManager.startApp(MainActivity.this, app);
				}
			} else  {
				startAppStore();
			}
		}
	};

	RequestResult result = new RequestResult() {

		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATE;
		}

		// isUpdate chooses between updating a known group and saving a new one before the group
		// chat opens.
		public void onSuccess(Object o) {
			super.onSuccess(o);
			GroupResult groupResult = (GroupResult) o;
			Group groupBase = GroupData.getGroup(groupResult.getGroup());
			if (isUpdate) {
				groupDataUpdate.udateGroup(groupBase);
			} else {
				groupDataUpdate.saveGroup(groupBase);
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRoom", true);
			bundle.putString("name", groupBase.getName());
			bundle.putString("userId", groupBase.getId());
			bundle.putBoolean("isDelete", false);
			JumpToActivity(MessageActivity.class, bundle);
		}

		;

		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
		}

		;

		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}
	};
	/** Last enterprise notice title, shown when no notice message is stored locally */
	private String lastNoticeMsgContent = MyApplication.getContext().getString(R.string.no_ent_notic_message);
	/** Send time of the last enterprise notice */
	private String lastNoticeMsgSendTime = null;
	/** Whether the latest enterprise notice still has to be fetched from the server */
	private boolean needCheckNoticeLastMsg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before swithAction() because the exit branch posts to it; moving
		// this below the early return would leave it null there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						groupDataUpdate.startGroup();
						break;
					default:
						break;
				}
			}
		};

		// The exit and re-login actions end onCreate here. None of the views, receivers or
		// services below are set up for them.
		if (swithAction()) {
			return;
		}
		setContentView(R.layout.activity_main);
		overridePendingTransition(0, R.anim.activity_alpha_out);

		mMessageDataUpdate = new MessageDataUpdate(this);
		groupDataUpdate = new GroupDataUpdate(this);
		calenderDataUpdate = CalenderDataUpdate.getInstance();
		mMessageUpdateReceiver = new MessageUpdateReceiver();
		msharedprPreferences = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		sweepImagebutton = (ImageView) findViewById(R.id.sweep_imagebutton);
		settingImageButton = (ImageView) findViewById(R.id.main_title_setting_imagebutton);
		calendarButton = (RelativeLayout) findViewById(R.id.main_calendar_layout);
		publicAccountButton = (RelativeLayout) findViewById(R.id.main_public_account_button);
		contactButton = (RelativeLayout) findViewById(R.id.main_contact_button);
		appButton = (RelativeLayout) findViewById(R.id.custom_app_layout);
		msgSizeView = (ImageView) findViewById(R.id.msg_size_iv);
		bottomLayout = (LinearLayout) findViewById(R.id.buttom_two_button);
		msgLayout = (RelativeLayout) findViewById(R.id.main_message_layout);
		messageCounttv = (TextView) findViewById(R.id.main_message_count);
		mMsgSizeAnim = new MsgSizeAnimation(this);
		initCalendarList();
		initSortApps();
		initButtonsSiz();
		sweepImagebutton.setOnClickListener(this);
		publicAccountButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		calendarButton.setOnClickListener(this);
		settingImageButton.setOnClickListener(this);
		appButton.setOnClickListener(this);
		msgSizeView.setOnClickListener(this);
		messageCounttv.setOnClickListener(this);
		initMessageListView();
		// "startpushworkerror" restarts the push connection, and "messageupdatecomplate" reloads
		// the list.
		IntentFilter messageIntentFilter = new IntentFilter("messageupdatecomplate");
		messageIntentFilter.addAction("startpushworkerror");
		registerReceiver(mMessageUpdateReceiver, messageIntentFilter);
		startMessagePush();
		PushManage.initPushByPlatForm(this);
		showHelper();
		CheckNewVersion();
		startDataService();
		AppUpdate.updateSavedVersion();
		MessageDataUpdate.updateMsgUnRdCountToServer();
		BaiduStatServiceManager.start();
		addPackageInstallListener();
		refreshMsgData();
		startInitContacts();
		startServices();
		setStatusBarColor();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor() {
		// This only applies from API 23 (M), where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists. Themes
		// 0 and 1 get a light bar with dark icons, and all others a dark bar with light icons.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			Window window = getWindow();
			// Let the window draw an opaque, colored status bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			switch (ThemeSetting.getCurrTheme()) {
				case ThemeSetting.THEME_DEFAULT:
					window.setStatusBarColor(getResources().getColor(R.color.activity_backgroud_color));
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					break;
				case ThemeSetting.THEME_BLUE:
					window.setStatusBarColor(getResources().getColor(R.color.activity_backgroud_color));
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					break;
				default:
					window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg_color_black));
					window.getDecorView().setSystemUiVisibility(0);
			}
		}
	}

	private void startServices() {
		Intent serviceIntent = new Intent(this, SignNoticeService.class);
		startService(serviceIntent);
		// IBeaconService is only started from API 18, the first level with Bluetooth LE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent ibeaconIntent = new Intent(this, IBeaconService.class);
			startService(ibeaconIntent);
		}
	}

	private void startInitContacts() {
		ContactDataUpdate.getInstance().initContactsListCache();
	}

	private void addPackageInstallListener() {
		AppInstallReciever.addListener("appDetail", new AppInstallReciever.PackageInstallChange() {
			@Override
			public void uninstall(String packageName) {
				Util.print("\u5e94\u7528\u5b89\u88c5\u72b6\u6001\u53d1\u751f\u53d8\u5316,\u5237\u65b0\u9996\u9875apps\uff1a"+packageName);
				initSortApps();
			}

			@Override
			public void install(String packageName) {
				//do nothing
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Handles the exit and re-login actions this activity can be started with.
	 * @return true if an action was handled and the home screen must not be built
	 */
	private boolean swithAction() {
		if(ACTION_EXIT_APP.equals(getIntent().getAction())){
			// Posting makes the process kill run after onCreate returns, on the main looper.
			// Nothing after killProcess is expected to take effect.
			handler.post(new Runnable() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					finish();
					overridePendingTransition(0, 0);
				}
			});
			return true;

		}else if(ACTION_RELOGIN.equals(getIntent().getAction())){
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			return true;

		}else if(ACTION_RELOGIN_ALERT.equals(getIntent().getAction())){
			String msg = getIntent().getStringExtra("showAlertMsg");
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			intent.putExtra("showAlertMsg", msg);
			intent.putExtra("showAlert", true);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			return true;
		}
		return false;

	}

	/**
	 * Sets up the list of today's calendar entries.
	 */
	private void initCalendarList() {
		calListView = (ListView) findViewById(R.id.main_calendar_list);
		calListAdapter = new MainCalListAdapter(this, calenderDataUpdate.getTodayCalendars());
		calListView.setAdapter(calListAdapter);
		calListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();

				// With no calendars today, the schedule opens without a selected date.
				if (calenderDataUpdate.getTodayCalendars() != null
						&& calenderDataUpdate.getTodayCalendars().size() > 0) {
					bundle.putString("selDate", TimeUtil
							.getSimpleDateStr(calenderDataUpdate
									.getTodayCalendars().get(position)
									.getStartTime()));
				}
				JumpToActivity(ScheduleActivity.class, bundle);

			}
		});
		calenderDataUpdate.updateTodayCalendars(new CalenderDataUpdate.OnCalendarsUpdate() {

			@Override
			public void onUpdateSuccess(List<CalenderQuery> cals) {
				calListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdateFailed(String failed) {
			}
		});

		calenderDataUpdate.setOnUpdateCalLisener(new CalenderDataUpdate.OnCalUpdateLisener() {

			@Override
			public void onUpdateSuccess() {
				calListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdateFailed(CharSequence failed) {

			}
		});
	}

	/**
	 * Shows the help overlay once, on first start.
	 */
	private void showHelper() {
		// The help screen is shown only once. The flag is written synchronously right after it is
		// started.
		if (!msharedprPreferences.getBoolean("hasShowMainHelper", false)) {
			Intent intent = new Intent(MainActivity.this, SingleHelperActivity.class);
			intent.putExtra("helperImageId", R.drawable.main_helper);
			startActivity(intent);
			overridePendingTransition(0, 0);
			msharedprPreferences.edit().putBoolean("hasShowMainHelper", true).commit();
		}
	}

	/**
	 * Checks quietly whether a newer app version is available.
	 */
	private void CheckNewVersion() {
		AppUpdate appUpdate = new AppUpdate(this);
		appUpdate.setShowToast(false);
		appUpdate.checkNewVersion();
	}

	/**
	 * The query runs on the timer thread after 1000 ms, and the result is posted back to the main
	 * thread before the list is touched.
	 */
	private void updateClendar() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final List<CalendarRecord> nextRecords = CalendarQuery.getTodayNextEvents();
				handler.post(new Runnable() {
					@Override
					public void run() {
						calRecordList.clear();
						calRecordList.addAll(nextRecords);
						calListAdapter.notifyDataSetChanged();
					}
				});
			}
		}, 1000);
	}

	/**
	 * Shows or hides the buttons depending on whether the message list is enlarged.
	 */
	private void initButtonsSiz() {
		boolean isMsgMax = MyApplication.getPref().getBoolean("isMsgMax", false);
		if(isMsgMax){
			bottomLayout.setVisibility(View.GONE);
			appButton.setVisibility(View.GONE);
			msgSizeView.setImageDrawable(getResources().getDrawable(R.drawable.ico_lessen));
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			appButton.setVisibility(View.VISIBLE);
			msgSizeView.setImageDrawable(getResources().getDrawable(R.drawable.ico_enlarge));
		}
		showHiddenCustomViews();
	}

	/**
	 * Animates the message list and the buttons to the stored size state.
	 */
	private void buttonsAnim() {
		// The preference has already been toggled by onClick(), so this reads the new state.
		boolean isMsgMax = MyApplication.getPref().getBoolean("isMsgMax", false);
		if(isMsgMax){
			initButtonsSiz();
			mMsgSizeAnim.zoomInMsg(msgLayout, msgSizeMessageListener);
			mMsgSizeAnim.hideButtons(msgSizeMessageListener);
		} else {
			mMsgSizeAnim.zoomOutMsg(msgLayout, msgSizeMessageListener);
			mMsgSizeAnim.showButtons(msgSizeMessageListener);
		}
	}

	protected void setViewMatchParent(RelativeLayout layout) {
		Util.print(ZOOM_LOG_TAG, "set msg list match parent");
		layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.postInvalidate();
		layout.requestLayout();
	}


	/**
	 * Loads the apps shown on the home screen and sets up their grid.
	 */
	private void initSortApps(){
		// getAppsData() returns the current list now and may deliver it again through
		// onGotMainApps(). The callback refills the same list object so the adapter keeps showing
		// it.
		mainApps = AppManager.getAppsData(false, new AppManager.OnGotApps() {
			@Override
			public void onGotShowApps(List<App> appList) {}

			@Override
			public void onGotMainApps(List<App> appList) {
				if (mainApps == null) {
					mainApps = new ArrayList<App>();
				} else {
					mainApps.clear();
				}
				// showHiddenCustomViews() runs again because the grid is hidden while the sorted
				// app list is empty.
				mainApps.addAll(appList);
				showHiddenCustomViews();
				mainAppAdapter.notifyDataSetChanged();
			}
			@Override
			public void onGotIntegeratorApps(List<App> appList) {}
			@Override
			public void onGotFailed(String failMsg) {}
			@Override
			public void onGotBaseApps(List<App> baseApps) {}
		});
		customGridView = (GridView) findViewById(R.id.main_custom_moudle_gv);
		mainAppAdapter = new MainAppsAdapter(this, mainApps);
		showHiddenCustomViews();
		customGridView.setAdapter(mainAppAdapter);
		customGridView.setOnItemClickListener(listener);
	}

	/**
	 * Shows the app grid and calendar button unless they are empty or the message list is enlarged.
	 */
	private void showHiddenCustomViews() {

		boolean isMsgMax = MyApplication.getPref().getBoolean("isMsgMax", false);
		if(!isMsgMax){
			if (AppManager.isSortEmpty()) {
				customGridView.setVisibility(View.GONE);
			} else {
				customGridView.setVisibility(View.VISIBLE);
			}
			if (AppManager.showCalendar()) {
				calendarButton.setVisibility(View.VISIBLE);
			} else {
				calendarButton.setVisibility(View.GONE);
			}
		}else {
			customGridView.setVisibility(View.GONE);
			calendarButton.setVisibility(View.GONE);
		}
	};

	private void startAppStore() {
		startActivityForResult(new Intent(this, NewAppStoreActivity.class), START_APP_STORE_REQUEST_CODE);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; onResume() still reloads the message list afterwards.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_READ_MESSAGE:
				refreshMsgData();
				break;
			case START_APP_STORE_REQUEST_CODE:
				initSortApps();
				break;
			case START_SETTING_REQUEST_CODE:
				// Return to login after a logout in the settings, otherwise rebuild the screen
				if (data != null && data.hasExtra(EXT_IS_LOGOUT)) {
					boolean isLogout = data.getBooleanExtra(EXT_IS_LOGOUT, false);
					if (isLogout) {
						JumpToActivity(LoginActivity.class);
						finish();
					}
					break;
				}
				// Without a logout extra, the whole screen is rebuilt by calling onCreate again.
				changeBoolean = false;
				unregisterReceiver(mMessageUpdateReceiver);
				onCreate(null);
				break;
			case 1:
				Intent mIntent = new Intent();
				mIntent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(mIntent);
				MainActivity.this.finish();
				break;
			case 111:
				// The scan result must carry extras with "qrContent".
				Bundle bundle = data.getExtras();
				String result = bundle.getString("qrContent");
				// Scanned seat booking codes open the booking screen, other web links the web app
				if (isWorkspaceUrl(result)) {
					Intent intent = new Intent(MainActivity.this, WorkSpaceBookingActivity.class);
					intent.putExtra("workspaceUrl", result);
					startActivity(intent);
					finish();
				} else if (isHttpUrl(result)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("ext.web.app.url", result);
					intent.setClass(MainActivity.this, WebAppActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Whether the text contains an http:// or https:// link.
	 */
	private boolean isHttpUrl(String url) {
		// The check uses contains(), so any text that includes a link counts, not just text that
		// starts with one.
		if (url != null && (url.contains("http://") || url.contains("https://"))) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the link points to the seat booking page.
	 */
	private boolean isWorkspaceUrl(String url) {
		String resource = "helper/seat/order";
		// The caller must not pass null here.
		if (url.contains(resource)) {
			return true;
		}
		return false;
	}


	@Override
	protected void onDestroy() {
		// The receiver is null when swithAction() ended onCreate early, since it is only created
		// after that return, so unregistering is skipped for exit and re-login starts.
		if (mMessageUpdateReceiver != null) {
			unregisterReceiver(mMessageUpdateReceiver);
		}
		stopDataService();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sweep_imagebutton:
			QrCodeHelper.goToQrcodeScanActivity(this);
			break;
		case R.id.main_title_setting_imagebutton:
			intent.setClass(this, SettingActivity.class);
			startActivityForResult(intent, START_SETTING_REQUEST_CODE);
			break;
		case R.id.custom_app_layout:
			startAppStore();
			break;
		case R.id.main_calendar_layout:
			JumpToActivity(ScheduleActivity.class);
			break;
		case R.id.main_public_account_button:
			JumpToActivity(PublicAccountActivity.class);
			break;
		case R.id.main_contact_button:
			Intent it = new Intent(this, ContactSelectTabActivity.class);
			it.setAction("action.from.main");
			startActivity(it);
			break;
		case R.id.main_message_list_title:
			startActivityForResult(new Intent(this,
					MessageListActivity.class), REQUEST_CODE_READ_MESSAGE);
			break;
		case R.id.msg_size_iv:
			boolean isMsgMax = MyApplication.getPref().getBoolean("isMsgMax", false);
			// commit() writes synchronously, so buttonsAnim() and initButtonsSiz() read the new
			// value right away.
			MyApplication.getPref().edit().putBoolean("isMsgMax", !isMsgMax).commit();
			buttonsAnim();
			break;

		default:
			break;
		}
	}

	private void startDataService() {
		// The run status flag is reset before the service starts, so a value left from an earlier
		// run does not read as a task in progress.
		getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE).edit().putBoolean("getmessagetaskrunstatus", false).commit();
		Intent serviceIntent = new Intent(this, DataUpdateService.class);
		startService(serviceIntent);
	}

	private void stopDataService() {
		Intent serviceIntent = new Intent(this, DataUpdateService.class);
		stopService(serviceIntent);
	}


	private void startMessagePush() {
		ServiceManager manager = new ServiceManager(this);
		manager.startService();
	}


	/**
	 * Reads the group name from a message's ext JSON.
	 * @param ext ext JSON of a group message
	 * @return the group name, or "" if it cannot be read
	 */
	protected String getGroupNameByExt(String ext) {
		// Missing or invalid ext yields "", not null.
		String groupName = "";
		try {
			JSONObject extJson = new JSONObject(ext);
			groupName = extJson.getString("groupName");
		} catch (Exception e) {
			//do nothing
		}

		return groupName;
	}

	/**
	 * Whether the group message says the group was deleted or the user was removed from it.
	 * @param ext ext JSON of a group message
	 */
	protected boolean isGroupDeleteBy(String ext) {
		// Any other action, and ext that cannot be parsed, count as not deleted.
		boolean isDelete = false;
		try {
			JSONObject extJson = new JSONObject(ext);
			int action = extJson.getInt("action");
			switch (action) {
				case 6:
				case 8:
					isDelete = true;
					break;
				default:
					isDelete = false;
					break;
			}
		} catch (Exception e) {
			isDelete = false;
		}
		return isDelete;
	}

	/**
	 * Opens the chat screen.
	 * @param name chat title
	 * @param id user or group id
	 * @param isRoom whether it is a group chat
	 * @param isDelete whether the group no longer exists for the user
	 * @param notReadCount number of unread messages in the chat
	 */
	protected void startMessageActivity(String name, String id,
										boolean isRoom, boolean isDelete, int notReadCount) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRoom", isRoom);
		bundle.putString("name", name);
		bundle.putString("userId", id);
		bundle.putBoolean("isDelete", isDelete);
		bundle.putInt("ext.not.read.count", notReadCount);
		Intent it =new Intent(MainActivity.this, MessageActivity.class);
		it.putExtras(bundle);
		startActivityForResult(it, REQUEST_CODE_READ_MESSAGE);
	}

	/**
	 * Sets up the session list: pull down to refresh, pull up to load more sessions.
	 */
	private void initMessageListView() {
		messageListView = (PullToRefreshListView) findViewById(R.id.main_meesage_list);
		messageListView.setLayerType(View.LAYER_TYPE_NONE, null);
		messageListAdapter = new MessageListAdapter(this);
		messageListView.setAdapter(messageListAdapter);
		// BOTH enables pull down to refresh and pull up to load more. The labels below are set
		// only on the end (bottom) loading layout.
		messageListView.setMode(PullToRefreshBase.Mode.BOTH);
		messageListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.load_more_session));
		messageListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_start_load));
		messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListViewData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreSession();
			}
		});
		setAllMsgSize();
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// PullToRefreshListView adds header rows, so the click position is shifted by the
				// header count to index messageData.
				int i = position - messageListView.getRefreshableView().getHeaderViewsCount();
				int notReadCount = 0;
				try {
					notReadCount = Integer.parseInt(messageData.get(i).get("notreadcount"));
				} catch (Exception e) {
					//ignor
				}
				boolean isSystemsClick = false;
				String messageTypeString = messageData.get(i).get("type");
				String meesageId = messageData.get(i).get("id");
				// The session types handled here are 81 subscriptions, 82 public account message,
				// 10 person to person chat, 61 group chat and 2000 external app. Any other type
				// opens the system message list.
				if (messageTypeString.equals("81")) {
					mMessageDataUpdate.setMessageReadAccount();
					startActivityForResult(new Intent(MainActivity.this,
							PublicAccountListActivity.class), REQUEST_CODE_READ_MESSAGE);
				} else if (messageTypeString.equals("82")){
					mMessageDataUpdate.setMessageRead(meesageId);
					mMessageDataUpdate.setPubServiceMessage(messageData.get(i).get("groupId"));
					Bundle bundle = new Bundle();
					PublicAccount account = new PublicAccount();
					account.setAccount(messageData.get(i).get("senderId"));
					String ext = messageData.get(i).get("ext");
					if (StringUtil.isNotBlank(ext)) {
						try {
							JSONObject jsonObject = new JSONObject(ext);
							account.setName(messageData.get(i).get("senderName"));
							account.setIcon(jsonObject.getString("image"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					bundle.putSerializable("account", account);
					bundle.putInt("not.read.count", notReadCount);
					Intent it = new Intent(MainActivity.this, PublicAccountMessageActivity.class);
					it.putExtras(bundle);
					startActivityForResult(it, REQUEST_CODE_READ_MESSAGE);
				} else if (messageTypeString.equals("10")) {
					String sendIdString = messageData.get(i).get("senderId");
					String name = "";
					// When the current user sent the last message, the chat partner is in
					// "recipients". The name is then left empty for the chat screen to resolve.
					if (sendIdString.equals(PrefName.getCurrUserId())) {
						sendIdString = messageData.get(i).get("recipients");
					} else {
						name = messageData.get(i).get("senderName");
					}
					startMessageActivity(name, sendIdString, false, false, notReadCount);
				} else if (messageTypeString.equals("61")) {
					String groupIdString = messageData.get(i).get("groupId");
					String ext = messageData.get(i).get("ext");
					String groupName = getGroupNameByExt(ext);
					startMessageActivity(groupName, groupIdString, true, isGroupDeleteBy(ext), notReadCount);
				} else if (messageTypeString.equals("2000")) {
					isSystemsClick = true;
					try {
						String ext = messageData.get(i).get("ext");
						JSONObject extJson = new JSONObject(ext);
						OutAppMessageListActivity.start(MainActivity.this,
								extJson.getString("clientId"),
								messageData.get(i).get("senderName"),
								REQUEST_CODE_READ_MESSAGE);
					} catch (Exception e) {
						//ignore
					}
				} else  {
					isSystemsClick = true;
					startActivityForResult(new Intent(MainActivity.this,
							MessageSystemActivity.class), REQUEST_CODE_READ_MESSAGE);
				}
				// System and external app sessions are not cleared locally. Their unread state is
				// handled by the opened screen, and the total is reloaded in onResume().
				if (notReadCount > 0 && !isSystemsClick) {
					// The opened chat is read now, so clear its unread count right away
					messageData.get(i).put("notreadcount", "0");
					messageListAdapter.notifyDataSetChanged();
					// This lowers the title count by the chat's unread messages. For example, a
					// total of 5 with 3 in this chat shows 2 until the next full reload.
					updateMsgCount(0 - notReadCount);
				}
			}
		});

		messageTitleTextView = (TextView) findViewById(R.id.main_message_list_title);
		messageTitleTextView.setOnClickListener(this);
		// The first row is the enterprise notice and has no options
		messageListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				int i = position - messageListView.getRefreshableView().getHeaderViewsCount();
				// Index 0 is always the enterprise notice inserted by addEntNotice(), so a long
				// press there opens no options.
				if (i != 0) {
					popupMsgOption(messageData.get(i).get("id"), messageData.get(i).get("type"), messageData.get(i).get("groupId"), messageData.get(i).get("sort"));
				}
				return true;
			}
		});

	}

	/**
	 * Loads older sessions from the server.
	 */
	private void loadMoreSession() {
		MessageDataUpdate.getInstance().getMoreSessions(MessageListActivity.getSessionsCount(messageData),
				new MessageDataUpdate.LoadMoreMessage() {

			@Override
			public void noMoreMessage() {
				Util.sendToast(R.string.no_more_session);
				messageListView.onRefreshComplete();
			}

			@Override
			public void loadedMessages(List<com.zallevan.officehelper.model.Message> messages) {
				refreshMsgData();
				messageListView.onRefreshComplete();
			}

			@Override
			public void loadedError(String error) {
				Util.sendToast(error);
				messageListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Fetches new messages and refreshes the list.
	 */
	private void updateListViewData() {
		try {
			MessageDataUpdate messageDataUpdate = MessageDataUpdate.getInstance();
			messageDataUpdate.setOnUpdateComplete(new MessageDataUpdate.OnMsgUpdateComplete() {
				@Override
				public void onComplate(boolean result) {
					refreshMsgData();
					messageListView.onRefreshComplete();
				}

			});
			messageDataUpdate.updateMessageData(false);

		} catch (Exception e) {}
	}

	private class MessageUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("messageupdatecomplate".equals(intent.getAction())) {
				Util.print("messageDataUpdatesize:BroadcastReceiver");
				refreshMsgData();
			} else if ("startpushworkerror".equals(intent.getAction())) {
				startMessagePush();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMsgData();
	}

	/**
	 * Requests the group's details from the server.
	 */
	private void updateGroupInfo(String group) {
		RequestGroup requestGroup = new RequestGroup();
		requestGroup.setToken(token);
		requestGroup.setLang(langString);
		requestGroup.setGroupId(group);
		// Without a stored serverURL, the request goes to the default host.
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://server.example") + AppSession.USER_ROOM_GET_GROUPID, requestGroup,
				"POST", ProtocolType.GROUPUPDATE,
				result);
	}


	/**
	 * The back key sends the app to the home screen instead of closing it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back sends the launcher to the front, so this activity and its services keep running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			result = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return result;
	}



	/**
	 * Reloads the total unread count and shows it.
	 */
	private void setAllMsgSize() {
		// This reloads the total from the store and replaces any local adjustment made by
		// updateMsgCount().
		countTv = new MessageDataUpdate(MainActivity.this).getMsgAllSize();
		messageCounttv = (TextView) findViewById(R.id.main_message_count);
		showNotReadCountTv();
	}

	private void showNotReadCountTv() {
		if (countTv > 0) {
			messageCounttv.setVisibility(View.VISIBLE);
			if (countTv > 99) {
				messageCounttv.setText("...");
			} else {
				messageCounttv.setText(String.valueOf(countTv));
			}
		} else {
			messageCounttv.setVisibility(View.GONE);
		}
	}

	private void updateMsgCount(int i) {
		countTv += i;
		showNotReadCountTv();
	}

	/**
	 * Shows the options of a session: pin/unpin, delete and, for system sessions, mark all read.
	 * @param sort "0" if the session is not pinned
	 */
	private void popupMsgOption(final String msgId, final String type, final String groupId, final String sort) {
		String[] itemStr;
		// Only system sessions and type 2000 get the third item. Index 2 in the click handler is
		// therefore reachable only for them.
		if ("System".equals(groupId) || "2000".equals(type)) {
			if (sort.equals("0")) {
				itemStr = new String[] {
						getString(R.string.message_top), getString(R.string.message_session_del_text), getString(R.string.meesgae_system_read)};
			} else {
				itemStr = new String[] {
						getString(R.string.message_top_cancel), getString(R.string.message_session_del_text), getString(R.string.meesgae_system_read)};
			}
		} else {
			if ("0".equals(sort)) {
				itemStr = new String[] {
						getString(R.string.message_top), getString(R.string.message_session_del_text) };
			}else {
				itemStr = new String[] {
						getString(R.string.message_top_cancel), getString(R.string.message_session_del_text)};
			}
		}

		new AlertDialog.Builder(MainActivity.this).setItems(
				itemStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								// "0" means not pinned, so item 0 pins the session; any other
								// value unpins it.
								if ("0".equals(sort)) {
									mMessageDataUpdate.saveSort(type, groupId);
								} else {
									mMessageDataUpdate.deleteSort(type, groupId);
								}
								refreshMsgData();
								break;
							case 1:
								deleteMsg(type, groupId);
								break;
							case 2:
								sendBetchRead(type, groupId);
								break;
						}
					}
				}).show();
	}


	private void deleteMsg(final String type, final String groupId) {
		DeleteMsg groupBase = new DeleteMsg();
		groupBase.setToken(token);
		groupBase.setLang(langString);
		// isGroup records whether the last deleted session was a group chat.
		if (type.equals("61")) {
			isGroup = true;
		} else {
			isGroup = false;
		}
		groupBase.setMsgType(type);
		groupBase.setTarget(groupId);
		groupBase.setUnReadSize("0");
		String pro = null;
		// Deleting the "System" session calls the endpoint that deletes all system messages. Other
		// sessions are deleted by type and target.
		if (groupId.equals("System")) {
			pro = "/helper/msg/delAllSysMsg";
		} else {
			pro = AppSession.USER_ROOM_DEL_MSG;
		}
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://server.example") + pro, groupBase,
				"POST", ProtocolType.MSGBASE, new RequestResult() {

					public ProtocolType getType() {
						return ProtocolType.MSGBASE;
					}

					public void onSuccess(Object o) {
						super.onSuccess(o);
						mMessageDataUpdate.deleteMsgTarget(groupId);
						refreshMsgData();
					};

					public void onFailure(CharSequence failure) {
						super.onFailure(failure);
					};

					public void OnErrorResult(CharSequence error) {
						super.OnErrorResult(error);
					};
				});
	}

	private void sendBetchRead(final String type, final String groupId) {
		UpdateMessage updateMessage = new UpdateMessage();
		String pro = null;
		if (groupId.equals("System")) {
			pro = "/helper/msg/readAllSysMsg";
			updateMessage.setMsgType("");
			updateMessage.setTarget("");
			// The local store is marked read first. This way the unread count sent below, read
			// from the store afterwards, already excludes these messages.
			mMessageDataUpdate.setMessageReadBySystem();
		} else {
			pro = AppSession.BATCH_READ_MSG;
			updateMessage.setMsgType(type);
			updateMessage.setTarget(groupId);
			mMessageDataUpdate.setMsgReadByGroup(groupId);
		}
		// The reload is posted to the handler, so it runs after this method has sent the request.
		refreshMsgData();
		updateMessage.setUnReadSize(mMessageDataUpdate.getUnreadMsgCount() + "");
		String url = MyApplication.getPref().getString("serverURL", "https://server.example") + pro;
		sendRequest(url, updateMessage, "GET", ProtocolType.MSGBASE, new RequestResult() {
			@Override
			public ProtocolType getType() {
				return ProtocolType.MSGBASE;
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
			}

			@Override
			public void onFailure(CharSequence failure) {
				super.onFailure(failure);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
			}
		});
	}


	/**
	 * Reloads the sessions and the unread count on the UI thread.
	 */
	private void refreshMsgData() {
		// Posting keeps every reload on the main thread, because callers include the broadcast
		// receiver and network callbacks. It also keeps the messageData replacement from racing
		// with getView().
		handler.post(new Runnable() {
			@Override
			public void run() {
				getData();
				messageListAdapter.notifyDataSetChanged();
				setAllMsgSize();
				// The badge gets the same total as the title count, read through the shared
				// instance.
				int count = MessageDataUpdate.getInstance().getMsgAllSize();
				BadgenumberUpdater.updateHuawei(count);
				Util.print("refreshMsgData:" + count);
			}
		});
	}

	/**
	 * Loads the sessions, marks pinned ones and unsent drafts, and sorts them pinned first, newest first.
	 */
	private void getData() {
		// This replaces the list object rather than filling it. The adapter reads the messageData
		// field on every call, so it sees the new rows after notifyDataSetChanged().
		messageData = mMessageDataUpdate.loadMessage("0", 0);
		List<Map<String, String>> mapSort = mMessageDataUpdate.getSort();
		// A session is marked pinned ("sort" = "1") when its groupId appears in the stored pin
		// list. Rows that are not pinned keep the "sort" value loaded with them.
		for (int i = 0; i < messageData.size(); i++) {
			for (Map<String, String> map2 : mapSort) {
				if (map2.get("groupId").equals(
						messageData.get(i).get("groupId"))) {
					messageData.get(i).put("sort", "1");
				}
			}
			// Unsent drafts override the preview text and the timestamp. The session therefore
			// sorts by draft time and is rendered with the "not sent" prefix.
			if (MessageActivity.notSendMsg != null) {
				for (com.zallevan.officehelper.model.Message msg : MessageActivity.notSendMsg) {
					if (StringUtil.null2blank(msg.getId()).equals(
							messageData.get(i).get("groupId"))
							&& StringUtil.isNotBlank(msg.getContent())) {
						messageData.get(i).put("content", msg.getContent());
						messageData.get(i).put("timeStamp",
								msg.getTimeStamp() + "");
						messageData.get(i).put("isNotSend", "true");
					}
				}
			}
		}
		// The sort is ascending on "sort" ("0" before "1"), then on "timeStamp". The reverse below
		// turns this into pinned first, newest first. For example, rows (0,"200"), (1,"100"),
		// (0,"300") end up as (1,"100"), (0,"300"), (0,"200"). Both keys are compared as text, so
		// every row needs them non-null. Text order matches numeric order only while the
		// timestamps have the same number of digits.
		Collections.sort(messageData, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				int flag = o1.get("sort").compareTo(o2.get("sort"));
				if (flag == 0) {
					flag = o1.get("timeStamp").compareTo(o2.get("timeStamp"));
				}
				return flag;
			}
		});
		Collections.reverse(messageData);
		// The notice row is added after sorting. Its placeholder may carry a null timeStamp, which
		// never reaches the comparator, and it always ends up at index 0.
		addEntNotice(messageData);
	}

	/**
	 * Puts the enterprise notice session at the top, adding a placeholder if there is none.
	 */
	public void addEntNotice(
			List<Map<String, String>> messageData){
		List<Map<String, String>> maps = new ArrayList<Map<String,String>>();
		Map<String, String> noticeMap = null;
		String messageTypeString;
		// The loop does not stop at the first match, so if several notice rows exist, the last one
		// is moved to the top. The others stay in place.
		for (Map<String, String> map : messageData) {
			messageTypeString = map.get("type");
			// The notice session is identified by type 82 together with the sender "EntNotice".
			if ("82".equals(messageTypeString) && "EntNotice".equals(map.get("senderId"))) {
				noticeMap = map;
			}
		}

		if (noticeMap != null) {

			messageData.remove(noticeMap);

		} else {

			noticeMap = new HashMap<>();
			noticeMap.put("senderId", "EntNotice");
			noticeMap.put("notreadcount", "0");
			noticeMap.put("type", "82");
			noticeMap.put("content", lastNoticeMsgContent);
			noticeMap.put("timeStamp", lastNoticeMsgSendTime);
			noticeMap.put("imageType", "EntNotice");
			noticeMap.put("add.null.msg.flag", "true");
			// Fetch the latest notice only once
			if (needCheckNoticeLastMsg) {
				checkNewEntNotice(noticeMap);
				needCheckNoticeLastMsg = false;
			}

		}
		noticeMap.put("senderName",MyApplication.getContext().getString(R.string.ent_notice_title));
		noticeMap.put("sort", "1");
		messageData.add(0, noticeMap);
	}

	/**
	 * Fetches the latest enterprise notice and shows its title and time in the placeholder row.
	 */
	private void checkNewEntNotice(final Map<String, String> noticeMap) {
		String account = noticeMap.get("senderId");
		PubAccountDataService.getInstance().getAccountDetail(account,
				new PubAccountDataService.OnGetAccountDetailCallBack() {

					@Override
					public void onGetDetail(PublicAccount data) {
						// The callback writes into the map it was given and also into the fields.
						// The fields matter because getData() builds a new placeholder map on
						// every reload.
						if (StringUtil.isNotBlank(data.getLatestMsgTitle())) {
							lastNoticeMsgContent = data.getLatestMsgTitle();
							noticeMap.put("content", lastNoticeMsgContent);
						}
						// A latest message time of 0 counts as "no time" and leaves the previous
						// value.
						if (data.getLatestMsgTime() != 0) {
							lastNoticeMsgSendTime = data.getLatestMsgTime() + "";
							noticeMap.put("timeStamp", lastNoticeMsgSendTime);
						}
						refreshMsgData();
					}

					@Override
					public void onFailed(String failMsg) {
						// do nothing
					}
				});
	}

	private void refreshCalListView() {
		if (calListAdapter != null) {
			calListAdapter.notifyDataSetChanged();
		}
	}

	public static void exitApp(Context context) {
		try {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(ACTION_EXIT_APP);
			// The caller must be an Activity. Otherwise the cast throws, which is caught and
			// printed after the exit intent was already started.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(0, 0);
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reloginAndAlert(Context context, String msg) {
		try {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setAction(ACTION_RELOGIN_ALERT);
			intent.putExtra("showAlertMsg", msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(0, 0);
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void relogin(final Context context) {
		try {
			// The re-login intent is sent only after the logoff has finished.
			LogOff.startLogoff(new LogOff.OnLogoffFinish() {
				@Override
				public void logoffFinish() {
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(ACTION_RELOGIN);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MessageListAdapter extends BaseAdapter {

		private SmileyParser parser;

		/**
		 * The constructor also creates the activity-wide image loader used by getView().
		 */
		public MessageListAdapter(Context context) {
			parser = new SmileyParser(context);
			imageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return messageData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.main_message_listview_row, null);
				viewHolder.typeImageView = (ImageView) convertView
						.findViewById(R.id.main_messgeList_type_imageview);
				viewHolder.readStatusImageView = (ImageView) convertView
						.findViewById(R.id.main_messgeList_readtype_imageview);
				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.main_messgeList_content_textview);
				viewHolder.infoTextView = (TextView) convertView
						.findViewById(R.id.main_messgeList_info_textview);
				viewHolder.notReadCountTextView = (TextView) convertView
						.findViewById(R.id.main_messagelist_not_read_count);
				viewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.main_messgeList_content_time);
				viewHolder.readImageView = (ImageView) convertView
						.findViewById(R.id.main_messagelist_not_read_iamge);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final View convertViewT = convertView;

			int messageTyp = 0;
			Group group = null;
			// A blank type leaves messageTyp at 0, which falls through to the system icon.
			if (StringUtil.isNotBlank(messageData.get(position).get("type"))) {
				messageTyp = Integer
						.parseInt(messageData.get(position).get(
								"type"));
			}
			String sendIdString = messageData.get(position)
					.get("senderId");
			// For a person to person chat the current user sent, the icon and preview use the
			// recipient instead.
			if (PrefName.getCurrUserId().equals(sendIdString) && "10".equals(messageData.get(position).get("type"))) {
				sendIdString = messageData.get(position).get(
						"recipients");
			}
			// Icon paths are relative to the server URL, or "" when none is stored.
			String url = msharedprPreferences.getString("serverURL", "");
			// Session icon
			Bitmap d = null;
			ImageView typeImage = viewHolder.typeImageView;
			Bitmap b = ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.nophoto));
			// A recycled row keeps the tag of a pending image load; rows that load none clear it.
			typeImage.setTag("");
			switch (messageTyp) {
				// Person to person chat
				case 10:
					String photurl = ContactDataUpdate.getInstance().getUserImageUrl(sendIdString);
					String recipientsId = messageData.get(position)
							.get("recipients");
					// A comma in "recipients" means several recipients, which get the shared
					// internal icon instead of a photo.
					if (recipientsId != null && recipientsId.contains(",")) {
						typeImage.setImageDrawable(getResources().getDrawable(
								R.drawable.home_message_internal));
					} else {
						typeImage.setImageBitmap(b);
						if (StringUtil.isNotBlank(photurl)) {
							// The view is tagged with the image URL so that the async callback
							// only draws into a row that still shows this session. A recycled row
							// carries another tag and is not found.
							typeImage.setTag(url + photurl);
							d = imageLoader.loadDrawable(url + photurl,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											View view = convertViewT.findViewWithTag(imageUrl);
											if (view != null) {
												ImageView image = (ImageView) view;
												image.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
											}
										}
									});
						}
						// A non-null result from loadDrawable() is shown at once. Otherwise the
						// rounded placeholder stays until the callback replaces it.
						if (d == null) {
							typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
						} else {
							typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
						}
					}
					break;
					// Group chat
				case 61:
					groupId = "";
					if (StringUtil.isNotBlank(messageData.get(position).get("ext"))) {
						try {
							groupId = new JSONObject(messageData
									.get(position).get("ext"))
									.getString("groupId");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						group = groupDataUpdate.getGroupById(groupId);
					}

					typeImage.setImageBitmap(b);
					if (group != null) {
						typeImage.setTag(url + group.getIcon());
						d = imageLoader.loadDrawable(url + group.getIcon(),
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										View view = convertViewT.findViewWithTag(imageUrl);
										if (view != null) {
											ImageView image = (ImageView) view;
											image.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
										}
									}
								});
					}

					if (d == null) {
						typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
					} else {
						typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
					}
					break;
					// Public account subscriptions
				case 81:
					typeImage.setImageResource(R.drawable.home_subscription_ico);
					break;
					// Public account message
				case 82:
					if ("EntNotice".equals(messageData.get(position).get("imageType"))) {
						typeImage.setImageBitmap(ImageTool
								.getRoundedBitmap(ImageTool
										.drawableToBitmapByBD(getResources()
										.getDrawable(R.drawable.ico_ent_notice))));
						break;
					}
					String ext = messageData.get(position).get("ext");
					String icon = null;
					typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
					if (StringUtil.isNotBlank(ext)) {
						try {
							JSONObject jsonObject = new JSONObject(ext);
							icon = jsonObject.getString("image");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						typeImage.setImageBitmap(b);
						if (StringUtil.isNotBlank(icon)) {
							typeImage.setTag(url + icon);
							d = imageLoader.loadDrawable(url + icon, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(
										Bitmap imageDrawable,
										String imageUrl) {
									View view = convertViewT
											.findViewWithTag(imageUrl);
									if (view != null) {
										ImageView image = (ImageView) view;
										image.setImageBitmap(ImageTool
												.getRoundedBitmap(imageDrawable));
									}
								}
							});
						}
						if (d == null) {
							typeImage
									.setImageBitmap(ImageTool
											.getRoundedBitmap(b));
						} else {
							typeImage.setImageBitmap(ImageTool
									.getRoundedBitmap(d));
						}
					}
					break;

					// Message from an external app
				case 2000:
					typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
					if (StringUtil.isNotBlank(messageData.get(position).get("ext"))) {
						try {
							JSONObject jsonObject = new JSONObject(messageData
									.get(position).get("ext"));
							String iconUrl = jsonObject.getString("icon");
							typeImage.setImageBitmap(b);
							typeImage.setTag(url + iconUrl);
							d = imageLoader.loadDrawable(url + iconUrl,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											View view = convertViewT
													.findViewWithTag(imageUrl);
											if (view != null) {
												ImageView image = (ImageView) view;
												image.setImageBitmap(ImageTool
														.getRoundedBitmap(imageDrawable));
											}
										}
									});
							if (d == null) {
								typeImage.setImageBitmap(ImageTool
										.getRoundedBitmap(b));
							} else {
								typeImage.setImageBitmap(ImageTool
										.getRoundedBitmap(d));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				default:
					// Clearing the tag stops pending image callbacks from earlier URLs from
					// matching this recycled row.
					typeImage.setTag("");
					typeImage.setImageDrawable(getResources().getDrawable(R.drawable.home_system_ico));
					break;
			}
			// Unread indicator
			String countString = messageData.get(position).get("notreadcount");
			// Only the exact text "0" hides the badge. Any other value, including a missing one,
			// shows it.
			if ("0".equals(countString)) {
				viewHolder.readImageView.setVisibility(View.GONE);
				viewHolder.notReadCountTextView.setVisibility(View.GONE);

			} else {
				// Subscriptions show a dot instead of a count
				if (messageTyp != 81) {
					viewHolder.readImageView.setVisibility(View.GONE);
					viewHolder.notReadCountTextView.setVisibility(View.VISIBLE);
					viewHolder.notReadCountTextView.setBackgroundResource(R.drawable.message_unread_count_background);
					int count = 1;
					try {
						count = Integer.parseInt(countString);
					} catch (Exception e) {
						//ignore
					}
					// Counts above 99 are shown as "...", the same as the total in the title.
					if (count > 99) {
						viewHolder.notReadCountTextView.setText("...");
					} else {
						viewHolder.notReadCountTextView.setText(countString);
					}
				} else {
					viewHolder.notReadCountTextView.setVisibility(View.GONE);
					viewHolder.readImageView.setVisibility(View.VISIBLE);
				}
			}
			// Content preview
			try {
				JSONObject extJsonObject = new JSONObject();
				String extString = messageData.get(position).get("ext");
				if (extString != null
						&& !"null".equals(extString)
						&& !"".equals(extString)) {
					extJsonObject = new JSONObject(extString);
				}
				// extJsonObject is never null here. When ext is missing, "null" or empty, it is an
				// empty object, and the row takes the text branch.
				if (extJsonObject != null) {
					// Picture message
					if (extJsonObject.has("picUrl")
							&& !"".equals(extJsonObject.get("picUrl"))) {
						String imgContent = getString(R.string.pic_message_display_string);
						if (messageTyp == 61 && !PrefName.getCurrUserId().equals(sendIdString)) {
							String sendName = ContactDataUpdate.getInstance().getNameById(sendIdString);
							if (StringUtil.isNotBlank(sendName)) {
								imgContent = sendName + ": " + imgContent;
							}
						}
						viewHolder.contentTextView.setText(imgContent);
						// Voice message
					} else if (extJsonObject.has("wavUrl")
							&& !"".equals(extJsonObject.get("wavUrl"))) {
						String wavContent = getString(R.string.wav_message_display_string);
						if (messageTyp == 61 && !PrefName.getCurrUserId().equals(sendIdString)) {
							String sendName = ContactDataUpdate.getInstance().getNameById(sendIdString);
							if (StringUtil.isNotBlank(sendName)) {
								wavContent = sendName + ": " + wavContent;
							}
						}
						viewHolder.contentTextView.setText(wavContent);
						// Text message
					} else {
						String result = StringUtil.null2blank(messageData.get(position).get("content"));
						// Location messages are recognised by their content prefix and shown only
						// as that prefix.
						if (result.startsWith(getString(R.string.message_map_msg))) {
							viewHolder.contentTextView.setText(getString(R.string.message_map_msg));
						} else if ("true".equals(messageData.get(position).get("isNotSend"))) {
							String notSendPifex = getString(R.string.not_send_pifex);
							SpannableStringBuilder builder = new SpannableStringBuilder(
									notSendPifex + result);
							// Highlight the "not sent" prefix
							ForegroundColorSpan redSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.not_read_color));
							builder.setSpan(redSpan, 0, notSendPifex.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.contentTextView.setText(builder);
						} else if (messageTyp == 61 && !PrefName.getCurrUserId().equals(sendIdString)) {
							String sendName = ContactsCache.getInstance().getNameById(sendIdString);
							if (StringUtil.isNotBlank(sendName)) {
								result = sendName + ": " + result;
							}
							String msgContent = StringUtil.null2blank(messageData.get(position).get("content"));
							if (msgContent.contains("@" + ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()))) {
								// The current user was mentioned
								String atStr = getString(R.string.some_body_at_me);
								result = atStr + result;
								// Highlight the mention only while the message is unread
								if ("0".equals(messageData.get(position).get("state"))) {
									SpannableStringBuilder builder = new SpannableStringBuilder(
											result);
									ForegroundColorSpan redSpan = new ForegroundColorSpan(
											getResources().getColor(R.color.not_read_color));
									builder.setSpan(redSpan, 0, atStr.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									viewHolder.contentTextView.setText(builder);
								} else {
									viewHolder.contentTextView.setText(result);
								}
							} else {
								viewHolder.contentTextView.setText(result);
							}
						} else {
							viewHolder.contentTextView.setText(result);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				viewHolder.contentTextView.setText((CharSequence) messageData
						.get(position).get("content"));
			}

			// Session title
			String senderName = "";
			if ("61".equals(messageData.get(position).get("type"))) {
				try {
					String groupName = "";
					if (group != null) {
						groupName = group.getName();
					}
					if (StringUtil.isNotBlank(groupName)) {
						senderName = group.getName();
					} else {
						senderName = getString(R.string.mina_group_msg_title);
					}
				} catch (Exception e) {
					senderName = getString(R.string.mina_group_msg_title);
					e.printStackTrace();
				}
			} else if ("system".equals(sendIdString)) {
				senderName = getString(R.string.messgae_home_title);
			} else {
				String sendId = messageData
						.get(position).get("senderId");
				// For the user's own messages, the title is the recipient's name taken from ext.
				if (PrefName.getCurrUserId().equals(sendId)) {
					try {
						JSONObject jsonObject = new JSONObject(StringUtil.null2blank(messageData
								.get(position).get("ext")));
						senderName = ContactDataUpdate.getInstance().getNameById(
								jsonObject.getString("recipients"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					senderName = messageData
							.get(position).get("senderName");
				}
			}
			// Types 81 and 82 override whatever title was worked out above.
			if (messageTyp == 81) {
				senderName = getString(R.string.public_acount_subscription_title);
			}
			if (messageTyp == 82) {
				senderName = messageData
						.get(position).get("senderName");
			}
			viewHolder.infoTextView.setText(senderName);

			String sendTime = null;
			try {
				// A missing or non-numeric timeStamp leaves the time text empty.
				sendTime = TimeUtil.getDisplayDate(Long
						.parseLong(messageData.get(position).get(
								"timeStamp"))).toString();
			} catch (Exception e) {
			}
			viewHolder.timeTextView.setText(sendTime);
			return convertView;
		}
	}

	@SuppressLint("NewApi")
	public class MsgSizeAnimation {

		private Context mContext;
		private static final int ANIM_DURATION = 500;
		private int buttonSize;
		private int marginSize;


		public MsgSizeAnimation(Context context) {
			mContext = context;
			buttonSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.button_size);
			marginSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.activity_vertical_margin);
		}

		/**
		 * Grows the message list into the space of the hidden buttons.
		 */
		public void zoomInMsg(RelativeLayout view, Animation.AnimationListener animListener) {
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();
			Util.print(ZOOM_LOG_TAG, "view size is: " + viewWidth + "," + viewHeight);
			MsgListWrapper msgListWrapper = new MsgListWrapper(view, getZoomInWidth(viewWidth), getZoomInHeight(viewHeight));
			// ObjectAnimator drives MsgListWrapper.setProgress() through the property name
			// "progress", so renaming that method breaks the animation silently. The end of the
			// zoom is handled by the button animations' listener.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(msgListWrapper, "progress", 0, 1);
			objectAnimator.setDuration(ANIM_DURATION);
			objectAnimator.start();
		}

		/**
		 * Shrinks the message list back to make room for the buttons.
		 */
		public void zoomOutMsg(RelativeLayout view, Animation.AnimationListener animListener) {
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();
			MsgListWrapper msgListWrapper = new MsgListWrapper(view, getZoomOutWidth(viewWidth), getZoomOutHeight(viewHeight));
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(msgListWrapper, "progress", 0, 1);
			objectAnimator.setDuration(ANIM_DURATION);
			objectAnimator.start();
		}

		/**
		 * Slides the buttons out of the screen.
		 * @param animListener called when the animation ends
		 */
		public void hideButtons(Animation.AnimationListener animListener) {
			// The grid slides right by two button sizes, and the other views slide down by three.
			// One vertical animation is shared by several views, so it is started once after all
			// are attached.
			TranslateAnimation hideHAnim = new TranslateAnimation(0, buttonSize * 2, 0, 0);
			TranslateAnimation hideVAnim = new TranslateAnimation(0, 0, 0, buttonSize * 3);
			hideHAnim.setDuration(ANIM_DURATION);
			// Both hide animations report their end. The listener's steps only reapply the stored
			// state, so running them twice has no further effect.
			hideHAnim.setAnimationListener(animListener);
			hideVAnim.setDuration(ANIM_DURATION);
			hideVAnim.setAnimationListener(animListener);
			if (!AppManager.isSortEmpty()) {
				customGridView.clearAnimation();
				customGridView.setAnimation(hideHAnim);
				hideHAnim.startNow();
			}
			if (AppManager.showCalendar()) {
				calendarButton.clearAnimation();
				calendarButton.setAnimation(hideVAnim);
			}
			appButton.clearAnimation();
			appButton.setAnimation(hideVAnim);
			bottomLayout.clearAnimation();
			bottomLayout.setAnimation(hideVAnim);
			hideVAnim.startNow();
		}

		/**
		 * Slides the buttons back into the screen.
		 * @param animListener called when the animation ends
		 */
		public void showButtons(Animation.AnimationListener animListener) {
			TranslateAnimation showHAnim = new TranslateAnimation(buttonSize * 2, 0, 0, 0);
			TranslateAnimation showVAnim = new TranslateAnimation(0, 0, buttonSize * 3, 0);
			showHAnim.setDuration(ANIM_DURATION);
			showVAnim.setDuration(ANIM_DURATION);
			// Only the vertical show animation has the listener, so the layout is reset once when
			// the buttons are back.
			showVAnim.setAnimationListener(animListener);
			if (!AppManager.isSortEmpty()) {
				customGridView.clearAnimation();
				customGridView.setAnimation(showHAnim);
				showHAnim.startNow();
			}
			if (AppManager.showCalendar()) {
				calendarButton.clearAnimation();
				calendarButton.setAnimation(showVAnim);
			}
			appButton.clearAnimation();
			appButton.setAnimation(showVAnim);
			bottomLayout.clearAnimation();
			bottomLayout.setAnimation(showVAnim);
			showVAnim.startNow();
		}

		/**
		 * Width of the enlarged message list.
		 * @param viewWidth current width
		 */
		private int getZoomInWidth(int viewWidth) {
			// Width grows only when the app grid is shown, because the grid is the only element
			// beside the list.
			if (!AppManager.isSortEmpty()) {
				viewWidth += buttonSize;
				viewWidth += marginSize;
			}
			Util.print(ZOOM_LOG_TAG, "zoom in width is: " + viewWidth);
			return viewWidth;
		}

		/**
		 * Height of the enlarged message list.
		 * @param viewHeight current height
		 */
		public int getZoomInHeight(int viewHeight) {
			// The list gains one button plus a margin in height for the bottom buttons, and
			// another one when the calendar button is shown. For example, with buttonSize 100,
			// margin 16 and the calendar shown, 800 becomes 1032.
			if (AppManager.showCalendar()) {
				viewHeight += buttonSize;
				viewHeight += marginSize;
			}
			viewHeight += buttonSize;
			viewHeight += marginSize;
			Util.print(ZOOM_LOG_TAG, "zoom in height is: " + viewHeight);
			return viewHeight;
		}

		/**
		 * Width of the message list at normal size.
		 * @param viewWidth current width
		 */
		private int getZoomOutWidth(int viewWidth) {
			if (!AppManager.isSortEmpty()) {
				viewWidth -= buttonSize;
				viewWidth -= marginSize;
			}
			Util.print(ZOOM_LOG_TAG, "zoom out width is: " + viewWidth);
			return viewWidth;
		}

		/**
		 * Height of the message list at normal size.
		 * @param viewHeight current height
		 */
		public int getZoomOutHeight(int viewHeight) {
			// This mirrors getZoomInHeight(), so zooming in and then out returns to the same
			// height for the same visibility settings.
			if (AppManager.showCalendar()) {
				viewHeight -= buttonSize;
				viewHeight -= marginSize;
			}
			viewHeight -= buttonSize;
			viewHeight -= marginSize;
			Util.print(ZOOM_LOG_TAG, "zoom out height is: " + viewHeight);
			return viewHeight;
		}
	}

	public class MsgListWrapper {
		private RelativeLayout view;
		private int initWidth, initHeight;
		private int targWidth, targHeigth;
		public MsgListWrapper(RelativeLayout view, int targWidth, int targHeight) {
			this.view = view;
			this.initWidth = view.getWidth();
			this.initHeight = view.getHeight();
			this.targWidth = targWidth;
			this.targHeigth = targHeight;
		}

		public float getProgress() {
			return (view.getWidth() - initWidth) / (targWidth - initWidth);
		}

		/**
		 * At progress 1 the size goes back to MATCH_PARENT, so the final layout follows the parent
		 * instead of the computed pixel size. For example, with an initial width of 600, a target
		 * of 716 and progress 0.5, the width is 600 + 58 = 658.
		 */
		public void setProgress(float progress) {
			Util.print(ZOOM_LOG_TAG, "zooming progress is: " + progress);
			if (progress == 1) {
				view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				int setWidth = initWidth + (int) ((targWidth - initWidth) * progress);
				int setheight = initHeight + (int) ((targHeigth - initHeight)  * progress);
				view.getLayoutParams().width = setWidth;
				view.getLayoutParams().height = setheight;
			}
			view.requestLayout();
		}
	}
}
