package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of small circles under a ViewFlow, one per page. Every circle is outlined in the stroke
 * colour and the circle of the page being shown is filled in the fill colour; the filled circle
 * follows the pages while they are dragged.
 */
public class CircleFlowIndicator extends View {

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int flowWidth = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = 4 * getResources().getDisplayMetrics().density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.GRAY);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.BLACK);
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	void setViewFlow(ViewFlow view) {
		this.viewFlow = view;
		this.flowWidth = viewFlow.getWidth();
		requestLayout();
		invalidate();
	}

	/**
	 * Called by the ViewFlow whenever its pages move, with its horizontal scroll.
	 */
	void onScrolled(int h) {
		currentScroll = h;
		if (viewFlow != null) {
			flowWidth = viewFlow.getWidth();
		}
		invalidate();
	}

	private int getCount() {
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * radius + 1);
		int wantHeight = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float circleSeparation = 3 * radius;
		float totalWidth = (count - 1) * circleSeparation + 2 * radius;
		float left = (getWidth() - totalWidth) / 2 + radius;
		float top = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, top, radius, mPaintStroke);
		}
		float position = flowWidth > 0 ? (float) currentScroll / flowWidth : 0;
		position = Math.max(0, Math.min(count - 1, position));
		canvas.drawCircle(left + position * circleSeparation, top, radius, mPaintFill);
	}
}
