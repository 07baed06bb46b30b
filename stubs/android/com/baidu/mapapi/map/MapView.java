/*
 * Draws a plain grid, the markers and the centre's coordinates where the SDK's MapView shows map
 * tiles. Dragging with one finger moves the centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's MapView (there are no map tiles here): a plain view that draws
 * a grid, the markers of its BaiduMap at their places, the info window above its place and the
 * centre's coordinates. Dragging with one finger moves the centre.
 */
public class MapView extends FrameLayout {

	private static final int SNAPSHOT_WIDTH = 480;
	private static final int SNAPSHOT_HEIGHT = 320;
	private static final int GRID_STEP_DP = 48;

	private final BaiduMap mMap;
	private final Paint mGridPaint = new Paint();
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private View mInfoView;

	private float mLastX;
	private float mLastY;
	private boolean mDragging = false;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LocationSetting.remember(context);
		setWillNotDraw(false);
		mMap = new BaiduMap(this);
		mDensity = context.getResources().getDisplayMetrics().density;
		mGridPaint.setColor(0xFFDDD8CC);
		mGridPaint.setStrokeWidth(1);
		mMarkerPaint.setColor(0xFFE5403A);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(12 * mDensity);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * onResume and onPause do nothing here, unlike the SDK's MapView, whose lifecycle calls drive
	 * the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only clears the markers and the info window, unlike the SDK, which releases the map.
	 */
	public void onDestroy() {
		mMap.clear();
	}

	void mapChanged() {
		requestLayout();
		invalidate();
	}

	void showInfoView(View view) {
		if (mInfoView != null) {
			removeView(mInfoView);
		}
		mInfoView = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** 每度对应的像素数 */
	private float scale() {
		// Latitude is mapped linearly here, with no Mercator stretch as in the SDK. At zoom 12 one
		// degree is 256*4096/360 ≈ 2913 px.
		return (float) (256 * Math.pow(2, mMap.getMapStatus().zoom) / 360.0);
	}

	private float xOf(LatLng p, int width) {
		return width / 2f + (float) (p.longitude - mMap.getMapStatus().target.longitude) * scale();
	}

	private float yOf(LatLng p, int height) {
		return height / 2f - (float) (p.latitude - mMap.getMapStatus().target.latitude) * scale();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = mMap.getInfoWindow();
		if (mInfoView != null && window != null && window.position != null) {
			int w = mInfoView.getMeasuredWidth();
			int h = mInfoView.getMeasuredHeight();
			int x = Math.round(xOf(window.position, right - left)) - w / 2;
			int y = Math.round(yOf(window.position, bottom - top)) - h - window.yOffset;
			mInfoView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMap(canvas, getWidth(), getHeight());
	}

	private void drawMap(Canvas canvas, int width, int height) {
		canvas.drawColor(0xFFF2EFE9);
		float step = GRID_STEP_DP * mDensity;
		for (float x = (width / 2f) % step; x < width; x += step) {
			canvas.drawLine(x, 0, x, height, mGridPaint);
		}
		for (float y = (height / 2f) % step; y < height; y += step) {
			canvas.drawLine(0, y, width, y, mGridPaint);
		}
		for (MarkerOptions marker : mMap.getMarkers()) {
			if (marker.position == null) {
				continue;
			}
			float x = xOf(marker.position, width);
			float y = yOf(marker.position, height);
			Bitmap icon = marker.icon != null ? marker.icon.getBitmap(getResources()) : null;
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
			} else {
				canvas.drawCircle(x, y, 6 * mDensity, mMarkerPaint);
			}
		}
		LatLng center = mMap.getMapStatus().target;
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f", center.latitude, center.longitude),
				4 * mDensity, height - 6 * mDensity, mTextPaint);
	}

	/** 当前地图的图片；视图还没有大小时按默认大小画 */
	Bitmap snapshotBitmap() {
		int width = getWidth() > 0 ? getWidth() : SNAPSHOT_WIDTH;
		int height = getHeight() > 0 ? getHeight() : SNAPSHOT_HEIGHT;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (getWidth() > 0 && getHeight() > 0) {
			draw(canvas);
		} else {
			drawMap(canvas, width, height);
		}
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.onTouch(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			float dy = event.getY() - mLastY;
			if (dx == 0 && dy == 0) {
				return true;
			}
			if (!mDragging) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				mMap.statusChangeStarted();
			}
			LatLng center = mMap.getMapStatus().target;
			float scale = scale();
			mMap.moveCenterTo(new LatLng(center.latitude + dy / scale, center.longitude - dx / scale));
			mMap.statusChanging();
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				mMap.statusChangeFinished();
			}
			return true;
		default:
			return true;
		}
	}
}
