/*
 * Draws a 3x3 grid of points, tracks which points a finger crosses and reports the pattern when
 * the finger lifts. onSizeChanged lays the points out in a centred square. onTouchEvent feeds
 * finger positions into selectPointAt, which appends hits, plus any skipped middle points, to
 * mSelected. On lift, finishPattern reports either success or an error. onDraw renders from the
 * shared state in mPoints, mSelected, mError, mDrawing and the finger position. A finished pattern
 * stays on screen until clearPassword's delayed reset or the next touch-down clears it.
 */
package com.syveza.locus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件：3x3 九个点，记录手指依次划过的点，抬起手指时通过 OnCompleteListener 报告手势
 * （点的序号 0-8 按行排列，用逗号连接，如 "0,1,2,5,8"）；点数少于最小长度时报告 onError 并显示错误状态。
 */
public class LocusPassWordView extends View {

	/** 手势输入完成回调 */
	public interface OnCompleteListener {
		/** 手势输入完成，password 为划过的点的序号串 */
		void onComplete(String password);

		/** 手势太短（少于最小点数） */
		void onError();
	}

	/** clearPassword 之后，已画出的手势保留的时间（毫秒） */
	private static final long CLEAR_TIME = 500;
	private static final int DEFAULT_MIN_LENGTH = 4;

	/**
	 * mPoints[i] is row i / 3, column i % 3. mSelected holds the same objects in hit order, with
	 * no duplicates, because a point is only added while its selected flag is false.
	 */
	private final Point[] mPoints = new Point[9];
	private final List<Point> mSelected = new ArrayList<Point>();
	private OnCompleteListener mCompleteListener;
	private int mPasswordMinLength = DEFAULT_MIN_LENGTH;

	/**
	 * mError switches points and lines to the error images or to red. mDrawing is true only
	 * between touch-down and lift, and it controls the trailing line to the finger.
	 */
	private boolean mError = false;
	private boolean mDrawing = false;
	private float mMoveX;
	private float mMoveY;
	/** 点的绘制半径 */
	private float mRoundRadius;
	/** 手指命中一个点的半径 */
	private float mTouchRadius;

