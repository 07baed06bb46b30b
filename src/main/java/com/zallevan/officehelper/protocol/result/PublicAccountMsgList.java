/*
 * Serializable row for a public-account conversation list: account identity, name and icon, the
 * latest article title, a long date and an unread count, each held in one field with a plain
 * getter and setter.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

/**
 * 公共号消息会话
 */
public class PublicAccountMsgList implements Serializable {
	private int id;
	private String account;
	/**
	 * A raw int with no meaning mapped to its values here.
	 */
	private int type;
	private String name;
	private String icon;
	private String article; // 最新一条消息标题
	/**
	 * A long that reads 0 until set.
	 */
	private long date;
	/**
	 * An int, so it defaults to 0, which reads the same as having no unread messages.
	 */
	private int mesCount; // 未读消息数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getMesCount() {
		return mesCount;
	}

	public void setMesCount(int mesCount) {
		this.mesCount = mesCount;
	}
}
