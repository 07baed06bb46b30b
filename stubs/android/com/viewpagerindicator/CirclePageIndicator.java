/*
 * Only the library's default look is drawn here: horizontal, centred, sliding (not snapping) dots
 * with fixed sizes and colours. Unlike the library, the dots cannot be touched to change pages.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator): a row of dots,
 * one per page of the ViewPager, with the current page's dot filled and sliding along as the
 * pager scrolls. A page-change listener set on the pager before setViewPager keeps being called.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(Color.TRANSPARENT);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	/** 跟随这个 ViewPager 的翻页 */
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mListener = currentListenerOf(view);
		mViewPager = view;
		// A pager left for a new one keeps this indicator as its listener here; the library clears
		// it first.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	/** support-v4 r7 的 ViewPager 只保存一个监听器，取出原先的那个以便继续转发 */
	private ViewPager.OnPageChangeListener currentListenerOf(ViewPager view) {
		try {
			Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
			field.setAccessible(true);
			Object listener = field.get(view);
			if (listener instanceof ViewPager.OnPageChangeListener && listener != this) {
				return (ViewPager.OnPageChangeListener) listener;
			}
		} catch (Exception e) {
			// 取不到时不转发
		}
		return null;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Here the page is clamped and drawing goes on, while the library moves the pager to the
		// last page and skips the frame.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float threeRadius = mRadius * 3;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float startX = getPaddingLeft() + mRadius + (width - count * threeRadius) / 2.0f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2.0f;
		for (int i = 0; i < count; i++) {
			float x = startX + i * threeRadius;
			canvas.drawCircle(x, y, mRadius, mPaintPageFill);
			canvas.drawCircle(x, y, strokeRadius, mPaintStroke);
		}
		float current = startX + (mCurrentPage + mPageOffset) * threeRadius;
		canvas.drawCircle(current, y, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ (count - 1) * mRadius + 1);
		int wantedHeight = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mPageOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mPageOffset = 0;
			if (mViewPager != null) {
				mCurrentPage = mViewPager.getCurrentItem();
			}
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
