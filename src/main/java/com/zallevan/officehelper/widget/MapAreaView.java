/*
 * Draws outlines over an image for areas listed in resources, and reports which area a touch hits
 * or which one was chosen by key. initMapArea reads the key list named by arrId. For each key it
 * reads an int array of x,y points and a "_code" string array, and turns the points into a Path
 * scaled and centered to match the image. Touches or setMapAdd put at most one key into mFocus;
 * onDraw strokes the focused paths and the listener receives the second code string. setImageSize
 * must run before layout, because the scaling reads imageSize.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 地图应用View
 */
public class MapAreaView extends ImageView {
	private Context mContext;
	public static boolean ismenu = false;
	/** 图片内容区域（可不显示），对应strings置于arrays.xml定义的数组 */
	private int arrId = R.array.map_area_xa;
	private Point imageSize;

	public void setArrId(int arrId) {
		this.arrId = arrId;
	}

	public interface OnAreaClickListener {
		public void onAreaClick(String ptKey);
	}

	private OnAreaClickListener mOnAreaClickListener;

	public void setOnAreaClickListener(
			OnAreaClickListener onAreaClickListener) {
		mOnAreaClickListener = onAreaClickListener;
	}
    DisplayMetrics metrics;
	public MapAreaView(Context context) {
		super(context);
		mContext = context;
        metrics = new DisplayMetrics();
		initDatas();
	}

