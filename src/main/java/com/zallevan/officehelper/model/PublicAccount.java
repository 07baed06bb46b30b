/*
 * Mirrors one public-account row as a Jackson-filled bean that skips unknown keys, and also
 * carries the latest message's title and time.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 公众号，字段与account_table的列一致
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicAccount implements Serializable {

	private static final long serialVersionUID = -1046623373290158810L;

	/**
	 * 公众号id
	 */
	private int id;
	/**
	 * 公众号账号
	 */
	private String account;
	/**
	 * 公众号类型
	 */
	private int type;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 图标
	 */
	private String icon;
	/**
	 * 简介
	 */
	private String intro;
	/**
	 * 关注状态 1已关注 2审核中
	 */
	private int focus;
	/**
	 * 是否接收消息
	 */
	private int receive;
	/**
	 * 关注状态
	 */
	private int follow;
	/**
	 * 来源
	 */
	private String source;
	/**
	 * 最新消息标题
	 */
	private String latestMsgTitle;
	/**
	 * 最新消息时间
	 */
	private long latestMsgTime;

	/**
	 * The numeric id is an int, while account holds the account as text.
	 */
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Returns 1 when followed and 2 while under review; a missing value reads as 0, which this
	 * class gives no meaning.
	 */
	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	/**
	 * An int flag rather than a boolean, 0 when absent from the JSON.
	 */
	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	/**
	 * This is kept separately from focus; the two are stored independently and nothing here keeps
	 * them in step.
	 */
	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLatestMsgTitle() {
		return latestMsgTitle;
	}

	public void setLatestMsgTitle(String latestMsgTitle) {
		this.latestMsgTitle = latestMsgTitle;
	}

	/**
	 * Returns 0 when no latest message time is set, so a descending sort on it places such
	 * accounts last.
	 */
	public long getLatestMsgTime() {
		return latestMsgTime;
	}

	public void setLatestMsgTime(long latestMsgTime) {
		this.latestMsgTime = latestMsgTime;
	}

}
