/*
 * Comment on an app, bound by Jackson with unknown JSON fields ignored.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 应用评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppComment implements Serializable {

	/**
	 * Fixed id keeps serialized instances readable across compatible class changes.
	 */
	private static final long serialVersionUID = -2217069163208402337L;

	/**
	 * 评论内容
	 */
	private String contents;
	/**
	 * 评论人账号
	 */
	private String userName;
	/**
	 * 评论时间
	 */
	private long commentDate;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Kept as a raw long; it stays 0 when the JSON has no commentDate.
	 */
	public long getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(long commentDate) {
		this.commentDate = commentDate;
	}

}
