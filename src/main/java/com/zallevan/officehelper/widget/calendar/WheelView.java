/*
 * Draws the adapter's rows in a column and turns it by touch, settling on a whole row. Dragging
 * goes through the GestureDetector's onScroll to doScroll, which shifts scrollingOffset and moves
 * currentItem one step for each whole row passed. A fling starts the Scroller, and
 * animationHandler feeds each step of it to doScroll, then calls justify; justify runs the
 * Scroller again to move the leftover offset to zero, and finishScrolling ends the turn.
 * currentItem, scrollingOffset, isScrollingPerformed and lastScrollY are shared by the touch path
 * and the handler; both run on the main looper.
 */
package com.zallevan.officehelper.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: a column of the adapter's rows with the chosen row in the middle between two
 * lines. Dragging or flinging turns the wheel, and it settles on a whole row. A cyclic wheel goes
 * round from the last row to the first. Each change of the chosen row is reported to the
 * OnWheelChangedListeners, and the start and end of a turn to the OnWheelScrollListeners.
 */
public class WheelView extends View {

	/** Rows shown at once */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of the justify scroll.
	 */
	private static final int SCROLLING_DURATION = 400;
	/**
	 * Offsets within this many pixels count as settled, both in justify and when the handler
	 * checks how close the Scroller is to its end.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/**
	 * Handler message ids: a finished MESSAGE_SCROLL run goes on to justify, and a finished
	 * MESSAGE_JUSTIFY run ends the turn.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	/** Text size in pixels; 0 keeps the default of 18sp */
	public int TEXT_SIZE = 0;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/**
	 * Row height, cached by getItemHeight each time it is called.
	 */
	private int itemHeight = 0;
	/**
	 * Pixels the rows are drawn shifted from their resting place; positive moves them down, toward
	 * earlier rows.
	 */
	private int scrollingOffset;
	/**
	 * True from the first onScroll of a turn until finishScrolling, so the scroll listeners hear
	 * one start and one finish per turn.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Scroller position at the previous handler step; the handler moves the wheel by the
	 * difference.
	 */
	private int lastScrollY;

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press on, GestureDetector sends no more scroll events after a press is held,
		// so a slow drag would stop turning the wheel.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// A shorter adapter pulls currentItem to its last row without telling the change
		// listeners. Example: row 30 (day 31) against a 30-row adapter becomes 29; an empty
		// adapter gives 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Text drawn after the chosen row, such as "年".
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Chooses the row at index; out of range it is wrapped on a cyclic wheel and ignored
	 * otherwise. A change is reported to the OnWheelChangedListeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps negative indexes up first, since % keeps the sign: with 12 rows, -13
				// becomes -1, then 11, and 11 % 12 stays 11; 12 becomes 0.
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private float getTextSizePx() {
		if (TEXT_SIZE > 0) {
			return TEXT_SIZE;
		}
		// 18sp in pixels; at a scaledDensity of 2 this is 36px.
		return 18 * getResources().getDisplayMetrics().scaledDensity;
	}

	private int getItemHeight() {
		float textSize = getTextSizePx();
		// onDraw relies on this call to give both paints their size before drawing.
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		// Twice the text size: a 36px text gives a 72px row.
		itemHeight = (int) (textSize * 2);
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height for VISIBLE_ITEMS rows plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int maxLength = adapter == null ? 4 : Math.max(1, adapter.getMaximumLength());
		// Width is the text size times the longest row plus the label plus two. Example: rows up
		// to 2100 (length 4) and label "年" give 7 text sizes; with no adapter 4 characters are
		// assumed.
		int width = (int) (getTextSizePx() * (maxLength + (label == null ? 0 : label.length()) + 2))
				+ getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		// Out-of-range rows of a non-cyclic wheel return null so onDraw leaves them blank.
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		while (index < 0) {
			index += count;
		}
		index %= count;
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Half of ascent plus descent; subtracting it puts the text's middle on the row's centre.
		float baseline = (valuePaint.descent() + valuePaint.ascent()) / 2;

		// Three rows each side of the chosen one, one more than the visible half, so a row sliding
		// in at either edge is drawn while turning.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + scrollingOffset - baseline;
			if (i == 0) {
				canvas.drawText(label == null ? text : text + label, centerX, y, valuePaint);
			} else {
				canvas.drawText(text, centerX, y, itemsPaint);
			}
		}
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// An ACTION_UP that the detector does not treat as a fling leaves the wheel where the drag
		// stopped, so justify settles it.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		// Always true, so this view receives the rest of every gesture it starts.
		return true;
	}

	/**
	 * Moves the wheel by delta pixels; every whole row passed changes the chosen row.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int h = getItemHeight();
		// Whole rows passed, rounded toward zero. Example: h 36, currentItem 5, offset 80 gives
		// count 2, pos 3, and after the step the offset is 80 - 72 = 8.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		int itemCount = adapter.getItemsCount();
		if (isCyclic && itemCount > 0) {
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else if (isScrollingPerformed) {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, itemCount - 1);
		}
		// Kept aside because the change listeners run from setCurrentItem, and one that calls
		// setAdapter here resets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * h;
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener =
			new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops it and its queued messages; returning true makes
			// the detector follow this gesture.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Starts the Scroller at the wheel's pixel position; a non-cyclic wheel is bounded to
			// 0 and its rows' full height. Half the finger speed is used, negated so the handler's
			// delta has the drag's sign.
			lastScrollY = currentItem * getItemHeight() + scrollingOffset;
			int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * getItemHeight();
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// One animation step per message: the position change since the last step goes to
			// doScroll, and the message is posted again until the Scroller is done.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// The scroller may stop short of its final position; it is finished here then.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/**
	 * Turns the wheel the rest of the way onto the nearest whole row.
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		// The justify scroll starts from 0. Example with h 36: offset 10 is under half a row, so
		// the Scroller moves 0 to 10 and the handler's deltas add -10, bringing the offset to 0.
		// Offset 25 is over half, so it becomes 25 - 37 = -12; the deltas add 12, giving 37, one
		// row back with 1 pixel left, which finishScrolling clears.
		lastScrollY = 0;
		int offset = scrollingOffset;
		int h = getItemHeight();
		boolean needToIncrease = offset > 0 ? currentItem < adapter.getItemsCount() : currentItem > 0;
		if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) h / 2) {
			if (offset < 0) {
				offset += h + MIN_DELTA_FOR_SCROLLING;
			} else {
				offset -= h + MIN_DELTA_FOR_SCROLLING;
			}
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			isScrollingPerformed = false;
		}
		// The offset is cleared even when no turn was under way.
		scrollingOffset = 0;
		invalidate();
	}
}