	private final Drawable mRoundOriginal;
	private final Drawable mRoundClick;
	private final Drawable mRoundClickError;
	private final Drawable mLine;
	private final Drawable mLineError;
	private final Drawable mArrow;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Posted by clearPassword. reset also removes it, so a pending clear cannot wipe a pattern
	 * started later.
	 */
	private final Runnable mClearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRoundOriginal = loadDrawable(R.drawable.locus_round_original);
		mRoundClick = loadDrawable(R.drawable.locus_round_click);
		mRoundClickError = loadDrawable(R.drawable.locus_round_click_error);
		mLine = loadDrawable(R.drawable.locus_line);
		mLineError = loadDrawable(R.drawable.locus_line_error);
		mArrow = loadDrawable(R.drawable.locus_arrow);
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i] = new Point(i);
		}
	}

	/**
	 * A missing resource yields null, and each null drawable makes onDraw fall back to circles or
	 * lines painted with mPaint.
	 */
	private Drawable loadDrawable(int id) {
		try {
			return getResources().getDrawable(id);
		} catch (Resources.NotFoundException e) {
			// 没有图片资源时用画笔画
			return null;
		}
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** 手势至少要经过的点数 */
	public void setPasswordMinLength(int length) {
		mPasswordMinLength = length;
	}

	/** 稍后清除已画出的手势（保留 CLEAR_TIME 毫秒，让用户看到结果）；新的触摸会立即清除 */
	public void clearPassword() {
		// Removing any pending clear first keeps just one queued, so the 500 ms wait restarts.
		removeCallbacks(mClearTask);
		postDelayed(mClearTask, CLEAR_TIME);
	}

	private void reset() {
		removeCallbacks(mClearTask);
		for (Point p : mPoints) {
			p.selected = false;
		}
		mSelected.clear();
		mError = false;
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example with a 300x400 view and no padding: side is 300, cell is 100, left is 0 and top
		// is 50. Point 0 then sits at (50, 100) and point 4 at (150, 200).
		float width = w - getPaddingLeft() - getPaddingRight();
		float height = h - getPaddingTop() - getPaddingBottom();
		float side = Math.min(width, height);
		float cell = side / 3f;
		float left = getPaddingLeft() + (width - side) / 2f;
		float top = getPaddingTop() + (height - side) / 2f;
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i].x = left + cell * (i % 3 + 0.5f);
			mPoints[i].y = top + cell * (i / 3 + 0.5f);
		}
		// The radius defaults to 30% of a cell. A point image with a size instead sets half its
		// width, capped at 40% of a cell. With cell 100 and an 80 px image, min(40, 40) gives 40,
		// and the hit radius max(40, 30) is also 40.
		float radius = cell * 0.3f;
		if (mRoundOriginal != null && mRoundOriginal.getIntrinsicWidth() > 0) {
			radius = Math.min(mRoundOriginal.getIntrinsicWidth() / 2f, cell * 0.4f);
		}
		mRoundRadius = radius;
		mTouchRadius = Math.max(radius, cell * 0.3f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch first wipes the old pattern and any pending clear.
			reset();
			mDrawing = true;
			mMoveX = x;
			mMoveY = y;
			selectPointAt(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) {
				mMoveX = x;
				mMoveY = y;
				selectPointAt(x, y);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDrawing) {
				mDrawing = false;
				finishPattern();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		default:
			return true;
		}
	}

	private void selectPointAt(float x, float y) {
		for (Point p : mPoints) {
			if (!p.selected && p.contains(x, y, mTouchRadius)) {
				if (!mSelected.isEmpty()) {
					// 跨过中间点（如从 0 直接划到 2）时把中间点也算上
					Point last = mSelected.get(mSelected.size() - 1);
					// Two points have a point between them exactly when both the row sum and the
					// column sum are even, and that point sits at (rowSum / 2, colSum / 2). From 0
					// to 2, the sums are 0 and 2, so the middle is 1. From 0 to 8 they are 2 and
					// 2, giving 4. From 0 to 1 the column sum is odd, so there is no middle.
					int rowSum = last.index / 3 + p.index / 3;
					int colSum = last.index % 3 + p.index % 3;
					if (rowSum % 2 == 0 && colSum % 2 == 0) {
						Point middle = mPoints[(rowSum / 2) * 3 + colSum / 2];
						if (!middle.selected) {
							middle.selected = true;
							mSelected.add(middle);
						}
					}
				}
				p.selected = true;
				mSelected.add(p);
				// At most one grid point is hit per event, because the loop stops at the first
				// match.
				return;
			}
		}
	}

	private void finishPattern() {
		int count = mSelected.size();
		if (count <= 1) {
			// 只点了一下，当作误触
			reset();
			return;
		}
		// A pattern that is too short stays drawn in the error state until clearPassword or the
		// next touch, and no point string is reported.
		if (count < mPasswordMinLength) {
			mError = true;
			invalidate();
			if (mCompleteListener != null) {
				mCompleteListener.onError();
			}
			return;
		}
		// A successful pattern stays drawn in normal colours; clearing it is left to clearPassword
		// or the next touch.
		invalidate();
		if (mCompleteListener != null) {
			mCompleteListener.onComplete(toPointString());
		}
	}

	/**
	 * Example: hits 0, 1, 2 and 5 give "0,1,2,5".
	 */
	private String toPointString() {
		StringBuilder sb = new StringBuilder();
		for (Point p : mSelected) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p.index);
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 连线
		for (int i = 1; i < mSelected.size(); i++) {
			Point a = mSelected.get(i - 1);
			Point b = mSelected.get(i);
			drawLine(canvas, a.x, a.y, b.x, b.y);
		}
		if (mDrawing && !mSelected.isEmpty()) {
			Point last = mSelected.get(mSelected.size() - 1);
			drawLine(canvas, last.x, last.y, mMoveX, mMoveY);
		}
		// 点
		for (Point p : mPoints) {
			Drawable d = !p.selected ? mRoundOriginal : (mError ? mRoundClickError : mRoundClick);
			if (d != null) {
				d.setBounds(Math.round(p.x - mRoundRadius), Math.round(p.y - mRoundRadius),
						Math.round(p.x + mRoundRadius), Math.round(p.y + mRoundRadius));
				d.draw(canvas);
			} else {
				mPaint.setStyle(p.selected ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setStrokeWidth(mRoundRadius / 8f);
				mPaint.setColor(!p.selected ? Color.LTGRAY : (mError ? Color.RED : 0xFF3FA9F5));
				canvas.drawCircle(p.x, p.y, mRoundRadius, mPaint);
			}
		}
		// 方向箭头
		if (mArrow != null) {
			// An arrow image without an intrinsic size falls back to half the point radius.
			int aw = mArrow.getIntrinsicWidth() > 0 ? mArrow.getIntrinsicWidth() : Math.round(mRoundRadius / 2);
			int ah = mArrow.getIntrinsicHeight() > 0 ? mArrow.getIntrinsicHeight() : Math.round(mRoundRadius / 2);
			for (int i = 1; i < mSelected.size(); i++) {
				Point a = mSelected.get(i - 1);
				Point b = mSelected.get(i);
				canvas.save();
				canvas.translate(a.x, a.y);
				canvas.rotate(angle(a.x, a.y, b.x, b.y));
				// After translating to a and rotating toward b, the arrow is centred half a radius
				// along the line from a's centre, pointing toward the next point.
				mArrow.setBounds(Math.round(mRoundRadius / 2) - aw / 2, -ah / 2,
						Math.round(mRoundRadius / 2) + aw - aw / 2, ah - ah / 2);
				mArrow.draw(canvas);
				canvas.restore();
			}
		}
	}

	private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2) {
		float length = (float) Math.hypot(x2 - x1, y2 - y1);
		Drawable d = mError ? mLineError : mLine;
		if (d != null) {
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.round(mRoundRadius / 4);
			canvas.save();
			canvas.translate(x1, y1);
			canvas.rotate(angle(x1, y1, x2, y2));
			// The line image spans x from 0 to length on the rotated axis and is centred on it
			// vertically. For h = 5 the bounds run from -2 to 3, which keeps the full 5 px.
			d.setBounds(0, -h / 2, Math.round(length), h - h / 2);
			d.draw(canvas);
			canvas.restore();
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mRoundRadius / 4f);
			mPaint.setColor(mError ? Color.RED : 0xFF3FA9F5);
			canvas.drawLine(x1, y1, x2, y2, mPaint);
		}
	}

	private static float angle(float x1, float y1, float x2, float y2) {
		// Degrees clockwise from the positive x-axis, because screen y grows downward; a line
		// straight down gives 90.
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** 九个点之一 */
	private static class Point {
		final int index;
		float x;
		float y;
		boolean selected;

		Point(int index) {
			this.index = index;
		}

		boolean contains(float px, float py, float radius) {
			return Math.hypot(px - x, py - y) <= radius;
		}
	}
}
