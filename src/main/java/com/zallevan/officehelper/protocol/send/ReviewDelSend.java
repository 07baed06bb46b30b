/*
 * Deletes one comment named by an int rid, with token and lang. rid is 0 until setRid is called,
 * so an unset rid cannot be told apart from an id of 0.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 删除工作圈评论请求
 */
public class ReviewDelSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private int rid;
	private String token;
	private String lang;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
