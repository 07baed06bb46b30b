/*
 * Serializable feedback request with comment text, an int score, a session string and a usersinfo
 * string.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 通话评价请求
 */
public class CaasFeedbackSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	/**
	 * An int with no range check here; unset it reads 0.
	 */
	private int score;
	private String session;
	/**
	 * A single string; any structure inside it is not parsed here.
	 */
	private String usersinfo;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUsersinfo() {
		return usersinfo;
	}

	public void setUsersinfo(String usersinfo) {
		this.usersinfo = usersinfo;
	}
}
