/*
 * Draws the switch from one number, the knob's distance from the left of the track, which runs
 * from zero (off) to the travel. While a finger drags, mKnobOffset holds that distance; otherwise
 * it is -1 and the distance comes from mSwitchStatus. Release, cancel and setStatus all reset it
 * to -1. Only changeStatus reports to the listener, and only when the state really changes.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap (or a slide past the middle)
 * flips it and reports the new state, 1 for on and 0 for off, to the OnSwitchChangedListener.
 * setStatus only changes the look and does not report. A disabled switch ignores touches.
 */
public class SlideSwitch extends View {

	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xe5, 0xe5, 0xe5);

	private int mSwitchStatus = SWITCH_OFF;
	private OnSwitchChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mDownX;
	private float mKnobOffset = -1;

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.mListener = listener;
	}

	public void setStatus(boolean on) {
		mSwitchStatus = on ? SWITCH_ON : SWITCH_OFF;
		mKnobOffset = -1;
		invalidate();
	}

	public boolean getStatus() {
		return mSwitchStatus == SWITCH_ON;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * The knob is a circle as tall as the track, so it can move only across the width left over: a
	 * 104 by 64 pixel track gives a travel of 40. The result is never negative, so a track
	 * narrower than it is tall keeps the knob still.
	 */
	private float getTravel() {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0, width - height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = height / 2;
		float offset = mKnobOffset >= 0 ? mKnobOffset : (mSwitchStatus == SWITCH_ON ? getTravel() : 0);

		mPaint.setStyle(Paint.Style.FILL);
		// The track turns to the on color once the knob passes the middle, so during a drag it
		// shows the state a release at that point would give.
		mPaint.setColor(offset > getTravel() / 2 ? COLOR_ON : COLOR_OFF);
		if (!isEnabled()) {
			// This comes after setColor, which resets alpha. The knob's own setColor(WHITE) makes
			// the paint opaque again, so only the track is faded.
			mPaint.setAlpha(128);
		}
		mRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(left + radius + offset, top + radius, radius - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// Stops a scrolling parent from taking over the gesture while the knob is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float start = mSwitchStatus == SWITCH_ON ? getTravel() : 0;
			// The knob starts from its resting place and follows the finger, held inside
			// 0..travel: with the switch on, a travel of 40 and the finger moved -15, the offset
			// is 25.
			mKnobOffset = Math.max(0, Math.min(getTravel(), start + event.getX() - mDownX));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A drag decides by where the knob was let go; a plain tap flips the state.
			if (Math.abs(event.getX() - mDownX) > getTravel() / 4) {
				int newStatus = mKnobOffset > getTravel() / 2 ? SWITCH_ON : SWITCH_OFF;
				mKnobOffset = -1;
				changeStatus(newStatus);
			} else {
				mKnobOffset = -1;
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mKnobOffset = -1;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		if (!isEnabled()) {
			return false;
		}
		// super.performClick runs any OnClickListener before the state flips.
		super.performClick();
		changeStatus(mSwitchStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON);
		return true;
	}

	private void changeStatus(int newStatus) {
		boolean changed = newStatus != mSwitchStatus;
		mSwitchStatus = newStatus;
		// Redraws even when the state is unchanged, so a drag released on its own side snaps the
		// knob back.
		invalidate();
		if (changed && mListener != null) {
			mListener.onSwitchChanged(this, mSwitchStatus);
		}
	}

	public interface OnSwitchChangedListener {
		/**
		 * @param status SWITCH_ON (1) or SWITCH_OFF (0)
		 */
		void onSwitchChanged(SlideSwitch slideSwitch, int status);
	}
}
