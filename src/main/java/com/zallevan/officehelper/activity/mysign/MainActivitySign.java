/*
 * Shows the current user's attendance records for recent days and lets them sign with one of three
 * button types once the device location is known. Creation builds the toolbar and views, sends the
 * role query, loads the last eleven days and asks for a location fix; from onResume to onPause the
 * role query repeats every 10 seconds. Role replies set the team button, a count badge and flag,
 * and list replies fill list; both then call initButton, which picks the visible action layout
 * from today's entry and flag. Pulling up pages through older records using dayOffset. Returning
 * from the sign screen reloads the list, and returning from the place picker changes the place
 * shown.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.SignAdapterKaoUser;
import com.zallevan.officehelper.activity.mysign.mode.ByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.IsManagerResult;
import com.zallevan.officehelper.activity.mysign.mode.IsManagerResultNew;
import com.zallevan.officehelper.activity.mysign.mode.RequestByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.ResultByUserAppKao;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as click listener for the toolbar icons, the three sign buttons and the three location
 * views, dispatching by view id in onClick.
 */
public class MainActivitySign extends BaseActivityWithPattern implements
		View.OnClickListener {
	/**
	 * The adapter is built with this instance in initViews, so replies change it in place with
	 * clear and addAll instead of assigning a new list.
	 */
	private List<ByUserAppKao> list = new ArrayList<ByUserAppKao>();
	private SignAdapterKaoUser adapter;
	private LinearLayout mysign_location_layout, on_duty_layout,
			bribe_send_layout;
	private PullToRefreshListView message_all_sign_listview;
	private Button button_on_duty, button_get_ready, button_off_duty;
	private TextView location_tv, referh_tv;
	private ImageView gps_image;
	/**
	 * lat and lng hold the raw accepted fix and go to the sign screen; lat_1 and lng_1 hold the
	 * CrodinateConvert result and go to the place picker. All start at 0.
	 */
	private double lat, lng, lat_1, lng_1;
	private String addr, name;
	/**
	 * Offset from today of the newest day the next pull-up page ends on. -11 follows the first
	 * load, which covers today and the ten days before it; initData moves it back ten days per
	 * request.
	 */
	private int dayOffset = -11;
	/**
	 * Movement thresholds in degrees for isLocationChange. For example, a new fix 0.00005 north
	 * and 0.00005 east of the last accepted one changes nothing, while a fix 0.0001 north is
	 * taken.
	 */
	private static final double LOCATION_CHANGE_DISTINCTION_LAT = 0.00009797;
	private static final double LOCATION_CHANGE_DISTINCTION_LNG = 0.000090000;
	private LocManage mLocManage;
	private ToolsBar toolsBar;
	/**
	 * wtFlag from the latest role reply; initButton allows the on-duty layout only for 0 or 1 and
	 * the send layout only for 1 or 2.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_mysign);
		// Also creates mLocManage, which getAddress and onResume rely on, so it must run before
		// them.
		initToolBar();
		// Assigns the view fields that setLisener, both reply handlers and getAddress use, so it
		// must precede those calls.
		initViews();
		setLisener();
		isManagerNew();
		initDataDown();
		getAddress();
	}

	private void initToolBar() {
		mLocManage = new LocManage(this);
		toolsBar = new ToolsBar(this);
		toolsBar.setimage(ToolsBar.right_calendar_btn, R.drawable.calendar_kao);
		toolsBar.setimage(ToolsBar.right_team_btn, R.drawable.team_kao);
		toolsBar.showRightCalendarButton();
		toolsBar.hideCountTv();
		ToolsBar.left_btn.setOnClickListener(this);
		ToolsBar.right_team_btn.setOnClickListener(this);
		ToolsBar.right_calendar_btn.setOnClickListener(this);

		Contacts me = ContactsCache.getInstance().getContactsByUserId(
				PrefName.getCurrUserId());
		if (me != null) {
			toolsBar.setToolbarCentreText(me.getDisplayName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocManage.startLocation();
		isManagerNew();
		handler.postDelayed(runnable, 10000);// 每10秒执行一次runnable.
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocManage.stopLocation();
		handler.removeCallbacks(runnable); // 只要停止就取消
	}

	private Handler handler = new Handler();
	/**
	 * Polls the role query: each run sends it and reschedules itself 10 s later, so the single
	 * post in onResume keeps it going until onPause removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			isManagerNew();

			handler.postDelayed(this, 10000);
			// handler自带方法实现定时器
		}
	};

	/**
	 * Fires the GET role query and returns at once; the reply is handled by the isManagerNew
	 * field.
	 */
	private void isManagerNew() {
		HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl()
				+ "/saa/smart/userDept/ifManagerNew", null, "GET",
				ProtocolType.ISMANAGERKAONEW, isManagerNew);
	}

	/**
	 * Reply handler for the older role query type: with a non-null result, data "0" hides the team
	 * button, "1" shows it, and other values leave it as is, while the badge is cleared either
	 * way.
	 */
	RequestResult isManager = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.ISMANAGERKAO;
		}

		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			IsManagerResult res = (IsManagerResult) obj;
			if (res != null) {
				toolsBar.setToolbarCountText("");
				toolsBar.hideCountTv();
				if ("0".equals(res.getData())) {
					ToolsBar.hideRightTeamButton();

				} else if ("1".equals(res.getData())) {
					toolsBar.showRightTeamButton();
				}

			}
		}

		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			ToolsBar.hideRightTeamButton();
			toolsBar.setToolbarCountText("");
			toolsBar.hideCountTv();
		}

		public void OnErrorResult(CharSequence reason) {
			super.OnErrorResult(reason);
			ToolsBar.hideRightTeamButton();
			toolsBar.setToolbarCountText("");
			toolsBar.hideCountTv();
		}

	};

	/**
	 * Reply handler for the role query. roleType "1" shows the team button and sets the badge from
	 * CCTo: a nonzero CCTo, say 3, shows "3"; zero with updateStatus "1" shows an empty badge;
	 * zero with "0" hides it. roleType "0" hides button and badge. Then wtFlag becomes flag and
	 * initButton re-evaluates the layouts. When data is null nothing changes.
	 */
	RequestResult isManagerNew = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.ISMANAGERKAONEW;
		}

		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			IsManagerResultNew res = (IsManagerResultNew) obj;
			if (res.getData() != null) {
				if ("1".equals(res.getData().getRoleType())) {
					toolsBar.showRightTeamButton();
					if (res.getData().getCCTo() == 0) {
						if ("0".equals(res.getData().getUpdateStatus())) {
							toolsBar.setToolbarCountText("");
							toolsBar.hideCountTv();
						} else if ("1".equals(res.getData().getUpdateStatus())) {
							toolsBar.showCountTv();
							toolsBar.setToolbarCountText("");
						}
					} else {
						toolsBar.showCountTv();
						toolsBar.setToolbarCountText("" + res.getData().getCCTo());

					}
				} else if ("0".equals(res.getData().getRoleType())) {
					ToolsBar.hideRightTeamButton();
					toolsBar.setToolbarCountText("");
					toolsBar.hideCountTv();

				}
				flag = res.getData().getWtFlag();
				initButton();
			}
		}

		// Failures hide the team button and badge but keep flag and the layouts as they were.
		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			ToolsBar.hideRightTeamButton();
			toolsBar.setToolbarCountText("");
			toolsBar.hideCountTv();
		}

		public void OnErrorResult(CharSequence reason) {
			super.OnErrorResult(reason);
			ToolsBar.hideRightTeamButton();
			toolsBar.setToolbarCountText("");
			toolsBar.hideCountTv();
		}

	};

	/**
	 * Reply handler for the first load and pull-down. Success replaces list with the server's
	 * records, while an empty reply only shows a toast and keeps the old rows. Every outcome
	 * resets dayOffset to -11, so paging restarts just before this window, and ends the refresh
	 * spinner.
	 */
	RequestResult requestResult1 = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.RESUSERAPPKAO;
		}

		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			dayOffset = -11;
			message_all_sign_listview.onRefreshComplete();
			ResultByUserAppKao result = (ResultByUserAppKao) obj;
			if (result.getData().size() == 0) {
				Util.sendToast(MainActivitySign.this,
						getString(R.string.attendance_no_data));
			} else {
				List<ByUserAppKao> list1 = result.getData();
				list.clear();
				list.addAll(list1);
				initButton();//根据列表数据判断显示哪个按钮
				adapter.notifyDataSetChanged();

			}
		}

		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			dayOffset = -11;
			message_all_sign_listview.onRefreshComplete();
			// With no records the buttons turn unclickable; a later moved fix, a nonzero
			// conversion or a role reply through initButton makes them clickable again.
			button_on_duty.setClickable(false);
			button_get_ready.setClickable(false);
			button_off_duty.setClickable(false);
			Util.sendToast(getString(R.string.attendance_loding__data_failed));
		}

		public void OnErrorResult(CharSequence reason) {
			super.OnErrorResult(reason);
			dayOffset = -11;
			message_all_sign_listview.onRefreshComplete();
			button_on_duty.setClickable(false);
			button_get_ready.setClickable(false);
			button_off_duty.setClickable(false);
			Util.sendToast(getString(R.string.attendance_loding__data_error));
		}

	};

	/**
	 * Asks for the current user's records from the start of the day ten days ago to the end of
	 * today, an eleven-day window.
	 */
	private void initDataDown() {
		long startTime = getStartDown();
		long endTime = getEndDown();
		RequestByUserAppKao userRequest = new RequestByUserAppKao();
		userRequest.setAccount(PrefName.getCurrUserId());
		userRequest.setStarttime(startTime);
		userRequest.setEndtime(endTime);
		HttpProtocolService.sendProtocol(
				ServerConfigCache.getSignServerUrl()
						+ "/saa/smart/attendance/findAttendanceListForUserByApp",
				userRequest, "POST", ProtocolType.RESUSERAPPKAO,
				requestResult1);
	}

	private long getStartDown() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -10);
		return TimeUtil.getDayStart(cal);
	}

	private long getEndDown() {
		Calendar cal = Calendar.getInstance();
		return TimeUtil.getDayEnd(cal);
	}

	/**
	 * Buttons stay unclickable until a usable fix arrives in gotLocCallBack or onConverted.
	 */
	private void getAddress() {
		button_on_duty.setClickable(false);
		button_get_ready.setClickable(false);
		button_off_duty.setClickable(false);
		mLocManage.getLocation(gotLocCallBack);
	}

	/**
	 * Handles each fix. A nonzero fix that moved past the thresholds is stored, its street shown,
	 * the buttons enabled and a coordinate conversion started; a fix within the thresholds is
	 * ignored. As lat and lng start at 0, the first fix away from 0,0 counts as moved. A zero
	 * coordinate shows the failure text and stops taps on it.
	 */
	private LocManage.GotLocCallBackShort gotLocCallBack = new LocManage.GotLocCallBackShort() {
		@Override
		public void onGotLocShort(final double lattitude, final double longitude,
								  final BDLocation location) {
			if (lattitude != 0 && longitude != 0) {
				if (isLocationChange(lattitude, longitude)) {

					lat = lattitude;
					lng = longitude;
					addr = location.getAddrStr();
					gps_image.setVisibility(View.VISIBLE);
					referh_tv.setVisibility(View.VISIBLE);
					location_tv.setText(location.getStreet());
					button_on_duty.setClickable(true);
					button_get_ready.setClickable(true);
					button_off_duty.setClickable(true);
					location_tv.setOnClickListener(MainActivitySign.this);
					// Drops a name chosen earlier in the place picker, so the picker opens without
					// a name from the previous position.
					name = null;
					CrodinateConvert.convert(lattitude, longitude,
							onConverted);
				}
			} else {
				gps_image.setVisibility(View.GONE);
				referh_tv.setVisibility(View.VISIBLE);
				location_tv
						.setText(getString(R.string.get_location_filled));
				location_tv.setOnClickListener(null);
			}
		}

		@Override
		public void onGotLocShortFailed(String err) {
			// Only a null error message switches to the failure state; a non-null one leaves the
			// last shown location.
			if (err == null) {
				gps_image.setVisibility(View.GONE);
				referh_tv.setVisibility(View.VISIBLE);
				location_tv
						.setText(getString(R.string.get_location_filled));
				location_tv.setOnClickListener(null);
			}
		}
	};

	/**
	 * Receives the converted coordinates. Nonzero values become lat_1 and lng_1 for the place
	 * picker and re-enable the buttons. Zero values show the failure text even though lat, lng and
	 * the street were already set, and that text makes startWork and selectLocation refuse.
	 */
	private CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {

		@Override
		public void onConverted(double lat, double lng, String regeocode) {
			if (lat != 0 && lng != 0) {
				lat_1 = lat;
				lng_1 = lng;
				gps_image.setVisibility(View.VISIBLE);
				referh_tv.setVisibility(View.VISIBLE);
				button_on_duty.setClickable(true);
				button_get_ready.setClickable(true);
				button_off_duty.setClickable(true);
				location_tv.setOnClickListener(MainActivitySign.this);
			} else {
				gps_image.setVisibility(View.GONE);
				referh_tv.setVisibility(View.VISIBLE);
				location_tv
						.setText(getString(R.string.get_location_filled));
				location_tv.setOnClickListener(null);
			}
		}
	};

	private boolean isLocationChange(double lattitude, double longitude) {
		// Either axis alone is enough: the change is reported when the latitude or the longitude
		// difference exceeds its threshold.
		if (Math.abs(lattitude - lat) > LOCATION_CHANGE_DISTINCTION_LAT
				|| Math.abs(longitude - lng) > LOCATION_CHANGE_DISTINCTION_LNG) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据列表数据判断显示哪个按钮
	 */
	private void initButton() {
		// Enables all three buttons, then checks each entry dated today: workTime 0 with
		// workStatus 0 or 1 and flag 0 or 1 shows the on-duty layout; otherwise freeStatus 0 with
		// flag 1 or 2 shows the send layout; otherwise all three layouts are hidden. With several
		// entries for today the last one decides; with none the layouts keep their visibility.
		button_on_duty.setClickable(true);
		button_get_ready.setClickable(true);
		button_off_duty.setClickable(true);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String doToday = TimeUtil.getDateStr(list.get(i).getDate());
				String today = TimeUtil.getDateStr(Calendar.getInstance());
				if (today.equals(doToday)) {
					// 当获取的数据是今天的时候
					if ((list.get(i).getWorkTime() == 0) && (list.get(i).getWorkStatus() == 0 || list.get(i).getWorkStatus() == 1) && (flag == 0 || flag == 1)) {
						mysign_location_layout.setVisibility(View.VISIBLE);
						bribe_send_layout.setVisibility(View.GONE);
						on_duty_layout.setVisibility(View.VISIBLE);
					} else if ((list.get(i).getFreeStatus() == 0) && (flag == 1 || flag == 2)) {
						mysign_location_layout.setVisibility(View.VISIBLE);
						bribe_send_layout.setVisibility(View.VISIBLE);
						on_duty_layout.setVisibility(View.GONE);
					} else {
						mysign_location_layout.setVisibility(View.GONE);
						bribe_send_layout.setVisibility(View.GONE);
						on_duty_layout.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * With dayOffset -11, getEnd gives the end of the day 11 days ago and getStart the start of
	 * the day 21 days ago, the window just before the first load.
	 */
	private long getEnd() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, dayOffset);
		return TimeUtil.getDayEnd(cal);
	}

	private long getStart() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, dayOffset - 10);
		return TimeUtil.getDayStart(cal);
	}

	/**
	 * Reads the window with the current dayOffset, then moves it ten days back for the next
	 * pull-up before the reply is known.
	 */
	private void initData() {
		long startTime = getStart();
		long endTime = getEnd();
		dayOffset -= 10;
		RequestByUserAppKao userRequest = new RequestByUserAppKao();
		userRequest.setAccount(PrefName.getCurrUserId());
		userRequest.setStarttime(startTime);
		userRequest.setEndtime(endTime);
		HttpProtocolService.sendProtocol(
				ServerConfigCache.getSignServerUrl()
						+ "/saa/smart/attendance/findAttendanceListForUserByApp",
				userRequest, "POST", ProtocolType.RESUSERAPPKAO,
				requestResult);
	}

	/**
	 * Paging callback: it appends older entries to the list. A failed page moves dayOffset forward
	 * again so the same window is asked for next time. An empty page only shows a toast.
	 */
	RequestResult requestResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.RESUSERAPPKAO;
		}

		public void onSuccess(Object obj) {
			super.onSuccess(obj);

			message_all_sign_listview.onRefreshComplete();
			ResultByUserAppKao result = (ResultByUserAppKao) obj;
			if (result.getData().size() == 0) {
				Util.sendToast(MainActivitySign.this,
						getString(R.string.no_more_sign_data));
			} else {
				List<ByUserAppKao> list2 = result.getData();
				// Appends, while requestResult1 replaces, so older pages follow the newer rows
				// already in list.
				list.addAll(list2);
				adapter.notifyDataSetChanged();
			}
		}

		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			dayOffset += 10;
			message_all_sign_listview.onRefreshComplete();
			Util.sendToast(getString(R.string.attendance_loding__data_failed));
		}

		public void OnErrorResult(CharSequence reason) {
			super.OnErrorResult(reason);
			dayOffset += 10;
			message_all_sign_listview.onRefreshComplete();
			Util.sendToast(getString(R.string.attendance_loding__data_error));
		}

	};

	private void initViews() {

		list = new ArrayList<ByUserAppKao>();
		mysign_location_layout = (LinearLayout) findViewById(R.id.mysign_location_layout);
		on_duty_layout = (LinearLayout) findViewById(R.id.on_duty_layout);
		bribe_send_layout = (LinearLayout) findViewById(R.id.record_message_send);
		button_get_ready = (Button) findViewById(R.id.button_get_ready);
		button_off_duty = (Button) findViewById(R.id.button_off_duty);
		button_on_duty = (Button) findViewById(R.id.button_on_duty);
		location_tv = (TextView) findViewById(R.id.location_tv);
		gps_image = (ImageView) findViewById(R.id.gps_image);
		referh_tv = (TextView) findViewById(R.id.referh_tv);
		message_all_sign_listview = (PullToRefreshListView) findViewById(R.id.message_all_sign_listview);
		adapter = new SignAdapterKaoUser(this, list);
		message_all_sign_listview.setAdapter(adapter);
		// BOTH enables pull-down, which reloads the newest window, and pull-up, which pages older
		// records; the labels below apply only to the pull-up end.
		message_all_sign_listview.setMode(PullToRefreshBase.Mode.BOTH);
		message_all_sign_listview.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.get_more_data));
		message_all_sign_listview.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_start_load));
	}

	private void setLisener() {
		button_on_duty.setOnClickListener(this);
		button_off_duty.setOnClickListener(this);
		button_get_ready.setOnClickListener(this);
		gps_image.setOnClickListener(this);
		location_tv.setOnClickListener(this);
		referh_tv.setOnClickListener(this);

		message_all_sign_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> arg0) {
						isManagerNew();
						initDataDown();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> arg0) {
						initData();
					}

				});

		message_all_sign_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent = new Intent();
						// Positions are shifted by one because the pull-to-refresh list places its
						// header row at index 0.
						long date = list.get(position - 1).getDate();
						intent.putExtra("date", date);
						intent.putExtra("isMy", true);
						intent.setClass(MainActivitySign.this,
								TeamSignDetailActivityNew.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;

		case R.id.toolbar_right_team:
			intent.setClass(MainActivitySign.this, TeamKaoActivitySignNew.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.toolbar_right_calendar:
			intent.setClass(MainActivitySign.this,
					DetailScheduleActivityKaoQinNew.class);
			startActivity(intent);
			break;
		case R.id.gps_image:
			selectLocation();
			break;
		case R.id.location_tv:
			selectLocation();
			break;
		case R.id.referh_tv:
			selectLocation();
			break;
		// The three buttons map to sign types 1, 0 and 2, passed on to BribeActivity as "type".
		case R.id.button_on_duty:
			startWork(1);
			break;
		case R.id.button_get_ready:
			startWork(0);
			break;
		case R.id.button_off_duty:
			startWork(2);
			break;
		default:
			break;
		}
	}

	/**
	 * While location_tv shows the locating or failure text this only makes the buttons
	 * unclickable. Otherwise it opens BribeActivity with the type, the raw lat and lng, and the
	 * shown text as address, which after a place pick is the picked name.
	 */
	private void startWork(int type) {
		Intent intent = new Intent();
		if ((getString(R.string.is_location).equals(location_tv.getText()
				.toString()))
				|| (getString(R.string.get_location_filled).equals(location_tv
						.getText().toString()))
				) {
			button_on_duty.setClickable(false);
			button_get_ready.setClickable(false);
			button_off_duty.setClickable(false);
		} else {
			button_on_duty.setClickable(true);
			button_get_ready.setClickable(true);
			button_off_duty.setClickable(true);
			intent.putExtra("type", type);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("address", location_tv.getText().toString());
			intent.setClass(this, BribeActivity.class);
			startActivityForResult(intent, 100);
		}

	}

	/**
	 * Opens the place picker only when a location is shown, handing it the converted lat_1 and
	 * lng_1 plus the current address and name; the result returns as request 1101.
	 */
	private void selectLocation() {
		Intent intent = new Intent();
		if ((!getString(R.string.is_location).equals(location_tv.getText()
				.toString()))
				&& (!getString(R.string.get_location_filled).equals(location_tv
						.getText().toString()))) {
			intent.setClass(this, SelectLocationActivity.class);
			intent.putExtra("lat", lat_1);
			intent.putExtra("lng", lng_1);
			intent.putExtra("address", addr);
			intent.putExtra("name", name);
			startActivityForResult(intent, 1101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当resultCode等于-1的时候，说明是成功做完某件事返回的结果
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A completed sign reloads the newest window and resets the static image state in
			// BimpTools for the next sign.
			case 100:
				dayOffset = -11;
				initDataDown();
				BimpTools.bmp.clear();
				BimpTools.drr.clear();
				BimpTools.max = 0;
				BimpTools.act_bool = true;
				break;
			case 1101:
				// The picked name replaces the street in location_tv, so later signs send it as
				// their address.
				addr = data.getStringExtra("address");
				name = data.getStringExtra("name");
				location_tv.setText(name);
				break;

			default:
				break;
			}

		}

	}

}
