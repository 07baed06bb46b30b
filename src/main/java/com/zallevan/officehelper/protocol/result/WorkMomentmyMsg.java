/*
 * Serializable notice about activity on a post: an id, an int type, content, the reviewer, a long
 * time and the News post it refers to.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 工作圈我的消息
 */
public class WorkMomentmyMsg implements Serializable {
	private int id;
	/**
	 * An unset type reads 0, the same as the comment value, so a record with no type set looks
	 * like a comment.
	 */
	private int type; // 0：评论
	private String content;
	private String reviewer;
	private long reviewTime;
	/**
	 * Holds a whole News object, so the post's own fields travel with the notice.
	 */
	private News news;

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

	public long getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(long reviewTime) {
		this.reviewTime = reviewTime;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}
}
