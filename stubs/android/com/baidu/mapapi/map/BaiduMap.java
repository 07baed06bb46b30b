/*
 * Keeps the map state that the MapView draws, and after each change calls mapChanged so the view
 * redraws.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (there are no map tiles here): the state of a
 * MapView — centre, zoom, markers and one info window — drawn plainly by the MapView.
 * animateMapStatus and dragging the map report to OnMapStatusChangeListener (start, change,
 * then finish once the move is over); setMapStatus changes the state without reporting.
 * snapshot hands back a picture of the map on the main thread.
 */
public class BaiduMap {

	private static final long DEFAULT_ANIMATION_TIME = 300;

	/** 地图状态变化监听 */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** 截图回调 */
	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/** 地图触摸监听 */
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12f);
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private InfoWindow mInfoWindow;
	private OnMapStatusChangeListener mStatusChangeListener;
	private OnMapTouchListener mTouchListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(final MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mStatus = update.applyTo(mStatus);
				mMapView.mapChanged();
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update) {
		animateMapStatus(update, (int) DEFAULT_ANIMATION_TIME);
	}

	/** 移动到新的状态，durationMs 毫秒后报告移动结束 */
	public void animateMapStatus(final MapStatusUpdate update, int durationMs) {
		if (update == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				statusChangeStarted();
				mStatus = update.applyTo(mStatus);
				mMapView.mapChanged();
				statusChanging();
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				statusChangeFinished();
			}
		}, Math.max(0, durationMs));
	}

	/**
	 * This stub keeps and draws only MarkerOptions, silently drops any other overlay and returns
	 * nothing, whereas the Baidu SDK's addOverlay also draws other overlay kinds, such as
	 * polylines, and returns the Overlay it added.
	 */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			mMarkers.add((MarkerOptions) options);
			mMapView.mapChanged();
		}
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mMapView.showInfoView(infoWindow != null ? infoWindow.view : null);
	}

	/** 清除所有标记和信息窗 */
	public void clear() {
		mMarkers.clear();
		showInfoWindow(null);
		mMapView.mapChanged();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		if (callback == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(mMapView.snapshotBitmap());
			}
		});
	}

	List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	void onTouch(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
	}

	/** 手指拖动地图时由 MapView 调用 */
	void moveCenterTo(LatLng target) {
		mStatus = new MapStatus(target, mStatus.zoom);
		mMapView.mapChanged();
	}

	void statusChangeStarted() {
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChangeStart(mStatus);
		}
	}

	void statusChanging() {
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChange(mStatus);
		}
	}

	void statusChangeFinished() {
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChangeFinish(mStatus);
		}
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mHandler.post(task);
		}
	}
}
