package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's message: its content, and whether it was shown as a
 * notification (then a RECEIVE_MESSAGE broadcast of it means the notification was clicked).
 */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private boolean notified;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isNotified() {
		return notified;
	}
}
