/*
 * A scrollable day planner with a column of quarter-hour time labels. To the right of the labels,
 * the user drags to pick a time range, which is drawn as a coloured block beside busy blocks and a
 * line marking the current time. Times map linearly to vertical pixels through listHeight, which
 * is measured once at construction. getYByTime and getTimeByY are inverse conversions around the
 * midnight of the day held in mCalendar. Touch handling snaps a drag to 15-minute slots, rejects
 * ranges that overlap a busy block or start above the current-time line, and reports the finished
 * range through OnTimeSelectListener. Busy blocks live in mBlocks, while the single selection
 * block shares their container but stays out of that list, so conflict checks compare it only
 * against busy blocks.
 */
package com.zallevan.officehelper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.protocol.result.IdleTime;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TouchSelectView extends ScrollView {

	/**
	 * Busy blocks installed by setBlocks, kept in the order of the list given, and click positions
	 * are indexes into this list. The selection block is never added here, so blockConflict never
	 * compares it with itself and clearAllBlocks leaves it on screen.
	 */
	private List<Block> mBlocks = new ArrayList<Block>();
	/**
	 * Y of the current-time line in content pixels. -100 means the shown day is not today, and
	 * onDraw skips any value not above -1.
	 */
	private float mCurrentLinePosition = -100;
	protected CurrTimeRelativeLayout containerLayout;
	/**
	 * Width in dip of the time-label column: touches there scroll, blocks are offset right by it,
	 * and the current-time line starts at its edge.
	 */
	protected static final int SCROLL_AREA_WIDTH = 60;
	private static final String SELECT_ZONE_COLOR = "#35aae7";
	private static final String BUSY_ZONE_COLOR = "#fd5c04";
	private static final String BUSY_ZONE_PRE_COLOR = "#ff9c84";
	private static final String CURRENT_TIME_COLOR = "#fd5c04";
	/**
	 * Distance in dip from the top or bottom edge within which a selection drag scrolls the view
	 * by one row per move event.
	 */
	private static final int AUTO_SCROLL_THRESHOLD = 25;
	/**
	 * Offset in dip from the content top to the Y of 00:00, half of ROW_HEIGHT, so a time lands on
	 * the vertical centre of its label row.
	 */
	private static final int ITEM_DIVIDER_POSITION = 25;
	/**
	 * Minutes per row, so 24 * 60 / 15 gives the 96 slots that getPosition snaps to.
	 */
	private static final int ITEM_TIME_DURING_MINUTE = 15;
	private static final int ROW_HEIGHT = 50;
	private boolean isSelectMode;
	private boolean isScorllMode;
	private Block mSelectBlock;
	private OnTimeSelectListener mOnTimeSelectListener;
	private static final float TIME_TEXT_SIZE = 24F;
	private Calendar mCalendar;
	/**
	 * Content Y where the current drag began; the selection spans from here to the finger in
	 * either direction.
	 */
	private float startTouchY = -1;
	/**
	 * Measured height of all rows in px, fixed in addLayout; every time-to-pixel conversion scales
	 * by listHeight minus one row.
	 */
	private int listHeight;
	private Context mContext;
	private TimeZone mTimeZone;
	private String curentTimeStr;
	private OnBlockClickListener mOnBlockClickListener;

	/**
	 * Clickable block views carry their Block as tag; the listener reports that block's index in
	 * mBlocks, or -1 if it is no longer there.
	 */
	private View.OnClickListener onBlockClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnBlockClickListener != null) {
				Block block = (Block) v.getTag();
				if (block != null) {
					mOnBlockClickListener.onBlockClick(mBlocks.indexOf(block));
				}
			}
		}
	};

	public interface OnTimeSelectListener {
		/**
		 * Receives the start and end of a finished selection, each converted from pixels and then
		 * passed through TimeUtil.getDateConvert.
		 */
		void onTimeSelect(long start, long end);
	}

	public interface OnBlockClickListener {
		void onBlockClick(int position);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
		this.mOnTimeSelectListener = onTimeSelectListener;
	}

	public void setOnBlockClickListener(OnBlockClickListener onBlockClickListener) {
		this.mOnBlockClickListener = onBlockClickListener;
	}

	public TouchSelectView(Context context) {
		super(context);
		mContext = context;
		mCalendar = Calendar.getInstance();
		mTimeZone = TimeZone.getDefault();
		// addLayout reads mContext and mTimeZone to build the labels, so both must be set before
		// it runs.
		this.addLayout();
	}

	public TouchSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mCalendar = Calendar.getInstance();
		mTimeZone = TimeZone.getDefault();
		this.addLayout();
	}

	public TouchSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mCalendar = Calendar.getInstance();
		mTimeZone = TimeZone.getDefault();
		this.addLayout();
	}
	
	/**
	 * Affects only later conversions and formatting; the labels built in the constructor keep the
	 * zone in force when they were made.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.mTimeZone = timeZone;
	}

	/**
	 * Changes the day that Y positions are measured from and moves the current-time line, but
	 * existing blocks keep their pixel positions.
	 */
	public void setDay(Long time) {
		mCalendar.setTimeInMillis(time);
		this.calucateCurrentPosition();
		this.showCurrentTime();
	}

	/**
	 * The shown day becomes the day of start. On a conflict, the previous calendar and
	 * current-time line are restored and false is returned.
	 */
	public boolean setSelectBlock(long start, long end) {
		// Cloned so the earlier day can be put back if the block cannot be placed.
		Calendar formerCalendar = (Calendar) this.mCalendar.clone();
		this.mCalendar.setTimeInMillis(start);
		this.calucateCurrentPosition();
		if (this.mSelectBlock != null) {
			this.removeBlock(this.mSelectBlock);
		} else {
			this.mSelectBlock = new Block();
		}
		// Both values come from getYByTime, which now measures from the midnight of start's day.
		this.mSelectBlock.height = getYByTime(end) - getYByTime(start);
		this.mSelectBlock.start = getYByTime(start);
		this.mSelectBlock.color = SELECT_ZONE_COLOR;
		this.mSelectBlock.clickAble = false;
		// Runs 100 ms later whatever addBlock returns: it scrolls so the block's top sits two rows
		// below the visible top, then redraws the current-time line.
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				TouchSelectView.this.scrollTo(
						0,
						(int) (TouchSelectView.this.mSelectBlock.start - PlatformUtil
								.dip2px(ROW_HEIGHT) * 2));
				TouchSelectView.this.showCurrentTime();
			}
		}, 100);
		if (this.addBlock(this.mSelectBlock)) {
			return true;
		} else {
			this.mCalendar = formerCalendar;
			this.calucateCurrentPosition();
			return false;
		}
	}

	/**
	 * Requires an existing selection from setSelectBlock or a touch. Keeps the end fixed and moves
	 * the start; returns false if the new start is not before the end or the range conflicts, and
	 * puts the old geometry back on conflict.
	 */
	public boolean setSelectStart(long start) {
		float saveHeight = this.mSelectBlock.height;
		float saveStart = this.mSelectBlock.start;
		float saveEnd = saveHeight + saveStart;
		float startY = this.getYByTime(start);
		if (startY >= saveEnd) {
			return false;
		}
		this.mSelectBlock.start = startY;
		this.mSelectBlock.height = saveEnd - startY;
		if (this.updateBlock(mSelectBlock)) {
			return true;
		}
		this.mSelectBlock.start = saveStart;
		this.mSelectBlock.height = saveHeight;
		return false;
	}

	/**
	 * Requires an existing selection. Keeps the start fixed and moves the end; returns false if
	 * the end is not after the start or the range conflicts, and restores the old height on
	 * conflict.
	 */
	public boolean setSelectEnd(long end) {
		float saveHeight = this.mSelectBlock.height;
		float saveStart = this.mSelectBlock.start;
		float endY = this.getYByTime(end);
		if (saveStart >= endY) {
			return false;
		}
		this.mSelectBlock.height = endY - saveStart;
		if (this.updateBlock(mSelectBlock)) {
			return true;
		}
		this.mSelectBlock.start = saveStart;
		this.mSelectBlock.height = saveHeight;
		return false;
	}

	/**
	 * Null leaves existing blocks untouched, while an empty list clears them. Each entry becomes a
	 * clickable BusyBlock whose lead strip extends it upward, so a selection ending exactly at its
	 * start still conflicts.
	 */
	public void setBusytimes(List<IdleTime> idleTimes) {
		List<Block> blocks = new ArrayList<TouchSelectView.Block>();
		if (idleTimes == null) {
			return;
		}
		for (IdleTime idleTime : idleTimes) {
			BusyBlock block = new BusyBlock();
			float start = this.getYByTime(idleTime.getStartTime());
			float end = this.getYByTime(idleTime.getEndTime());
			block.start = start;
			block.height = end - start;
			block.color = BUSY_ZONE_COLOR;
			block.clickAble = true;
			blocks.add(block);
		}
		this.setBlocks(blocks);
	}

	public void setBusytimes() {
		Block block1 = new Block();
		block1.start = 300;
		block1.height = 150 + 40 + 55;
		block1.color = BUSY_ZONE_COLOR;
		Block block2 = new Block();
		block2.start = 700;
		block2.height = 700;
		block2.color = BUSY_ZONE_COLOR;
		List<Block> blocks = new ArrayList<TouchSelectView.Block>();
		blocks.add(block1);
		blocks.add(block2);
		this.setBlocks(blocks);
	}

	/**
	 * Example with dip2px as identity and 97 rows: listHeight 4850 gives a valid height of 4800.
	 * Hour 8 gives scrollY 1600, which puts the 08:00 row at the top because its label centre is
	 * at 1625.
	 */
	public void scrollToHour(int hour) {
		float validHeigth = listHeight - PlatformUtil.dip2px(ROW_HEIGHT);
		int scrollY = (int) (hour * validHeigth / 24);
		this.scrollTo(0, scrollY);
	}

	/**
	 * Compares mCalendar's day with the device clock's day. Only on the same day does the line get
	 * a Y and an HH:mm label formatted in mTimeZone.
	 */
	private void calucateCurrentPosition() {
		Calendar calendar = Calendar.getInstance();
		if (!isOneday(mCalendar, calendar)) {
			mCurrentLinePosition = -100;
			curentTimeStr = "";
		} else {
			mCurrentLinePosition = getYByTime(calendar.getTimeInMillis());
			SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
			df.setTimeZone(mTimeZone);
			curentTimeStr = df.format(new Date(calendar.getTimeInMillis()));
		}
	}

	/**
	 * The line starts at the label column's right edge; postInvalidate schedules a redraw so
	 * onDraw picks up the new values.
	 */
	private void showCurrentTime() {
		this.containerLayout.setCurrentLinePosition(curentTimeStr, mCurrentLinePosition,
				PlatformUtil.dip2px(SCROLL_AREA_WIDTH));
		this.containerLayout.postInvalidate();
	}

	public boolean isOneday(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finger position plus scroll offset gives content Y, comparable with block and line
		// positions.
		float currentTouchY = event.getY() + this.getScrollY();
		// Stays true when a branch handles the event itself, which keeps the rest of the gesture
		// coming to this view.
		boolean alreadyResolved = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches in the time column scroll; touches elsewhere start a selection
			if (event.getX() < PlatformUtil.dip2px(SCROLL_AREA_WIDTH)) {
				this.isSelectMode = false;
				this.isScorllMode = true;
				alreadyResolved = super.onTouchEvent(event);
				break;
			}
			// Touches above the current-time line enter neither mode and are consumed, so that
			// gesture neither scrolls nor selects.
			if (currentTouchY < mCurrentLinePosition) {
				this.isSelectMode = false;
				this.isScorllMode = false;
				break;
			}
			this.isScorllMode = false;
			// Only one selection exists at a time; a new press discards the old one.
			if (mSelectBlock != null) {
				this.removeBlock(mSelectBlock);
				mSelectBlock = null;
			}
			this.startTouchY = currentTouchY;
			// Start and end are equal, so the first block is the single 15-minute slot under the
			// finger, or null if that slot conflicts.
			this.mSelectBlock = selectStart(startTouchY, currentTouchY);
			if (mSelectBlock == null) {
				alreadyResolved = super.onTouchEvent(event);
				break;
			}
			this.isSelectMode = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.isScorllMode) {
				alreadyResolved = super.onTouchEvent(event);
			} else if (isSelectMode) {
				this.selectUpdate(this.mSelectBlock, startTouchY, currentTouchY);
				// autoScroll compares against the view's edges, so it takes the view-relative Y
				// rather than content Y.
				autoScroll(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSelectMode) {
				// The listener is told only when the finger lifts; moves just resize the block.
				this.selectFinish(mSelectBlock);
				this.isSelectMode = false;
			} else {
				alreadyResolved = super.onTouchEvent(event);
			}
			break;
		default:
			alreadyResolved = super.onTouchEvent(event);
			break;
		}
		return alreadyResolved;
	}

	/**
	 * Each call moves at most one row, so a drag held near an edge scrolls one row per move event.
	 */
	private void autoScroll(float touchY) {
		if (touchY < PlatformUtil.dip2px(AUTO_SCROLL_THRESHOLD)) {
			this.scrollTo(0, this.getScrollY() - PlatformUtil.dip2px(ROW_HEIGHT));
		}
		if (this.getBottom() - this.getTop() - touchY < PlatformUtil.dip2px(AUTO_SCROLL_THRESHOLD)) {
			this.scrollTo(0, this.getScrollY() + PlatformUtil.dip2px(ROW_HEIGHT));
		}
	}

	/**
	 * Snaps both ends outward to whole slots. In the 4800 px example, a touch at 1950 falls in
	 * slot 38, giving a block from 1925 to 1975, which is 09:30 to 09:45.
	 */
	private Block selectStart(float start, float end) {
		float top = start < end ? start : end;
		float bottom = start > end ? start : end;
		float itemStart = getItemStart(top);
		float itemEnd = getItemEnd(bottom);
		Block block = new Block();
		block.height = itemEnd - itemStart;
		block.start = itemStart;
		block.color = SELECT_ZONE_COLOR;
		block.clickAble = false;
		if (this.addBlock(block)) {
			return block;
		}
		return null;
	}

	/**
	 * Recomputes from the drag anchor and the finger, so dragging above the anchor grows the block
	 * upward. Unchanged geometry skips the conflict check, and a conflicting result restores the
	 * last accepted geometry, so the block stops short of the obstacle.
	 */
	private void selectUpdate(Block block, float start, float end) {
		float saveHeight = block.height;
		float saveStart = block.start;
		float s = start < end ? start : end;
		float e = start > end ? start : end;
		float itemStart = getItemStart(s);
		float itemEnd = getItemEnd(e);
		block.height = itemEnd - itemStart;
		block.start = itemStart;
		if (saveHeight == block.height && saveStart == block.start) {
			return;
		}
		if (!this.updateBlock(block)) {
			block.height = saveHeight;
			block.start = saveStart;
		}
	}

	/**
	 * Clamps to 00:00 at 25 dip and to 24:00 at listHeight minus 25 dip, so a snapped block stays
	 * within the day.
	 */
	private float getItemStart(float s) {
		float result;
		if (s < PlatformUtil.dip2px(ITEM_DIVIDER_POSITION)) {
			result = PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		} else if (s > listHeight - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION)) {
			result = listHeight - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		} else {
			int position = getPosition(s);
			result = PlatformUtil.dip2px(ROW_HEIGHT) * position
					+ PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		}
		return result;
	}

	/**
	 * Returns the bottom of the slot holding e, one row below what getItemStart gives for the same
	 * point.
	 */
	private float getItemEnd(float e) {
		float result;
		if (e < PlatformUtil.dip2px(ITEM_DIVIDER_POSITION)) {
			result = PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		} else if (e > listHeight - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION)) {
			result = listHeight - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		} else {
			int position = getPosition(e);
			result = PlatformUtil.dip2px(ROW_HEIGHT) * (position + 1)
					+ PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		}
		return result;
	}

	/**
	 * Slot index from the share of the day above y: y 1950 gives (1950 - 25) / 4800 * 96 = 38.5,
	 * truncated to 38.
	 */
	private int getPosition(float y) {
		float validY = y - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		float validHeigth = listHeight - PlatformUtil.dip2px(ROW_HEIGHT);
		int itemCount = 24 * 60 / ITEM_TIME_DURING_MINUTE;
		return (int) (itemCount * (validY / validHeigth));
	}

	/**
	 * The bottom edge is start plus height, so the end time is the slot boundary after the last
	 * selected slot.
	 */
	private void selectFinish(Block selectBlock) {
		long startTime = TimeUtil.getDateConvert(getTimeByY(selectBlock.start));
		long endTime = TimeUtil.getDateConvert(getTimeByY(selectBlock.start + selectBlock.height));
		if (this.mOnTimeSelectListener != null) {
			this.mOnTimeSelectListener.onTimeSelect(startTime, endTime);
		}
	}

	/**
	 * Inverse of getYByTime. In the example, y 1925 gives 1900/4800 of a day, which is 34,200,000
	 * ms added to midnight of mCalendar's day in mTimeZone, so 09:30.
	 */
	private long getTimeByY(float y) {
		float validY = y - PlatformUtil.dip2px(ITEM_DIVIDER_POSITION);
		float validHeigth = listHeight - PlatformUtil.dip2px(ROW_HEIGHT);
		long currentMSecs = (long) ((24 * 60 * 60 * 1000) * validY / validHeigth);
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(mTimeZone);
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() + currentMSecs;
	}

	/**
	 * Times outside mCalendar's day give Y values below 25 dip or past the 24:00 row, and nothing
	 * clamps them here.
	 */
	private float getYByTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		cal.setTimeZone(mTimeZone);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long currentMSecs = time - (cal.getTimeInMillis());
		float validHeigth = listHeight - PlatformUtil.dip2px(ROW_HEIGHT);
		float validY = validHeigth * currentMSecs / (24 * 60 * 60 * 1000);
		return PlatformUtil.dip2px(ITEM_DIVIDER_POSITION) + validY;
	}

	/**
	 * Pixel height for a duration in ms; in the 4800 px example, the 2-minute lead strip is about
	 * 6.7 px.
	 */
	private float getHeightByTime(long time) {
		float allHeight = listHeight - PlatformUtil.dip2px(ROW_HEIGHT);
		return allHeight * time / (24 * 60 * 60 * 1000);
	}

	/**
	 * Geometry is in content pixels and compareTo orders by start. With no equals override, list
	 * lookups and removal match by identity.
	 */
	private static class Block implements Comparable<Block> {
		protected float start;
		protected float height;
		protected String color;
		protected ImageView blockView;
		protected boolean clickAble;

		@Override
		public int compareTo(Block another) {
			// Testing the sign of the float difference keeps differences below 1 px from
			// collapsing to 0 the way an int cast would.
			float compare = this.start - another.start;
			return compare > 0 ? 1 : (compare < 0 ? -1 : 0);
		}

		/**
		 * Subclasses may wrap the image in another view, so layout code uses getView rather than
		 * blockView.
		 */
		public void setView(ImageView imageView) {
			this.blockView = imageView;
		}

		public View getView() {
			return this.blockView;
		}

		public float getHeight() {
			return this.height;
		}

		public float getStart() {
			return this.start;
		}
	}

	// A busy block is drawn with a lighter strip covering the minutes before its start
	private class BusyBlock extends Block {
		protected LinearLayout blockLinearView;
		/**
		 * Two minutes in milliseconds: the span that the lighter lead strip covers.
		 */
		private static final long BUSY_TIME_MINUTE_BEFORE_START = 2 * 60 * 1000;

		/**
		 * The strip height comes from getHeightByTime, so it reflects the listHeight measured in
		 * addLayout.
		 */
		public BusyBlock() {
			this.blockLinearView = new LinearLayout(mContext);
			this.blockLinearView.setOrientation(LinearLayout.VERTICAL);
			ImageView iv = new ImageView(mContext);
			iv.setBackgroundColor(Color.parseColor(BUSY_ZONE_PRE_COLOR));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) getHeightByTime(BUSY_TIME_MINUTE_BEFORE_START));
			this.blockLinearView.addView(iv, params);
		}

		/**
		 * Adds the coloured image below the strip at the block's own height; the wrapper, not the
		 * image, is what goes into the container.
		 */
		@Override
		public void setView(ImageView imageView) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) this.height);
			this.blockLinearView.addView(imageView, params);
		}

		@Override
		public View getView() {
			return this.blockLinearView;
		}

		/**
		 * Height and start are widened by the strip so that layout and conflict checks both cover
		 * it.
		 */
		@Override
		public float getHeight() {
			return this.height + getHeightByTime(BUSY_TIME_MINUTE_BEFORE_START);
		}

		@Override
		public float getStart() {
			return super.getStart() - getHeightByTime(BUSY_TIME_MINUTE_BEFORE_START);
		}
	}

	/**
	 * Container for the label rows and all block views; it also paints the current-time line set
	 * through setCurrentLinePosition.
	 */
	private class CurrTimeRelativeLayout extends RelativeLayout {
		private float linePosition;
		private float lineStart;
		private static final float CURRENT_DOT_RADIUS = 10f;
		private static final float CURRENT_DOT_POSITION = 30f;
		private Paint paint = new Paint();
		private String currentTime = "";

		public CurrTimeRelativeLayout(Context context) {
			super(context);
			// A RelativeLayout skips onDraw unless this flag is cleared.
			this.setWillNotDraw(false);
		}

		public CurrTimeRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setWillNotDraw(false);
		}

		public CurrTimeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.setWillNotDraw(false);
		}

		public void setCurrentLinePosition(String currentTime, float linePosition, float lineStart) {
			this.linePosition = linePosition;
			this.lineStart = lineStart;
			this.currentTime = currentTime;
		}

		/**
		 * Draws a line from lineStart to the right edge and a dot 30 px right of lineStart, both
		 * skipped while linePosition holds the -100 sentinel.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (linePosition > -1) {
				paint.setColor(Color.parseColor(CURRENT_TIME_COLOR));
				canvas.drawLine(lineStart, linePosition, this.getWidth(), linePosition, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(lineStart + CURRENT_DOT_POSITION, linePosition, CURRENT_DOT_RADIUS, paint);
			}
		}

	}

	/**
	 * Shows the block without adding it to mBlocks; only setBlocks fills that list.
	 */
	private boolean addBlock(Block block) {
		if (!this.blockConflict(block)) {
			this.showBlockView(block);
			return true;
		}
		return false;
	}

	/**
	 * mBlocks receives the list in its given order before sorting, so click indexes follow the
	 * caller's order, while sorting only sets the order views are added.
	 */
	private void setBlocks(List<Block> blocks) {
		this.clearAllBlocks();
		this.mBlocks.addAll(blocks);
		Collections.sort(blocks);
		for (Block block : blocks) {
			this.showBlockView(block);
		}
	}

	/**
	 * Only views of listed blocks are removed, so the selection block stays on screen.
	 */
	private void clearAllBlocks() {
		for (Block block : this.mBlocks) {
			this.containerLayout.removeView(block.getView());
		}
		this.mBlocks.clear();
	}

	private boolean updateBlock(Block block) {
		if (!this.blockConflict(block)) {
			this.updateBlockView(block);
			return true;
		}
		return false;
	}

	private boolean blockConflict(Block block) {
		// Blocks may not start before the current time line
		if (block.getStart() < mCurrentLinePosition - 1) {
			return true;
		}
		List<Block> allBlocks = new ArrayList<TouchSelectView.Block>();
		allBlocks.addAll(this.mBlocks);
		for (Block bk : allBlocks) {
			if (isConflict(block, bk)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Treats ranges as half-open and flags bk1 starting inside bk2, ending inside bk2, or covering
	 * it. Touching edges pass: with bk2 at 100 and height 50, a bk1 of positive height starting at
	 * 150 fails all three tests.
	 */
	private boolean isConflict(Block bk1, Block bk2) {
		return (bk1.getStart() >= bk2.getStart() && bk1.getStart() < bk2.getStart() + bk2.getHeight())
				|| (bk1.getStart() + bk1.getHeight() > bk2.getStart() && bk1.getStart()
						+ bk1.getHeight() <= bk2.getStart() + bk2.getHeight())
				|| (bk1.getStart() <= bk2.getStart() && bk1.getStart() + bk1.getHeight() >= bk2
						.getStart() + bk2.getHeight());
	}

	private boolean isIn(float value, float start, float end) {
		return value < start && value > end;
	}

	@SuppressWarnings("unused")
	private void addSelectBlockBySort(List<Block> allBlocks, Block block) {
		for (int i = 0; i < allBlocks.size(); i++) {
			if (block.start < allBlocks.get(i).start) {
				allBlocks.add(i, block);
				return;
			}
		}
		allBlocks.add(block);
	}

	@SuppressWarnings("unused")
	private boolean conflictStart(Block block, Block previous) {
		return block.start < previous.start + previous.height;
	}

	private boolean conflictEnd(Block block, Block next) {
		return block.start + block.height > next.start;
	}

	/**
	 * Removing from mBlocks does nothing for the selection block, which only has a view.
	 */
	private void removeBlock(Block block) {
		this.mBlocks.remove(block);
		this.removeBlockView(block);
	}

	/**
	 * The tag lets onBlockClick find the block. RelativeLayout children without rules sit at its
	 * top-left, so the left margin keeps blocks clear of the label column and the top margin
	 * places them.
	 */
	private void showBlockView(Block block) {
		ImageView imageView = new ImageView(mContext);
		if (block.clickAble) {
			imageView.setOnClickListener(onBlockClick);
		}
		imageView.setTag(block);
		imageView.setBackgroundColor(Color.parseColor(block.color));
		block.setView(imageView);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (block.getHeight()));
		params.setMargins(PlatformUtil.dip2px(SCROLL_AREA_WIDTH), (int) block.getStart(), 0, 0);
		this.containerLayout.addView(block.getView(), params);
	}

	private void removeBlockView(Block block) {
		this.containerLayout.removeView(block.getView());
	}

	/**
	 * Edits the existing params in place using start and height directly; requestLayout applies
	 * the change.
	 */
	private void updateBlockView(Block block) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) block.getView().getLayoutParams();
		params.setMargins(PlatformUtil.dip2px(SCROLL_AREA_WIDTH), (int) block.start, 0, 0);
		params.height = (int) block.height;
		block.getView().requestLayout();
	}

	/**
	 * Measured with UNSPECIFIED specs so listHeight is known before the first layout pass; every Y
	 * conversion depends on it.
	 */
	private void addLayout() {
		LinearLayout linearLayout = this.getTimeItemsLayout();
		containerLayout = new CurrTimeRelativeLayout(mContext);
		containerLayout.addView(linearLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(containerLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		containerLayout.measure(width, height);
		listHeight = containerLayout.getMeasuredHeight();
		this.showCurrentTime();
	}

	/**
	 * One row per label, each ROW_HEIGHT tall, so the content height is the row count times
	 * ROW_HEIGHT.
	 */
	private LinearLayout getTimeItemsLayout() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		List<String> timeStrs = getTimeStrs();
		View itemView;
		for (int i = 0; i < timeStrs.size(); i++) {
			itemView = getTimeItemView(timeStrs.get(i));
			linearLayout.addView(itemView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return linearLayout;
	}

	private View getTimeItemView(String timeStr) {
		TextView textView = new TextView(mContext);
		textView.setText(timeStr);
		textView.setTextSize(PlatformUtil.px2sp(TIME_TEXT_SIZE));
		textView.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.bnt_splitline);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(textView, new LinearLayout.LayoutParams(
				PlatformUtil.dip2px(SCROLL_AREA_WIDTH), PlatformUtil.dip2px(ROW_HEIGHT)));
		linearLayout.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PlatformUtil.dip2px(ROW_HEIGHT)));
		return linearLayout;
	}

	/**
	 * Labels for today in mTimeZone, every 15 minutes until the date changes. On a 24-hour day
	 * that is 00:00 to 23:45, and "24:00" closes the day, giving 97 rows.
	 */
	private List<String> getTimeStrs() {
		List<String> timeStrs = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		int day;
		calendar.setTimeZone(mTimeZone);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		while (day == calendar.get(Calendar.DAY_OF_MONTH)) {
			String timeStr = getTimeByCalendar(calendar);
			timeStrs.add(timeStr);
			calendar.add(Calendar.MINUTE, ITEM_TIME_DURING_MINUTE);
		}
		timeStrs.add("24:00");
		return timeStrs;
	}

	/**
	 * A null calendar yields null instead of a label.
	 */
	private String getTimeByCalendar(Calendar calendar) {
		if (calendar == null)
			return null;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		df.setTimeZone(mTimeZone);
		return df.format(calendar.getTime());
	}

}
