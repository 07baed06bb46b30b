/*
 * Shows a map with a marker on each of six fixed cities, labels the zone's city, then zooms in on
 * it step by step and opens the room detail screen for that zone. onCreate picks the label and
 * coordinates from the zone's city name before initMap draws the markers and starts a timer. The
 * timer task runs off the main thread and posts each zoom step through a main-looper handler. A
 * lock on the activity and the detailDone flag let at most one of the timer and the skip button
 * open the detail screen, and neither after onDestroy.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MeetingZone;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序Activity
 */
public class MeetingRoomMapActivity extends BaseActivityWithPattern {
	/**
	 * Intent key for the zone, used both for the incoming extra and for the one sent to the detail
	 * screen, which reads the same key.
	 */
	public static final String EXT_SHOW_ZONE = "showZone";

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private MapStatusUpdate ms = null;
	private String addString = "西安";
	/**
	 * Fixed coordinates of the six cities; lat0/lng0 get the pair for the zone's city and stay 0,0
	 * when the name matches none.
	 */
	private double lat = 34.231117, lng = 108.8873, mLat2 = 39.916019,
			mLon2 = 116.420932, mLat3 = 31.205117, mLon3 = 121.407950,
			mLat4 = 23.148521, mLon4 = 113.330214, mLat5 = 30.657888,
			mLon5 = 104.073644, mLat6 = 22.290046, mLon6 = 114.204141,
			lat0, lng0;

	private int zoomSize = 4;
	/**
	 * False during the coarse zoom phase, true once the fine phase starts.
	 */
	private boolean flag = false;
	/**
	 * Set once the detail screen is launched or the activity is destroyed; read and written only
	 * under the activity's lock.
	 */
	private boolean detailDone = false;
	Timer mTimer;
	/**
	 * Zoom level of the timer animation, starting at 4.
	 */
	int count = 4;
	private Meeting mMeetingContent;
	private String addMeetingType;

	ToolBar toolBar;
	private MeetingZone zone;

