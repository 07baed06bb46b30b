/*
 * Describes a page of call or voice-notice history. isMine and type are int selectors whose values
 * are left to the caller, length and offset size and position the page, and caller is a string.
 * Every int defaults to 0 and caller to null.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取多方通话/语音通知历史请求
 */
public class GetCaasHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int isMine;
	private int length;
	private int offset;
	private int type;
	private String caller;

	public int getIsMine() {
		return isMine;
	}

	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}
}
