/*
 * Pairs an app id with the comment text to post for it. Neither string is checked, so empty or
 * null values pass through unchanged.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 发表应用评论请求
 */
public class CreateAppComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String contents;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
