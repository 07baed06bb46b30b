/*
 * Stores the two values in public fields set by the constructor; sorting by time is left to the
 * caller.
 */
package com.zallevan.officehelper.activity.message;

import java.io.Serializable;

/**
 * 聊天中的一张图片：时间与图片地址，用于按时间排序的图片列表（MessageActivity.images）。
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long time;
	public String url;

	public ImageItem(long time, String url) {
		this.time = time;
		this.url = url;
	}
}
