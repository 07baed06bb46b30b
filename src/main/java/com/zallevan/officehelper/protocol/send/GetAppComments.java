/*
 * Pages through the comments of one app: appId picks the app, and length and offsetId form the
 * paging pair. Both ints are 0 until set, so an unset value looks the same as an explicit 0.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取应用评论列表请求
 */
public class GetAppComments implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private int length;
	private int offsetId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(int offsetId) {
		this.offsetId = offsetId;
	}
}
