/*
 * Supplies wheel items as strings by index, with item count and maximum length.
 */
package com.zallevan.officehelper.widget.calendar;

public interface WheelAdapter {

    /**
     * 获取条目
     */
	public String getItem(int index);

    /**
     * 获得条目总数
     */
	public int getItemsCount();
	
	/**
	 * 获得最大长度
	 */
	public int getMaximumLength();
}