	public MapAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initDatas();
	}

	public MapAreaView(Context context, AttributeSet attrs,
                       int arg2) {
		super(context, attrs, arg2);
		mContext = context;
		initDatas();
	}

	/** 区域及路径 */
	private Map<String, MapArea> mMapArea;

	public Set<String> mFocus;
	/** 绘制区域路径的笔 */
	protected Paint paint = new Paint();

	/**
	 * 初始化数据
	 */
	public void initDatas() {

		mMapArea = new HashMap<String, MapArea>();
		mFocus = new HashSet<String>();
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 251, 113, 2);// 元素边框颜色
		paint.setStrokeWidth(4);
		// Every constructor reaches this call before the view has a size, so it returns at once;
		// the areas are built later, from onLayout.
		initMapArea();
	}
 
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each focused key must exist in mMapArea. This holds because initMapArea clears mFocus
		// whenever it rebuilds the map.
		for (String key : mFocus) {
			Path path = mMapArea.get(key).getPath();
			canvas.drawPath(path, paint);
		}
	}

	protected RectF mPathRectF = new RectF();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for every MotionEvent, so down, move and up events over an area each notify the
		// listener again.
		checkAreas(event);
		if (!mFocus.isEmpty()) {
			for (String key : mFocus) {
				MapArea area = mMapArea.get(key);
				invalidate();
				// The listener gets index 1 of the area's code array, so each "_code" array needs
				// at least two entries.
				if (mOnAreaClickListener != null)
					mOnAreaClickListener.onAreaClick(area.getPtKeys()[1]);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据触屏位置，匹配区域
	 * 
	 * @param event
	 */
	private void checkAreas(MotionEvent event) {
		mFocus.clear();
		for (String key : mMapArea.keySet()) {
			mPathRectF.setEmpty();
			Path path = mMapArea.get(key).getPath();
			path.computeBounds(this.mPathRectF, true);
			System.out.println("mPathRectF:  "+mPathRectF );
			System.out.println("x:  "+event.getX()+"  y:   "+event.getY());
			// Hit testing uses the path's bounding rectangle, not the polygon itself. HashMap
			// order is unspecified, so when rectangles overlap either key may win.
			if (mPathRectF.contains(event.getX(), event.getY())) {
				mFocus.add(key);
				break;
			}
		}
	}

	public void setMapAdd(String keyAdd) {
		onClickAddress(keyAdd);
		if (!mFocus.isEmpty()) {
			for (String key : mFocus) {
				MapArea area = mMapArea.get(key);
				invalidate();
				if (mOnAreaClickListener != null)
					mOnAreaClickListener.onAreaClick(area.getPtKeys()[1]);
			}
		}
	}
	public void onClickAddress(String keyAdd) {
		mFocus.clear();
		for (String key : mMapArea.keySet()) {
			mPathRectF.setEmpty();
			Path path = mMapArea.get(key).getPath();
			path.computeBounds(this.mPathRectF, true);
			// Only keys present in the map can be focused; an unknown key leaves mFocus empty, and
			// nothing is drawn or reported.
			if (key.equals(keyAdd)) {
				mFocus.add(key);
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		// Rebuilding on every layout pass drops any current focus, since initMapArea clears
		// mFocus.
		initMapArea();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 重新记录不同尺寸手机的区域
	 */
	public void initMapArea() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mMapArea.clear();
		mFocus.clear();

		// Any failure, such as a missing resource or an imageSize not yet set, ends the loop
		// silently and keeps the areas built so far.
		try {
			String[] keys = mContext.getResources().getStringArray(arrId);
			if (keys == null) {
				return;
			}
			int idenId;
			for (String key : keys) {
				idenId = mContext.getResources().getIdentifier(key, "array",
						mContext.getPackageName());
				int[] paths = mContext.getResources().getIntArray(idenId);
				idenId = mContext.getResources().getIdentifier(key + "_code", "array",
						mContext.getPackageName());
				String[] ptKeys = mContext.getResources().getStringArray(idenId);
				MapArea bodyArea = new MapArea(ptKeys, paths);
				mMapArea.put(key, bodyArea);
			}
		} catch (Exception e) {
		}
	}

	private float toDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 资源绘制路径的区域
	 */
	class MapArea {
		private String[] mPtKeys;
		private Path mPath;

		/**
		 * 构造函数
		 * 
		 * @param ptKeys
		 *            区域名称
		 * @param paths
		 *            路径(x,y)坐标
		 */
		public MapArea(String[] ptKeys, int[] paths) {
			mPtKeys = ptKeys;
			mPath = new Path();
			int len = paths.length;
			int width = getWidth();
			int height = getHeight();
			Util.print("size: " + width + "*" + height);
			if (width == 0 || height == 0){
				return ;
			}
			
			// 图片原始大小需要注意，不是笔记本的分辨率
			Util.print("image size: " + imageSize.x + "*" + imageSize.y);
			// Example: a 1080x1200 view and a 540x800 image give rate min(2.0, 1.5) = 1.5, a
			// scaled image of 810x1200 and offsets 135 and 0, so point (100, 200) maps to (285,
			// 300).
			float rate = Math.min(1f * width / imageSize.x, 1f * height
					/ imageSize.y);
			Util.print("rate: " + rate);
			int offsetX = (int) ((width - imageSize.x * rate) / 2);
			int offsetY = (int) ((height - imageSize.y * rate) / 2);
			Util.print("offset: " + offsetX + "*" + offsetY);
			// paths holds x,y pairs, so its length must be even.
			for (int i = 0; i < len; i += 2) {
				int pathsX = paths[i];
				int pathsY = paths[i + 1];
				Util.print("paths: " + pathsX + "*" + pathsY);
				pathsX = (int) (pathsX * rate + offsetX);
				pathsY = (int) (pathsY * rate + offsetY);
				Util.print("new paths: " + pathsX + "*" + pathsY);
				if (i == 0)
					mPath.moveTo(pathsX, pathsY);
				else
					mPath.lineTo(pathsX, pathsY);
			}
			mPath.close();
		}

		public String[] getPtKeys() {
			return mPtKeys;
		}

		public void setPtKeys(String[] ptKeys) {
			this.mPtKeys = ptKeys;
		}

		public Path getPath() {
			return mPath;
		}
	}

	public void setImageSize(int intrinsicWidth, int intrinsicHeight) {
		// 转化为设备大小
		float rate = 320f / getResources().getDisplayMetrics().densityDpi; 
		imageSize = new Point((int) (intrinsicWidth * rate),
				(int) (intrinsicHeight * rate));
	}

	public int getArrId() {
		return arrId;
	}

}