	/**
	 * 用于在主线程中更新地图状态
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meeting_room_map);

		addMeetingType = getIntent().getAction();
		mMeetingContent = (Meeting) getIntent().getSerializableExtra(
				"meetingObject");

		zone = (MeetingZone) getIntent().getSerializableExtra(
				EXT_SHOW_ZONE);

		// An unknown city keeps the default label and leaves the center at 0,0.
		String city = zone.getName();
		if (city.equals("西安")) {
			addString = getString(R.string.meeting_mp_xa);
			lat0 = lat;
			lng0 = lng;
		} else if (city.equals("上海")) {
			addString = getString(R.string.meeting_mp_sh);
			lat0 = mLat3;
			lng0 = mLon3;
		} else if (city.equals("成都")) {
			addString = getString(R.string.meeting_mp_cd);
			lat0 = mLat5;
			lng0 = mLon5;
		} else if (city.equals("北京")) {
			addString = getString(R.string.meeting_mp_bj);
			lat0 = mLat2;
			lng0 = mLon2;
		} else if (city.equals("广州")) {
			addString = getString(R.string.meeting_mp_gz);
			lat0 = mLat4;
			lng0 = mLon4;
		} else if (city.equals("香港")) {
			addString = getString(R.string.meeting_mp_xg);
			lat0 = mLat6;
			lng0 = mLon6;
		}

		// initMap reads lat0/lng0 and addString, so the city must be resolved first.
		initMap();
		initToolBar();

	}

	/**
	 * 初始化toolbar
	 */
	private void initToolBar() {

		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarCentreText(getString(R.string.title_meeting_room_map_string));
		toolBar.setToolbarRightText(getString(R.string.meeting_time_title_jump_button_caption));

		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (MeetingRoomMapActivity.this) {
					// Cancelling stops further ticks, and detailDone keeps a running tick from
					// opening the detail screen as well.
					mTimer.cancel();
					if (!detailDone) {
						detailDone = true;
						startDetialActivty();
					}
				}

			}
		});

		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops further zoom ticks before leaving.
				mTimer.cancel();
				finish();
			}
		});

	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.meeting_bmapsView);
		mBaiduMap = mMapView.getMap();

		// Starts zoomed far out at level 5 before the timer moves in.
		ms = MapStatusUpdateFactory.zoomTo(5);
		mBaiduMap.setMapStatus(ms);

		final LatLng point = new LatLng(lat0, lng0);
		updateLocationSign(point);

		// The first tick runs after 3 s, later ones about 400 ms after the previous ends. Phase
		// one adds 4: levels 8, 12 and 16 animate; the next value, 20, is undone back to 16 and
		// flag switches. Phase two waits 1 s and adds 1: 17 and 18 animate, and at 19 the timer
		// stops and, after another second, the detail screen opens unless it already has.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (flag) {
					try {
						Thread.sleep(1000);

						count++;
						System.out.println("********:  " + count);
						if (count < 19) {
							ms = MapStatusUpdateFactory.newLatLngZoom(point, count);

							animateMapStatus(ms);

						} else {

							mTimer.cancel();
							Thread.sleep(1000);
							synchronized (MeetingRoomMapActivity.this) {
								if (!detailDone) {
									detailDone = true;
									startDetialActivty();
								}
							}

						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					count += 4;
					if (count < 17) {
						ms = MapStatusUpdateFactory.newLatLngZoom(point, count);
						animateMapStatus(ms);
					} else {
						count -= 4;

						flag = true;
					}
				}

			}
		}, 3000, 400);

	}

	/**
	 * 更新/动画地图样式
	 */
	protected void animateMapStatus(final MapStatusUpdate mapStatus) {
		// Ticks run on the timer's own thread, so map changes are posted to the main looper;
		// failures in the map call are swallowed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mBaiduMap.animateMapStatus(mapStatus);

				} catch (Exception e) {
				}
			}
		});
	}

	protected void startDetialActivty() {
		Intent intent = new Intent();
		// Passes the zone, the meeting and this screen's action, so the detail screen picks its
		// next step by the same action.
		intent.setClass(this, MeetingRoomDetialActivity.class);
		intent.putExtra(EXT_SHOW_ZONE, zone);
		intent.putExtra("meetingObject", mMeetingContent);
		intent.setAction(addMeetingType);
		startActivityForResult(intent, 10);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the detail screen returns, its result code goes to this screen's caller and this
		// screen closes, unwinding the flow.
		switch (requestCode) {
			case 10:
				setResult(resultCode);
				finish();
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 设置显示图标
	 */
	private void updateLocationSign(LatLng latLng) {
		// Markers go on all six cities whatever the zone; only the info window, placed at latLng
		// with no vertical offset, marks the zone's city.
		final LatLng p1 = new LatLng(lat, lng);
		final LatLng p2 = new LatLng(mLat2, mLon2);
		final LatLng p3 = new LatLng(mLat3, mLon3);
		final LatLng p4 = new LatLng(mLat4, mLon4);
		final LatLng p5 = new LatLng(mLat5, mLon5);
		final LatLng p6 = new LatLng(mLat6, mLon6);

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.view_map_location_icon);
		OverlayOptions option = new MarkerOptions().position(p1).icon(bitmap);
		OverlayOptions option2 = new MarkerOptions().position(p2).icon(bitmap);
		OverlayOptions option3 = new MarkerOptions().position(p3).icon(bitmap);
		OverlayOptions option4 = new MarkerOptions().position(p4).icon(bitmap);
		OverlayOptions option5 = new MarkerOptions().position(p5).icon(bitmap);
		OverlayOptions option6 = new MarkerOptions().position(p6).icon(bitmap);

		mBaiduMap.addOverlay(option);
		mBaiduMap.addOverlay(option2);
		mBaiduMap.addOverlay(option3);
		mBaiduMap.addOverlay(option4);
		mBaiduMap.addOverlay(option5);
		mBaiduMap.addOverlay(option6);

		Button mButton = new Button(getApplicationContext());
		mButton.setTextColor(Color.WHITE);
		mButton.setTextSize(13f);
		mButton.setText(addString);
		mButton.setBackgroundResource(R.drawable.view_map_popup_background);

		final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
			}
		};

		InfoWindow mInfoWindow = new InfoWindow(mButton, latLng, 0);
		mBaiduMap.showInfoWindow(mInfoWindow);

	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, which then sets its layout
	 * and the size of the ARGB_8888 bitmap it draws into.
	 */
	private Bitmap getBitmapFromLayout(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁地图
		synchronized (this) {
			// Setting the flag under the same lock keeps a tick already running from opening the
			// detail screen after the activity is gone.
			detailDone = true;
		}
		mTimer.cancel();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded so the MapView follows the activity lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
}
