package com.zallevan.officehelper.widget.calendar;

/**
 * Wheel 值变化的监听器。
 */
public interface OnWheelChangedListener {

	/**
	 * Wheel 调用变化时的回调
	 * @param wheel
	 *            发起回调的轮子对象
	 * @param oldValue
	 *            旧的 wheel 值
	 * @param newValue
	 *            新的 wheel 值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
