/*
 * Carries a work-circle comment or like request, holding content, favour, msgId, reviewer, type,
 * userId, token and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 工作圈评论/点赞请求
 */
public class WorkMomentReviewSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	/**
	 * favour, msgId and type are primitives, so getter-based readers always include them, with 0
	 * when unset. Null strings, by contrast, are dropped by HttpRequest.getProperties.
	 */
	private int favour;
	private int msgId;
	private String reviewer;
	private int type;
	private String userId;
	private String token;
	private String lang;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
