/*
 * One like or one comment on a work moment. A single class holds both kinds, told apart by type,
 * with favour recording like state. The author is reviewer, the replied user is userId, and the
 * time is a long.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 工作圈评论或赞
 */
public class Comment implements Serializable {
	private int id;
	private int type; // 0：赞
	private int favour; // 0：已赞
	private String content;
	private String reviewer;
	private String userId; // 回复的用户
	private long reviewTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Both type and favour are primitive ints defaulting to 0, which the field comments give as a
	 * like and as liked. So an entry whose data lacks these keys reads as a liked like.
	 */
	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(long reviewTime) {
		this.reviewTime = reviewTime;
	}
}
