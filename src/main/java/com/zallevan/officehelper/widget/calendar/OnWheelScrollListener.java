package com.zallevan.officehelper.widget.calendar;

/**
 * Wheel 滚动监听接口。
 */
public interface OnWheelScrollListener {
	/**
	 * 发出 Wheel 滚动开始事件的调用
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Wheel 滚动结束时触发的调用
	 */
	void onScrollingFinished(WheelView wheel);
}
