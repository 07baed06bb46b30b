/*
 * Runs an attendance sign-in screen. It locates the device, lists nearby places and detected
 * iBeacon devices as selectable addresses, and then either posts a direct check-in or passes the
 * chosen point to BribeActivity. Location fixes arrive through gotLocCallBack, which
 * reverse-geocodes them into the shared address list; the adapter displays that list, and the
 * getSelect methods read from it at the adapter's selected position. Two server calls shape the
 * layout: the history reply fills list and the manager check sets flag, and a successful reply
 * with data from either re-runs initButton. The sign buttons stay disabled until a fix arrives or
 * the user skips location, and the timers, the receiver and the repeating check are stopped in
 * onPause and onDestroy.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.SelectAddressAdapter;
import com.zallevan.officehelper.activity.mysign.mode.ByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.DoPoint;
import com.zallevan.officehelper.activity.mysign.mode.IsManagerResultNew;
import com.zallevan.officehelper.activity.mysign.mode.PoiAddressInfo;
import com.zallevan.officehelper.activity.mysign.mode.RequestByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.ResultByUserAppKao;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.ibeacon.IBeaconControl;
import com.zallevan.officehelper.ibeacon.IBeaconDeviceDTO;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MySignActivity extends BaseActivityWithPattern implements View.OnClickListener {
    /**
     * Intent action that marks a re-sign launch. isReSign compares against it. In that mode
     * initButton always shows the sign layouts, and a successful BribeActivity result closes this
     * screen with RESULT_OK.
     */
    public static final String ACTION_RE_SIGN = "action_re_sign";
    /**
     * Milliseconds to wait for a first fix before the timeout dialog is offered. Each call to
     * startLocationTimeOutTimer schedules one check.
     */
    private static final int GET_LOCATION_TIME_OUT = 10 * 1000;
    /**
     * How long after the latest iBeacon broadcast the removal sweep runs. isIbeaconTimeout uses
     * this value minus 5 seconds, so a sweep drops an entry once it is older than 25 seconds.
     */
    private static final long IBEACON_DEVICE_SHOW_TIME_OUT = 30 * 1000;
    /**
     * Smallest latitude difference that isLocationChange treats as movement; e.g. going from
     * 30.00000 to 30.00010 differs by 0.00010, which exceeds it.
     */
    private static final double LOCATION_CHANGE_DISTINCTION_LAT = 0.000097970;
    /**
     * Longitude threshold; e.g. going from 114.00000 to 114.00008 differs by 0.00008, which is
     * below it, so on its own that step is not a change.
     */
    private static final double LOCATION_CHANGE_DISTINCTION_LNG = 0.00009;
    /**
     * Preference keys holding the last fix as strings. saveLastPosition writes them and
     * initLocation parses them to seed the map.
     */
    private static final String PREF_LAST_LAT = "last.lat";
    private static final String PREF_LAST_LNG = "last.lng";
    /**
     * Shared list behind the adapter. iBeacon entries are inserted at index 0 and survive
     * refreshes, while geocoded and location entries are appended and replaced as a group through
     * removeNotIbeaconAddress. Positions from adapter.getSelectPosition index into this list.
     */
    private List<PoiAddressInfo> address;
    private Button button_get_ready;
    private Button button_off_duty;
    private Button button_on_duty;
    /**
     * Attendance records from the last non-empty history reply; initButton scans it for records
     * dated today.
     */
    private List<ByUserAppKao> list = new ArrayList<ByUserAppKao>();
    private LocManage mLocManage;
    private MapManagerMap mMapManage;
    private ToolsBar toolsBar;
    /**
     * wtFlag from the manager check. initButton shows the sign row only when it is 0 or 1, and the
     * send row only when it is 1 or 2.
     */
    private int flag = 0;
    /**
     * Last decision made by initButton, passed to the detail screen as show_sign_btn.
     */
    private boolean showSigninButton = false;
    private LinearLayout mysign_location_layout;
    private LinearLayout on_duty_layout;
    private LinearLayout bribe_send_layout;
    private PullToRefreshListView near_by_location;
    private SelectAddressAdapter adapter;
    private ImageView iv;
    private EditText et;
    private LayoutInflater inflater;
    private MapView mapView;
    /**
     * Set by the first fix that counts as movement; the timeout timer shows its dialog only while
     * this is still false.
     */
    private boolean hasGotLocation = false;
    private Timer getLocationTimer = null;
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * 当前所在的位置 纬度
     */
    private double lat;
    /**
     * 当前所在的位置 经度
     */
    private double lng;
    private String locationAddr;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Repeats the manager check every 10 seconds by reposting itself. onResume starts the chain
     * and onPause removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkIsAdmin();
            handler.postDelayed(runnable, 10000);
        }
    };
    private AlertDialog timeOutDialog;
    private Timer removeIBeaconTimer = null;
    /**
     * Handles the history reply. Non-empty data replaces list and re-evaluates the layouts. An
     * empty result keeps the old list and shows a toast. Failures make the three buttons
     * unclickable until a later initButton call restores them. Every path ends the pull-to-refresh
     * animation.
     */
    RequestResult requestResult1 = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.RESUSERAPPKAO;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            ResultByUserAppKao result = (ResultByUserAppKao) o;
            if (result != null && result.getData() != null && result.getData().size() != 0) {
                List<ByUserAppKao> list1 = result.getData();
                list.clear();
                list.addAll(list1);
                initButton();
                near_by_location.onRefreshComplete();
            } else {
                near_by_location.onRefreshComplete();
                Util.sendToast(MySignActivity.this,
                        getString(R.string.attendance_no_data));
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            // Clickable is a separate gate from the enabled state that getLocation controls, so a
            // button needs both a loaded history and a fix (or a skip) before it responds.
            button_on_duty.setClickable(false);// 上班按钮
            button_get_ready.setClickable(false);// 签到按钮
            button_off_duty.setClickable(false);// 下班按钮
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
            near_by_location.onRefreshComplete();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            button_on_duty.setClickable(false);// 上班按钮
            button_get_ready.setClickable(false);// 签到按钮
            button_off_duty.setClickable(false);// 下班按钮
            Util.sendToast(getString(R.string.attendance_loding__data_error));
            near_by_location.onRefreshComplete();
        }

    };
    /**
     * Handles the manager check. Role "1" shows the team button and a badge: a non-zero CCTo is
     * shown as the count, while a zero CCTo shows an empty badge for updateStatus "1" and hides it
     * for "0". Role "0" and any failure hide both the button and the badge.
     */
    RequestResult isManagerNew = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.ISMANAGERKAONEW;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            IsManagerResultNew res = (IsManagerResultNew) o;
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
                // flag must be stored before initButton runs, because initButton reads it.
                flag = res.getData().getWtFlag();
                initButton();
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            ToolsBar.hideRightTeamButton();
            toolsBar.setToolbarCountText("");
            toolsBar.hideCountTv();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            ToolsBar.hideRightTeamButton();
            toolsBar.setToolbarCountText("");
            toolsBar.hideCountTv();
        }
    };
    /**
     * Receives each location fix, and fixes with a zero coordinate are dropped. Every other fix
     * moves the map marker, starts a reverse geocode and is saved. Only when it moved past the
     * thresholds from the stored lat/lng are the fields updated, the list reset to one location
     * entry and the buttons enabled, which also closes any timeout dialog. Because getLocation
     * resets lat and lng to 0, a fix such as 30.5, 114.3 counts as a change right after it.
     */
    private LocManage.GotLocCallBackShort gotLocCallBack = new LocManage.GotLocCallBackShort() {
        @Override
        public void onGotLocShort(double lat1, double lng1, BDLocation location) {
            if (lat1 == 0 || lng1 == 0) {
                return;
            }
            refreshLocation(lat1, lng1, location);
            saveLastPosition(lat1, lng1);
            if (isLocationChange(lat1, lng1)) {
                lat = lat1;
                lng = lng1;
                locationAddr = location.getAddrStr();
                if (lat == 0 || lng == 0) {
                    return;
                }
                showLocationAddrInlist();
                hasGotLocation = true;
                enableSignButton();
                if (timeOutDialog != null && timeOutDialog.isShowing()) {
                    timeOutDialog.dismiss();
                }
            }
            // The progress bar is hidden for every non-zero fix, whether it moved or not.
            hideProgBar();
        }

        @Override
        public void onGotLocShortFailed(String location) {
            hideProgBar();
        }
    };
    /**
     * Handles the direct check-in sent by startCheckIn. On success it notifies AutoSignManager and
     * shows the success image toast; on failure it shows the failed one. Every outcome opens the
     * detail screen and finishes this activity.
     */
    RequestResult listenerRes = new RequestResult() {
        @Override
        public void onSuccess(Object o) {
            AutoSignManager.onManualSignIn();
            MyToast.makeImgToastText(MySignActivity.this, R.drawable.mysign_bg_success, Toast.LENGTH_LONG)
                    .show();
            startDetailActivity();
        }

        @Override
        public void onFailure(CharSequence failure) {
            startDetailActivity();
            MyToast.makeImgToastText(MySignActivity.this, R.drawable.mysign_bg_failed, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            startDetailActivity();
            MyToast.makeImgToastText(MySignActivity.this, R.drawable.mysign_bg_failed, Toast.LENGTH_LONG)
                    .show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMapManage = new MapManagerMap(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Order matters here. initToolBar creates mLocManage and toolsBar, initViews binds the
        // buttons that getLocation disables, and initLocation builds the address list and adapter
        // that the location callback fills.
        initToolBar();
        initViews();
        setLisener();
        getHistoryData();
        checkIsAdmin();
        initLocation();
        getLocation();
        registerSignIBeaconReceiver();
        // The timeout timer starts last, so it counts GET_LOCATION_TIME_OUT from the request that
        // getLocation has just made.
        startLocationTimeOutTimer();
    }

    /**
     * Cancels any pending timeout timer before scheduling a fresh one, so only the newest schedule
     * remains.
     */
    private void startLocationTimeOutTimer() {
        if (getLocationTimer != null) {
            getLocationTimer.cancel();
        }
        getLocationTimer = new Timer();
        getLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, and only reaches the dialog if no fix has counted as
                // movement so far.
                if (!hasGotLocation) {
                    onLocationTimeOut();
                }
            }
        }, GET_LOCATION_TIME_OUT);
    }

    private void onLocationTimeOut() {
        // Timer tasks run off the main thread, so the dialog is built and shown through
        // runOnUiThread. Any exception thrown while showing it is dropped.
        runOnUiThread(new Runnable() {// 让Dialog显示在ui主线程
            @Override
            public void run() {
                try {
                    showTimeOutAlertDialog();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Blocking dialog with two choices. Continue restarts the 10-second wait without enabling the
     * buttons. Skip enables them with no fix, so startWork sees lat and lng of 0 (unless an
     * iBeacon entry is selected) and routes to BribeActivity with the image sign action. Back and
     * outside touches cannot cancel it.
     */
    private void showTimeOutAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.can_not_get_location_des));
        builder.setPositiveButton(getString(R.string.close_and_continue),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLocationTimeOutTimer();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.close_and_skip_location),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableSignButton();
                        dialog.dismiss();
                        hideProgBar();
                    }
                });
        // Kept in a field so gotLocCallBack can dismiss it when a fix arrives.
        timeOutDialog = builder.create();
        timeOutDialog.setCanceledOnTouchOutside(false);
        timeOutDialog.setCancelable(false);
        timeOutDialog.show();
    }

    private void enableSignButton() {
        button_on_duty.setEnabled(true);
        button_get_ready.setEnabled(true);
        button_off_duty.setEnabled(true);
    }

    /**
     * Listens for the found-iBeacon broadcast. Only the SIGN_IBEACON_TYPE_IN type is handled, and
     * it adds or refreshes an entry from the serialized device extra. On Android 13 and later the
     * receiver is registered as not exported.
     */
    private void registerSignIBeaconReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("ext_found_sign_type", 0);
                switch (type) {
                    case IBeaconControl.SIGN_IBEACON_TYPE_IN:
                        addIBeaconAddress((IBeaconDeviceDTO) intent
                                .getSerializableExtra("ext_ibeacon_info"));
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("action_found_sign_ibeacon");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Reuses the shown entry for the same device (matched by isSame) or inserts a new one at the
     * top. It then stamps the found time, restarts the removal timer and sweeps out stale entries.
     * A null device is ignored.
     */
    private void addIBeaconAddress(IBeaconDeviceDTO device) {
        if (device != null) {
            PoiAddressInfo poiAddressInfo = findShownIbeacon(device);
            if (poiAddressInfo == null) {
                poiAddressInfo = new PoiAddressInfo();
                poiAddressInfo.setName(getString(R.string.ibeacon_sign_device_name));
                poiAddressInfo.setAddress(device.getDescr());
                poiAddressInfo.setIsIbeaconAddress(true);
                poiAddressInfo.setiBeaconDeviceDTO(device);
                address.add(0, poiAddressInfo);
            }
            // The stamp is also refreshed for an existing entry, which keeps a device that keeps
            // broadcasting in the list.
            poiAddressInfo.setIbeaconFoundTime(System.currentTimeMillis());
            adapter.notifyDataSetChanged();
            startRemoveIBeaconTimer();
            removeTimeOutIbeacons();
        }
    }

    /**
     * Only one removal timer exists at a time. Each broadcast cancels and reschedules it, so it
     * fires 30 seconds after the most recent broadcast and posts the sweep to the main looper.
     */
    private void startRemoveIBeaconTimer() {
        if (removeIBeaconTimer != null) {
            removeIBeaconTimer.cancel();
        }
        removeIBeaconTimer = new Timer();
        removeIBeaconTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeTimeOutIbeacons();
                    }
                });
            }
        }, IBEACON_DEVICE_SHOW_TIME_OUT);
    }

    /**
     * Removes iBeacon entries older than the cutoff and keeps all other entries. Removal goes
     * through the iterator so the list can shrink while it is walked. The adapter refresh is
     * posted to the handler, so it runs on the main looper after the current task.
     */
    private void removeTimeOutIbeacons() {
        Iterator<PoiAddressInfo> it = address.iterator();
        while (it.hasNext()) {
            PoiAddressInfo poiAddressInfo = it.next();
            if (poiAddressInfo.isIbeaconAddress() && isIbeaconTimeout(poiAddressInfo)) {
                it.remove();
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * True for null, or for an entry found more than 25 seconds ago; e.g. an entry found at 1000
     * ms and checked at 27000 ms gives 26000 > 25000 and is removed, while a check at 20000 ms
     * keeps it.
     */
    private boolean isIbeaconTimeout(PoiAddressInfo poiAddressInfo) {
        return poiAddressInfo == null
                || System.currentTimeMillis() - poiAddressInfo.getIbeaconFoundTime() > (IBEACON_DEVICE_SHOW_TIME_OUT - 5 * 1000);
    }

    /**
     * Linear search for the shown entry of the same device. Returns null for a null device or when
     * nothing matches.
     */
    private PoiAddressInfo findShownIbeacon(IBeaconDeviceDTO device) {
        if (device != null) {
            for (PoiAddressInfo poiAddressInfo : address) {
                if (poiAddressInfo.isIbeaconAddress()
                        && poiAddressInfo.getiBeaconDeviceDTO() != null
                        && device.isSame(poiAddressInfo.getiBeaconDeviceDTO())) {
                    return poiAddressInfo;
                }
            }
        }
        return null;
    }

    /**
     * Unregisters the receiver and cancels both timers so no later callback touches the views. The
     * repeating manager check is already removed in onPause.
     */
    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (getLocationTimer != null) {
            getLocationTimer.cancel();
        }
        if (removeIBeaconTimer != null) {
            removeIBeaconTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化标题
     */
    private void initToolBar() {
        // The location manager is created here, so initToolBar must run before getLocation and
        // onResume use mLocManage.
        mLocManage = new LocManage(this);
        toolsBar = new ToolsBar(this);
        toolsBar.setimage(ToolsBar.right_calendar_btn, R.drawable.calendar_kao);
        toolsBar.setimage(ToolsBar.right_team_btn, R.drawable.team_kao);
        toolsBar.showRightCalendarButton();
        toolsBar.hideCountTv();
        ToolsBar.left_btn.setOnClickListener(this);
        ToolsBar.right_team_btn.setOnClickListener(this);
        ToolsBar.right_calendar_btn.setOnClickListener(this);
        // The title shows the current user's display name only when the contacts cache has that
        // user.
        Contacts me = ContactsCache.getInstance().getContactsByUserId(PrefName.getCurrUserId());
        if (me != null) {
            toolsBar.setToolbarCentreText(me.getDisplayName());
        }
    }

    /**
     * 初始化定位模块
     */
    private void initLocation() {
        // Each call creates a new empty list, and the adapter is built on that instance, so the
        // two must always be replaced together.
        address = new ArrayList<PoiAddressInfo>();
        near_by_location = (PullToRefreshListView) this.findViewById(R.id.near_by_location);
        adapter = new SelectAddressAdapter(this, address);
        mapView = (MapView) findViewById(R.id.map_mv);
        mMapManage.initMap(this, mapView);
        mMapManage.setMyLocationEnabled();
        try {
            // Seeds the map with the last saved fix. With nothing saved, both values parse as 0; a
            // stored value that fails to parse skips the seeding.
            double lastLat = Double.parseDouble(MyApplication.getPref().getString(PREF_LAST_LAT, "0"));
            double lastLng = Double.parseDouble(MyApplication.getPref().getString(PREF_LAST_LNG, "0"));
            mMapManage.initLocation(lastLat, lastLng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The footer holds a free-text address field. Tapping it sets the adapter position to -1,
        // which the getSelect methods read as the typed address plus the device's own fix.
        View view = inflater.inflate(R.layout.list_foot_view, null);
        iv = (ImageView) view.findViewById(R.id.re_bt);
        et = (EditText) view.findViewById(R.id.et);
        near_by_location.getRefreshableView().addFooterView(view);
        near_by_location.setAdapter(adapter);
        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv.setVisibility(View.VISIBLE);
                adapter.updateCheck(-1);
                adapter.notifyDataSetChanged();
            }
        });

        near_by_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so subtracting them gives the index
                // into address; e.g. with one header, position 1 selects index 0.
                int i = position - near_by_location.getRefreshableView().getHeaderViewsCount();
                iv.setVisibility(View.GONE);
                adapter.updateCheck(i);
                adapter.notifyDataSetChanged();
            }
        });
        // Hides the keyboard on any touch of the list and returns false so the list still handles
        // the event.
        near_by_location.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideKeyboard(et, MySignActivity.this);
                return false;
            }
        });
        // Pull to refresh repeats both the location request and the history request; the history
        // reply ends the refresh animation.
        near_by_location.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getLocation();
                getHistoryData();
            }
        });
    }

    /**
     * Moves the map marker, then reverse-geocodes the point. When a result arrives, all
     * non-iBeacon entries, including the location entry, are replaced by one street entry followed
     * by any nearby POIs. Index 0 is then selected, which is the newest iBeacon if one is shown
     * and the street entry otherwise.
     */
    private void refreshLocation(double lat, double lng, BDLocation location) {
        mMapManage.setMyLocationData(location);
        mMapManage.searchAddress(new LatLng(lat, lng), new MapManagerMap.GetAddressCallback() {

            @Override
            public void gotResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null) {
                    removeNotIbeaconAddress();
                    PoiAddressInfo info = new PoiAddressInfo();
                    info.setName(reverseGeoCodeResult.getAddressDetail().street);
                    reverseGeoCodeResult.getAddressDetail();
                    info.setAddress(reverseGeoCodeResult.getAddress());
                    info.setIsIbeaconAddress(false);
                    address.add(info);
                    List<PoiInfo> infos = reverseGeoCodeResult.getPoiList();
                    if (infos != null && infos.size() != 0) {
                        for (PoiInfo poi : infos) {
                            PoiAddressInfo add1 = new PoiAddressInfo();
                            add1.setName(poi.name);
                            add1.setAddress(poi.address);
                            add1.setPoiInfo(poi);
                            add1.setIsIbeaconAddress(false);
                            address.add(add1);
                        }
                    }
                    if (address.size() > 0) {
                        adapter.updateCheck(0);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void gotPoiInfo(List<PoiInfo> infos) {
            }

            @Override
            public void gotAddress(String addr) {
            }
        });
    }

    /**
     * Requests the current user's attendance records from the day start that TimeUtil gives for
     * the date ten days back to the end of today; requestResult1 handles the reply. Inside this
     * method the local et is a long that shadows the EditText field.
     */
    private void getHistoryData() {
        // 获取最近十天的考勤数据
        long st = getStartDown();
        long et = getEndDown();
        RequestByUserAppKao userRequest = new RequestByUserAppKao();
        userRequest.setAccount(PrefName.getCurrUserId());
        userRequest.setStarttime(st);
        userRequest.setEndtime(et);
        HttpProtocolService.sendProtocol(
                ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/findAttendanceListForUserByApp", userRequest,
                "GET", ProtocolType.RESUSERAPPKAO, requestResult1);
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
     * Location updates run only while the screen is in the foreground. Resuming also checks the
     * manager status at once and restarts the 10-second repeat that onPause removes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLocManage.startLocation();
        checkIsAdmin();
        handler.postDelayed(runnable, 10000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocManage.stopLocation();
        handler.removeCallbacks(runnable);
    }

    private void checkIsAdmin() {
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/userDept/ifManagerNew", null, "GET",
                ProtocolType.ISMANAGERKAONEW, isManagerNew);
    }

    /**
     * Clears the stored position and disables the three buttons before requesting a fix, so no
     * sign action can use a stale position. The callback re-enables them once a fix moves past the
     * thresholds from 0.
     */
    private void getLocation() {
        lat = 0;
        lng = 0;
        button_on_duty.setEnabled(false);
        button_get_ready.setEnabled(false);
        button_off_duty.setEnabled(false);
        mLocManage.getLocation(gotLocCallBack);
        showProgBar(getString(R.string.get_location_progress));
    }

    /**
     * Replaces every non-iBeacon entry with a single entry named by the fix's address string and
     * flagged as the location address.
     */
    private void showLocationAddrInlist() {
        PoiAddressInfo info = new PoiAddressInfo();
        info.setName(locationAddr);
        info.setAddress(locationAddr);
        info.setIsIbeaconAddress(false);
        info.setLocationAddr(true);
        removeNotIbeaconAddress();
        address.add(info);
        adapter.notifyDataSetChanged();
    }

    private void removeNotIbeaconAddress() {
        Iterator<PoiAddressInfo> it = address.iterator();
        while (it.hasNext()) {
            PoiAddressInfo poiAddressInfo = it.next();
            if (!poiAddressInfo.isIbeaconAddress()) {
                it.remove();
            }
        }
    }

    /**
     * True when either axis moved past its threshold; e.g. lat 30.00000 to 30.00005 with lng
     * 114.00000 to 114.00010 is a change, because the longitude step of 0.00010 exceeds 0.00009.
     */
    private boolean isLocationChange(double lat1, double lng1) {
        return Math.abs(lat1 - lat) > LOCATION_CHANGE_DISTINCTION_LAT
                || Math.abs(lng1 - lng) > LOCATION_CHANGE_DISTINCTION_LNG;
    }

    /**
     * Stored as strings so initLocation can parse them with Double.parseDouble; commit writes
     * synchronously.
     */
    private void saveLastPosition(double lat, double lng) {
        MyApplication.getPref().edit().putString(PREF_LAST_LAT, "" + lat)
                .putString(PREF_LAST_LNG, "" + lng).commit();
    }

    /**
     * Makes the buttons clickable again, then picks the layouts. In re-sign mode the sign row
     * always shows. Otherwise each record dated today is checked: workTime 0 with workStatus 0 or
     * 1 and flag 0 or 1 shows the sign row; else freeStatus 0 with flag 1 or 2 shows the send row;
     * else all three layouts are hidden. With no record for today, the layouts stay as they were.
     */
    private void initButton() {
        button_on_duty.setClickable(true);// 上班按钮
        button_get_ready.setClickable(true);// 签到按钮
        button_off_duty.setClickable(true);// 下班按钮
        if (isReSign()) {
            mysign_location_layout.setVisibility(View.VISIBLE);
            bribe_send_layout.setVisibility(View.GONE);
            on_duty_layout.setVisibility(View.VISIBLE);
        } else if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // 只处理今天的记录
                String doToday = TimeUtil.getDateStr((list).get(i).getDate());
                String today = TimeUtil.getDateStr(Calendar.getInstance());
                if (today.equals(doToday)) {
                    showSigninButton = list.get(i).getWorkTime() == 0 &&
                            (list.get(i).getWorkStatus() == 0 || list.get(i).getWorkStatus() == 1) &&
                            (flag == 0 || flag == 1);
                    if (showSigninButton) {
                        mysign_location_layout.setVisibility(View.VISIBLE);
                        bribe_send_layout.setVisibility(View.GONE);
                        on_duty_layout.setVisibility(View.VISIBLE);
                    } else if (list.get(i).getFreeStatus() == 0 && (flag == 1 || flag == 2)) {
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

    private void initViews() {
        mysign_location_layout = (LinearLayout) findViewById(R.id.mysign_location_layout);
        on_duty_layout = (LinearLayout) findViewById(R.id.on_duty_layout);// 上班条（包括签到）
        bribe_send_layout = (LinearLayout) findViewById(R.id.record_message_send);
        button_get_ready = (Button) findViewById(R.id.button_get_ready);// 签到按钮
        button_off_duty = (Button) findViewById(R.id.button_off_duty);// 下班按钮
        button_on_duty = (Button) findViewById(R.id.button_on_duty);// 上班按钮
    }

    private void setLisener() {
        button_on_duty.setOnClickListener(this);
        button_off_duty.setOnClickListener(this);
        button_get_ready.setOnClickListener(this);
    }

    /**
     * Routes toolbar and sign taps; the three sign buttons pass startWork the types 1, 0 and 2.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            case R.id.toolbar_right_team:
                intent.setClass(this, TeamKaoActivitySignNew.class);
                startActivityForResult(intent, 30);
                break;
            case R.id.toolbar_right_calendar:
                intent.setClass(this, DetailScheduleActivityKaoQinNew.class);
                startActivity(intent);
                break;
            case R.id.button_on_duty:
                startWork(1);
                break;
            case R.id.button_get_ready:
                startWork(0);
                break;
            case R.id.button_off_duty:
                startWork(2);
                break;
        }
    }

    /**
     * Posts a point of type 1 with the selected coordinates and address. Nothing is sent when
     * either coordinate is 0 or the address is blank; listenerRes handles the reply.
     */
    private void startCheckIn() {
        double lat = getSelectLat();
        double lng = getSelectLng();
        String address = getSelectAddress();
        if (lat != 0 && lng != 0 && !StringUtil.isBlank(address)) {
            DoPoint doPoint = new DoPoint();
            doPoint.setAddress(address);
            doPoint.setLat("" + lat);
            doPoint.setLng("" + lng);
            doPoint.setType(1);
            HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/doPoint", doPoint,
                    "postSignBride", ProtocolType.BASE, listenerRes);
        }
    }

    /**
     * Passes the last showSigninButton decision along and finishes this screen, so back navigation
     * from the detail screen does not return here.
     */
    private void startDetailActivity() {
        Intent detail_intent = new Intent();
        detail_intent.setClass(MySignActivity.this,
                DetailScheduleActivityKaoQinNew.class);
        detail_intent.putExtra("show_sign_btn", showSigninButton);
        startActivity(detail_intent);
        finish();
    }

    /**
     * Only type 1, with a non-zero fix, a non-blank address and outside re-sign mode, signs
     * directly. Every other case opens BribeActivity with the type, coordinates, address and any
     * iBeacon content, and a zero coordinate also sets the image sign action. E.g. type 2 with a
     * good fix still goes to BribeActivity, and its RESULT_OK returns as request 100.
     */
    private void startWork(int i) {
        Intent intent = new Intent();
        intent.putExtra("type", i);
        double lat = getSelectLat();
        double lng = getSelectLng();
        String address = getSelectAddress();
        if (lat != 0 && lng != 0 && i == 1 && !isReSign() && !StringUtil.isBlank(address)) {
            startCheckIn();
        } else {// 到发送数据页面，用户自己选择地址电子签到
            if (lat == 0 || lng == 0) {
                intent.setAction("action.sign.in.by.image");
            }
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("address", address);
            intent.putExtra("des", getSelectDes());
            intent.setClass(MySignActivity.this, BribeActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Returns the selected iBeacon's content text, or null for a typed address, a geocoded entry
     * or an out-of-range position.
     */
    private String getSelectDes() {
        int i = adapter.getSelectPosition();
        String des = null;
        if (i != -1 && address != null && address.size() != 0 && i < address.size()) {
            PoiAddressInfo addressInfo = address.get(i);
            if (addressInfo != null && addressInfo.isIbeaconAddress() && addressInfo.getiBeaconDeviceDTO() != null) {
                des = addressInfo.getiBeaconDeviceDTO().getContent();
            }
        }
        return des;
    }

    /**
     * Position -1 and non-iBeacon entries use the stored fix, and an iBeacon entry uses the
     * device's own latitude. A position past the end of the list returns 0.
     */
    private double getSelectLat() {
        int i = adapter.getSelectPosition();
        double lat = 0;
        if (i == -1) {
            lat = this.lat;
        } else if (address != null && address.size() != 0 && i < address.size()) {
            PoiAddressInfo addressInfo = address.get(i);
            if (addressInfo != null && addressInfo.isIbeaconAddress() && addressInfo.getiBeaconDeviceDTO() != null) {
                lat = addressInfo.getiBeaconDeviceDTO().getLat();
            } else {
                lat = this.lat;
            }
        }
        return lat;
    }

    /**
     * Follows the same branches as getSelectLat, so latitude and longitude always come from the
     * same source.
     */
    private double getSelectLng() {
        int i = adapter.getSelectPosition();
        double lng = 0;
        if (i == -1) {
            lng = this.lng;
        } else if (address != null && address.size() != 0 && i < address.size()) {
            PoiAddressInfo addressInfo = address.get(i);
            if (addressInfo != null && addressInfo.isIbeaconAddress() && addressInfo.getiBeaconDeviceDTO() != null) {
                lng = addressInfo.getiBeaconDeviceDTO().getLng();
            } else {
                lng = this.lng;
            }
        }
        return lng;
    }

    /**
     * Returns the typed text for position -1. An iBeacon entry yields its address, which is the
     * device description, while other entries yield their name (street, POI name or location
     * string). An out-of-range position gives null.
     */
    private String getSelectAddress() {
        int i = adapter.getSelectPosition();
        String address = null;
        if (i == -1) {
            address = et.getText().toString();
        } else if (this.address != null && this.address.size() != 0 && i < this.address.size()) {
            PoiAddressInfo addressInfo = this.address.get(i);
            if (addressInfo != null) {
                if (addressInfo.isIbeaconAddress()) {
                    address = addressInfo.getAddress();
                } else {
                    address = addressInfo.getName();
                }
            }
        }
        return address;
    }

    /**
     * Only request 100 from startWork is handled. In re-sign mode this screen returns RESULT_OK to
     * its caller and closes; otherwise the history is reloaded so the layouts reflect the new
     * sign.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (isReSign()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        getHistoryData();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Re-sign mode depends only on the action of the intent that launched this activity.
     */
    private boolean isReSign() {
        return ACTION_RE_SIGN.equals(getIntent().getAction());
    }
}
